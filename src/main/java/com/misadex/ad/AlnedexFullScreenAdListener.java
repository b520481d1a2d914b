package com.misadex.ad;

/**
 * 全屏广告（插屏、激励视频）展示过程的回调
 */
public interface AlnedexFullScreenAdListener {

    void onAdClosed();

    void onAdShown();
}
