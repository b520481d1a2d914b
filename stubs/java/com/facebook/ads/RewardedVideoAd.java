package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's RewardedVideoAd (audience-network-sdk is not served): a
 * load is answered with a video for the placement (or no fill); show() plays it as a dialog on the
 * activity it was made with, it completes after FbService.VIDEO_MS, and closing the dialog closes it.
 */
public class RewardedVideoAd implements Ad {

    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        FbService.answer(() -> {
            loaded = !FbService.noFill();
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Runnable completed = () -> {
            if (adListener != null) {
                adListener.onRewardedVideoCompleted();
            }
        };
        if (FbService.showFullScreen(context, FbService.title(placementId), () -> {
            FbService.cancel(completed);
            if (adListener != null) {
                adListener.onRewardedVideoClosed();
            }
        }) == null) {
            return false;
        }
        if (adListener != null) {
            adListener.onLoggingImpression(this);
        }
        FbService.answerLater(completed, FbService.VIDEO_MS);
        return true;
    }

    @Override
    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
