package com.miui.zeus.columbus.ad;

import android.content.Context;

import com.miui.zeus.columbus.common.SdkConfig;

/**
 * Stand-in for Xiaomi's columbus ad SDK entry (not served): sets up the SDK's config (SdkConfig)
 * and keeps the debug and staging switches there.
 */
public final class AdGlobalSdk {

    private AdGlobalSdk() {
    }

    public static void initialize(Context context, String key, String secret) {
        SdkConfig.initialize(context, key, secret, true);
    }

    public static void setDebugOn(boolean on) {
        SdkConfig.DEBUG = on;
    }

    public static void setStaging(boolean on) {
        SdkConfig.USE_STAGING = on;
    }
}
