package com.miui.zeus.columbus.ad.nativead;

/**
 * Stand-in for Xiaomi columbus' AdManagerListener (the columbus SDK is not served).
 */
public interface AdManagerListener {

    void onAdsLoaded();

    void onAdError(NativeAdError error);
}
