package com.alnedex.core.utils;

import android.os.SystemClock;

/**
 * Small shared helpers for click handling.
 */
public class CommonUtils {

    /**
     * Two taps closer than this count as one quick double tap.
     */
    private static final long QUICK_CLICK_INTERVAL = 500L;

    private static long lastClickTime = 0L;
    private static int lastClickId = 0;

    /**
     * True when any click came less than the interval before this one; the time is recorded
     * either way.
     */
    public static synchronized boolean isQuickClick() {
        long now = SystemClock.elapsedRealtime();
        boolean quick = now - lastClickTime < QUICK_CLICK_INTERVAL;
        lastClickTime = now;
        lastClickId = 0;
        return quick;
    }

    /**
     * True when the previous click was on the same view id less than the interval ago; the
     * click is recorded either way.
     */
    public static synchronized boolean isQuickClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean quick = viewId == lastClickId && now - lastClickTime < QUICK_CLICK_INTERVAL;
        lastClickTime = now;
        lastClickId = viewId;
        return quick;
    }
}
