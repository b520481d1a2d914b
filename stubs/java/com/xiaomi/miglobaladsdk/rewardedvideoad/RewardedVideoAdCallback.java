package com.xiaomi.miglobaladsdk.rewardedvideoad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * Stand-in for the Xiaomi mediation SDK's RewardedVideoAdCallback (miglobaladsdk is not served).
 */
public interface RewardedVideoAdCallback {

    void adLoaded();

    void adFailedToLoad(int errorCode);

    void adImpression(INativeAd nativeAd);

    void adClicked(INativeAd nativeAd);

    void adDisliked(INativeAd nativeAd, int dislikeCode);

    void onAdStarted();

    void onAdDismissed();

    void onAdRewarded();

    void onAdCompleted();
}
