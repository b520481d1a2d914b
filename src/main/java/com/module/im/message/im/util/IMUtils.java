package com.module.im.message.im.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.core.utils.DensityUtils;
import com.module.im.R;

/**
 * The long-press menus of the IM lists: a one-item popup at the touch point. The item carries the
 * tags of the pressed row (im_item_tag, channel_item_tag), so its click listener knows the row.
 */
public class IMUtils {

    /**
     * The "delete" menu of a session row.
     */
    public static void showSessionMenu(Context context, View anchor, int x, int y, View.OnClickListener listener) {
        showPopupMenu(context, anchor, x, y, listener, context.getResources().getString(R.string.im_delete_session));
    }

    public static void showPopupMenu(Context context, View anchor, int x, int y, final View.OnClickListener listener,
                                     String text) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.parseColor("#222222"));
        item.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dp2px(context, 12);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTag(R.id.im_item_tag, anchor.getTag(R.id.im_item_tag));
        item.setTag(R.id.channel_item_tag, anchor.getTag(R.id.channel_item_tag));
        final PopupWindow popup = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
