package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd (audience-network-sdk is not served): a
 * load is answered with an interstitial for the placement (or no fill); show() shows it as a
 * dialog on the activity it was made with, and closing the dialog dismisses it.
 */
public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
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
        if (FbService.showFullScreen(context, FbService.title(placementId), () -> {
            if (adListener != null) {
                adListener.onInterstitialDismissed(this);
            }
        }) == null) {
            return false;
        }
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onLoggingImpression(this);
        }
        return true;
    }

    @Override
    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
