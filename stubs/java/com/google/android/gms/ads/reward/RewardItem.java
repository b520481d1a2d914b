package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' RewardItem (play-services-ads is not served).
 */
public interface RewardItem {

    String getType();

    int getAmount();
}
