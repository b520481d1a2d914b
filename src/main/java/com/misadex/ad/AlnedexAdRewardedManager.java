/*
 * Process-wide holder of the current AdMob RewardedVideoAd, created eagerly; each set replaces the
 * earlier instance.
 */
package com.misadex.ad;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * 激励视频管理：保存 AdMob 当前共享的激励视频实例（GoogleAdNative 每次加载时设置）
 */
public class AlnedexAdRewardedManager {

    private static final AlnedexAdRewardedManager instance = new AlnedexAdRewardedManager();

    private RewardedVideoAd rewardedVideoAd;

    public static AlnedexAdRewardedManager getInstance() {
        return instance;
    }

    /**
     * Any earlier instance is simply dropped, and null is stored as given.
     */
    public void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }
}
