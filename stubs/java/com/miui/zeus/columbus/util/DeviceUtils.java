package com.miui.zeus.columbus.util;

/**
 * Stand-in for Xiaomi columbus' DeviceUtils (the columbus SDK is not served): off a Chinese MIUI
 * build every device counts as international.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isInternational() {
        return true;
    }
}
