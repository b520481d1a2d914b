/*
 * Builds the full-screen PopupWindow that popups in this module use.
 */
package com.module.integration.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class WindowUtil {

    /**
     * The window fills its parent, takes focus and reacts to outside touches; clipping is off so
     * it may extend past the screen bounds, and the transparent background leaves the content's
     * own look.
     */
    public static PopupWindow createPopupWindow() {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }

}
