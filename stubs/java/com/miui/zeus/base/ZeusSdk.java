package com.miui.zeus.base;

import android.content.Context;

/**
 * Stand-in for the Xiaomi zeus base SDK (not served): keeps the application context.
 */
public final class ZeusSdk {

    private static Context appContext;

    private ZeusSdk() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
