package com.miui.analytics.internal.util;

import android.content.Context;

/**
 * Stand-in for MIUI analytics' IdentifierUtils (MIUI analytics is not served): off MIUI there is no
 * serial number or AAID to read, and no feature is switched off.
 */
public final class IdentifierUtils {

    private IdentifierUtils() {
    }

    public static String getSerialNumber(Context context) {
        return "";
    }

    public static String getAaid(Context context) {
        return "";
    }

    public static boolean isFeatureDisabled(Context context, String feature) {
        return false;
    }
}
