package com.xiaomi.miglobaladsdk.interstitialad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * Stand-in for the Xiaomi mediation SDK's InterstitialAdCallback (miglobaladsdk is not served).
 */
public interface InterstitialAdCallback {

    void onAdLoaded();

    void onAdLoadedFailed(int errorCode);

    void onAdDisplayed();

    void onAdDismissed();

    void onAdClicked();

    void adDisliked(INativeAd nativeAd, int dislikeCode);
}
