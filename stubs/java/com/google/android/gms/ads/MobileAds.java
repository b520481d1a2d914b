package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.WeakHashMap;

/**
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served): one rewarded video
 * ad per context.
 */
public final class MobileAds {

    private static final WeakHashMap<Context, RewardedVideoAd> REWARDED = new WeakHashMap<>();

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = REWARDED.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd(context);
            REWARDED.put(context, ad);
        }
        return ad;
    }
}
