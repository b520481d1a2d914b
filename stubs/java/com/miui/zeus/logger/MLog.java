package com.miui.zeus.logger;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Xiaomi (zeus) SDK logger (not served): writes to android.util.Log under the
 * tag given at init; a/b/d are debug levels, shown while debug is on.
 */
public final class MLog {

    private static String prefix = "";
    private static boolean debug;

    private MLog() {
    }

    public static void init(Context context, String tag) {
        prefix = tag + "-";
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void a(String tag, String msg) {
        d(tag, msg);
    }

    public static void a(String tag, String msg, Throwable e) {
        if (debug) {
            Log.d(prefix + tag, msg, e);
        }
    }

    public static void b(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(prefix + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(prefix + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(prefix + tag, msg, e);
    }
}
