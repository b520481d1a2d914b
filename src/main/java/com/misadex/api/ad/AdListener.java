package com.misadex.api.ad;

/**
 * Result of one RTB ad request (a BannerView or a NativeAd) and the clicks on the ad it gave.
 */
public interface AdListener<T> {

    void onAdLoaded(T ad);

    void onAdClicked();

    void onError(String errorCode);
}
