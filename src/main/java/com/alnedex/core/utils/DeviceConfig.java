/*
 * Returns pixel width and height from the display metrics of Resources.getSystem(), the system's
 * resources rather than an app context's.
 */
package com.alnedex.core.utils;

import android.content.res.Resources;

/**
 * 设备屏幕尺寸(像素), 取系统显示参数, 无需 Context
 */
public class DeviceConfig {

    private DeviceConfig() {
    }

    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
