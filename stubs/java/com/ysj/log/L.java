// Stand-in for com.ysj.log.L (a third-party logging helper not served by Maven Central).
// Only the members this app calls; output goes to logcat.
package com.ysj.log;

import android.util.Log;

public class L {

    private static final String TAG = "L";

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
