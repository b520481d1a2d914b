/*
 * Events of showing a full-screen ad, passed to AlnedexNativeAd.showFullScreenAd.
 */
package com.misadex.ad;

/**
 * 全屏广告（插屏、激励视频）展示过程的回调
 */
public interface AlnedexFullScreenAdListener {

    void onAdClosed();

    void onAdShown();

    /**
     * 广告没能展示：和关闭一样结束
     */
    default void onAdShowFailed() {
        onAdClosed();
    }
}
