/*
 * Shows an interstitial ad when the user switches channels: it first asks the
 * InterstitialAdController built in the constructor to show an ad that is already ready, and only
 * when none is shown asks the shared AlnedexAdCache to load one; release() frees that controller
 * and drops the Activity.
 */
package com.module.news.ad;

import android.app.Activity;

import com.misadex.ad.AlnedexAdCache;
import com.module.base.ad.InterstitialAdController;

/**
 * 频道切换广告控制器
 * 负责频道切换时的广告逻辑
 */
public class ChannelSwitchAdController {
    private Activity activity;
    private InterstitialAdController interstitialAdController;

    public ChannelSwitchAdController(Activity activity) {
        this.activity = activity;
        this.interstitialAdController = new InterstitialAdController(activity);
    }

    /**
     * 显示频道切换广告
     * 尝试展示广告，未展示时请求广告数据
     */
    public void showInterstitialAd() {
        if (interstitialAdController == null) {
            return;
        }

        // 频道切换时尝试展示广告
        if (interstitialAdController.showAdIfReady("27", "0x010100")) {
            // A ready ad was shown, so no new load is requested.
            return;
        }
        // 直接请求广告数据
        AlnedexAdCache.getInstance().loadInterstitialAd(activity,
                "MAINHOME_6", "27", "0x010100");
    }

    /**
     * 释放资源
     */
    public void release() {
        if (interstitialAdController != null) {
            interstitialAdController.release();
        }
        if (activity != null) {
            activity = null;
        }
    }
}
