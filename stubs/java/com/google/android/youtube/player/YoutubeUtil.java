package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the YouTube player library's availability helper (YoutubeUtil, not served as a
 * Maven artifact). b(context) tells whether the YouTube app that the native player needs is
 * installed and enabled on the device.
 */
public class YoutubeUtil {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static boolean b(Context context) {
        if (context == null) return false;
        try {
            return context.getPackageManager().getApplicationInfo(YOUTUBE_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
