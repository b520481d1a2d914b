package com.miui.analytics.internal.util;

import android.content.Context;

/**
 * Stand-in for MIUI analytics' DeviceIdUtils (MIUI analytics is not served): the app holds no phone
 * permission and no advertising id service, so neither id can be read.
 */
public final class DeviceIdUtils {

    private DeviceIdUtils() {
    }

    public static String getDeviceId(Context context) {
        return "";
    }

    public static String getGaid(Context context) {
        return "";
    }
}
