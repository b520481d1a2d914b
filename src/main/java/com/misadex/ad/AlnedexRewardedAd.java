/*
 * Extends the network wrapper contract with a listener that hears the reward earned, as an
 * AdRewardItem, and the video's dismissal.
 */
package com.misadex.ad;

/**
 * 能播放激励视频的平台适配器（同时是 AlnedexNativeAd）
 */
public interface AlnedexRewardedAd extends AlnedexNativeAd {

    interface OnRewardedListener {
        /**
         * 用户看完视频，获得奖励
         */
        void onUserEarnedReward(AdRewardItem rewardItem);

        /**
         * 视频关闭（有无奖励都会回调）
         */
        void onAdDismissed();
    }

    void setOnRewardedListener(OnRewardedListener listener);
}
