package com.module.base.circle.widget;

import android.view.View;

/**
 * A choice in a post's management menu (CirclePopupWindow.showPostMenu).
 */
public interface CircleManagePostMenuListener {

    /**
     * @param selfView  the chosen menu entry (circle_menu_top_tv, circle_menu_fine_tv or
     *                  circle_menu_delete_tv)
     * @param component the view the menu was opened from; its circle_item_tag is the post's item
     */
    void onMenuItemClick(View selfView, View component);
}
