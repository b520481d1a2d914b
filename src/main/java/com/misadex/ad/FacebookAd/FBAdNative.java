package com.misadex.ad.FacebookAd;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Facebook Audience Network 的初始化（小米聚合的 Facebook 适配器使用）
 */
public class FBAdNative {

    private static boolean isInit = false;

    public static void initSdk(Context context) {
        // Once per process, like GoogleAdNative.initAds.
        if (isInit) {
            return;
        }
        isInit = true;
        AudienceNetworkAds.initialize(context);
    }
}
