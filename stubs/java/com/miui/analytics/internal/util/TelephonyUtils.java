package com.miui.analytics.internal.util;

import android.content.Context;

/**
 * Stand-in for MIUI analytics' TelephonyUtils (MIUI analytics is not served): without the phone
 * permission the IMEI and MEID lists are empty.
 */
public final class TelephonyUtils {

    private TelephonyUtils() {
    }

    public static String getImeiList(Context context) {
        return "";
    }

    public static String getMeidList(Context context) {
        return "";
    }
}
