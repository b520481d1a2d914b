package com.miui.zeus.columbus.util;

import android.content.Context;

/**
 * Stand-in for Xiaomi columbus' CommonUtils2 (the columbus SDK is not served).
 */
public final class CommonUtils2 {

    private CommonUtils2() {
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /**
     * MIUI's customized region; none off MIUI.
     */
    public static String getCustomizedRegion() {
        return "";
    }
}
