package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdService;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads is not served): a load is
 * answered with a video for the unit id (or no fill); show() plays it as a dialog on the activity
 * it was made with, the reward (1 "coins") is earned once it has played VIDEO_MS, and closing the
 * dialog closes the ad.
 */
public class RewardedVideoAd {

    public static final long VIDEO_MS = 5000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        this.adUnitId = adUnitId;
        AdService.answer(() -> {
            loaded = !AdService.noFill();
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Runnable completed = () -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "coins";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }
        };
        if (AdService.showFullScreen(context, AdService.headline(adUnitId), () -> {
            handler.removeCallbacks(completed);
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }
        }) != null && listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            handler.postDelayed(completed, VIDEO_MS);
        }
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
