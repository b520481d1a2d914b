package com.huawei.hms.ads.reward;

/**
 * Stand-in for Huawei Ads Kit's RewardAdLoadListener (HMS ads is not served).
 */
public class RewardAdLoadListener {

    public void onRewardAdFailedToLoad(int errorCode) {
    }

    public void onRewardedLoaded() {
    }
}
