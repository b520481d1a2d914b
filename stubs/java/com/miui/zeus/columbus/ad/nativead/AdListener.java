package com.miui.zeus.columbus.ad.nativead;

/**
 * Stand-in for Xiaomi columbus' native AdListener (the columbus SDK is not served).
 */
public interface AdListener {

    void onAdLoaded(NativeAd nativeAd);

    void onAdError(NativeAdError error);

    void onAdClicked(NativeAd nativeAd);

    void onLoggingImpression(NativeAd nativeAd);
}
