package com.module.base.circle.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.module.base.R;

/**
 * The management menu of a post (top, fine, delete), shown at the view it is opened from.
 */
public class CirclePopupWindow {

    /**
     * A popup over the layout layoutRes, closed by a touch outside it.
     */
    public static PopupWindow create(Context context, int layoutRes) {
        View content = LayoutInflater.from(context).inflate(layoutRes, null);
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        return popupWindow;
    }

    public static PopupWindow createPostMenu(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.circle_post_manage_menu, null);
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        return popupWindow;
    }

    /**
     * Shows the menu at component; the chosen entry goes to listener with component.
     *
     * @param above true to show the menu above component, false below it
     */
    public static void showPostMenu(final PopupWindow popupWindow, final View component, boolean above,
            final CircleManagePostMenuListener listener) {
        View content = popupWindow.getContentView();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(view, component);
                }
            }
        };
        int[] ids = {R.id.circle_menu_top_tv, R.id.circle_menu_fine_tv, R.id.circle_menu_delete_tv};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(clickListener);
        }
        if (above) {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAsDropDown(component, 0, -component.getHeight() - content.getMeasuredHeight());
        } else {
            popupWindow.showAsDropDown(component);
        }
    }
}
