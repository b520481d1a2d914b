package com.miui.zeus.columbus.util;

import android.util.Log;

/**
 * Stand-in for Xiaomi columbus' Logger (the columbus SDK is not served): android.util.Log under
 * the "Columbus-" prefix; debug lines only while debug logging is on.
 */
public final class Logger {

    private static boolean debug;

    private Logger() {
    }

    public static void enableDebugLogging() {
        debug = true;
    }

    public static void disableDebugLogging() {
        debug = false;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d("Columbus-" + tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i("Columbus-" + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w("Columbus-" + tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e("Columbus-" + tag, msg, e);
    }
}
