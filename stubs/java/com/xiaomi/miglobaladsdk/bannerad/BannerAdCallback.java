package com.xiaomi.miglobaladsdk.bannerad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

/**
 * Stand-in for the Xiaomi mediation SDK's BannerAdCallback (miglobaladsdk is not served).
 */
public interface BannerAdCallback {

    void adLoaded(int width, int height);

    void adLoaded();

    void adFailedToLoad(int errorCode);

    void adImpression(INativeAd nativeAd);

    void adClosed();

    void adClicked(INativeAd nativeAd);

    void adDisliked(INativeAd nativeAd, int dislikeCode);
}
