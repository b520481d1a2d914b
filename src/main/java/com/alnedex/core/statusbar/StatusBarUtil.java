package com.alnedex.core.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers. The app draws its screens under a transparent status bar; views at the top
 * of a screen make room for it with addStatusBarHeight.
 */
public class StatusBarUtil {

    /** addStatusBarHeight: the view grows by the status bar height and pads its top by it. */
    public static final int TYPE_HEIGHT_AND_PADDING = 1;
    /** addStatusBarHeight: the view only pads its top (for views sized by their content). */
    public static final int TYPE_PADDING = 2;
    /** addStatusBarHeight: the view moves down by a top margin. */
    public static final int TYPE_MARGIN = 3;

    /**
     * Height of the system status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Makes room for the status bar above the view's content, as TYPE_HEIGHT_AND_PADDING,
     * TYPE_PADDING or TYPE_MARGIN says.
     */
    public static void addStatusBarHeight(View view, int type) {
        if (view == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        switch (type) {
            case TYPE_HEIGHT_AND_PADDING:
                if (lp != null && lp.height > 0) {
                    lp.height += statusBarHeight;
                    view.setLayoutParams(lp);
                }
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                        view.getPaddingRight(), view.getPaddingBottom());
                break;
            case TYPE_PADDING:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                        view.getPaddingRight(), view.getPaddingBottom());
                break;
            case TYPE_MARGIN:
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin += statusBarHeight;
                    view.setLayoutParams(lp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Transparent status bar over the content, with dark icons.
     */
    public static void setDefaultStatusBar(Activity activity) {
        setTransparentForImageViewInFragmentWithColor(activity, null, Color.TRANSPARENT);
        setLightStatusBar(activity, true);
    }

    /**
     * A coloured status bar: the color darkened by alpha (0..255).
     */
    public static void setColorForSwipeBack(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
    }

    /**
     * Transparent status bar with the content drawn under it; needOffsetView, if given, moves down
     * by the status bar height.
     */
    public static void setTransparentForImageViewInFragment(Activity activity, View needOffsetView) {
        setTransparentForImageViewInFragmentWithColor(activity, needOffsetView, Color.TRANSPARENT);
    }

    public static void setTransparentForImageViewInFragmentWithColor(Activity activity, View needOffsetView, int statusBarColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(statusBarColor);
        if (needOffsetView != null) {
            addStatusBarHeight(needOffsetView, TYPE_MARGIN);
        }
    }

    /**
     * Dark (darkText true) or light status bar icons, over the given status bar colour.
     */
    public static void setStatusBarTextColor(Activity activity, boolean darkText, int statusBarColor) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(statusBarColor);
        setLightStatusBar(activity, darkText);
    }

    private static void setLightStatusBar(Activity activity, boolean darkText) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * The colour darkened by alpha (0 keeps it, 255 gives black), fully opaque.
     */
    public static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color | 0xff000000;
        }
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
