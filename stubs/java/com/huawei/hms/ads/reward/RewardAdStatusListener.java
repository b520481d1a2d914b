package com.huawei.hms.ads.reward;

/**
 * Stand-in for Huawei Ads Kit's RewardAdStatusListener (HMS ads is not served).
 */
public class RewardAdStatusListener {

    public void onRewardAdOpened() {
    }

    public void onRewardAdFailedToShow(int errorCode) {
    }

    public void onRewardAdClosed() {
    }

    public void onRewarded(Reward reward) {
    }
}
