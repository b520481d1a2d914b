package com.miui.zeus.columbus.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for Xiaomi columbus' GlobalHolder (the columbus SDK is not served): the application
 * context and a background thread's handler.
 */
public final class GlobalHolder {

    private static Context applicationContext;
    private static Handler backgroundHandler;

    private GlobalHolder() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("columbus-background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }
}
