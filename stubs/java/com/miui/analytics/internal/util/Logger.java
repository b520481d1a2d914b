package com.miui.analytics.internal.util;

import android.util.Log;

/**
 * Stand-in for MIUI analytics' Logger (MIUI analytics is not served): android.util.Log under the
 * "Analytics-" tag prefix.
 */
public final class Logger {

    private Logger() {
    }

    public static String tag(String tag) {
        return "Analytics-" + tag;
    }

    public static String getTag(String tag) {
        return tag(tag);
    }

    public static void log(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), msg);
    }
}
