package com.module.base.setting;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen activity's content above the soft keyboard: a full-screen window does not
 * resize for the keyboard, so the content's height is set to the visible part of the window
 * whenever that changes. The window's soft input mode is set through it.
 */
public class SoftKeyboardFixerForFullscreen {

    private final Activity activity;
    private final View content;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            resize();
        }
    };

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        this.activity = activity;
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        layoutParams = content == null ? null : (FrameLayout.LayoutParams) content.getLayoutParams();
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    public static SoftKeyboardFixerForFullscreen attach(Activity activity) {
        return new SoftKeyboardFixerForFullscreen(activity);
    }

    public void setSoftInputMode(int mode) {
        activity.getWindow().setSoftInputMode(mode);
    }

    private void resize() {
        android.graphics.Rect r = new android.graphics.Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
            int full = content.getRootView().getHeight();
            // More than a quarter of the screen hidden means the keyboard is up.
            if (full - usableHeight > full / 4) {
                layoutParams.height = usableHeight;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }

    /**
     * Stops following the window.
     */
    public void release() {
        if (content != null) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
