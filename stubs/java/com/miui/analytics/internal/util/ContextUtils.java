package com.miui.analytics.internal.util;

import android.content.Context;

/**
 * Stand-in for MIUI analytics' ContextUtils (MIUI analytics is not served).
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
