package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.AdService;

/**
 * Stand-in for Huawei Ads Kit's RewardAd (HMS ads is not served): a load is answered with a video
 * for the ad id (or no fill); show() plays it as a dialog on the activity, the reward (1 "coins")
 * is earned once it has played VIDEO_MS, and closing the dialog closes the ad.
 */
public class RewardAd {

    public static final long VIDEO_MS = 5000;

    private final String adId;
    private boolean loaded;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        AdService.answer(() -> {
            loaded = !AdService.noFill();
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onRewardedLoaded();
            } else {
                listener.onRewardAdFailedToLoad(AdService.AD_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        if (!loaded || activity == null) {
            listener.onRewardAdFailedToShow(1);
            return;
        }
        loaded = false;
        Runnable completed = () -> listener.onRewarded(new Reward("coins", 1));
        AdService.showFullScreen(activity, AdService.title(adId), () -> {
            AdService.cancel(completed);
            listener.onRewardAdClosed();
        });
        listener.onRewardAdOpened();
        AdService.answerLater(completed, VIDEO_MS);
    }

    public void destroy() {
        loaded = false;
    }
}
