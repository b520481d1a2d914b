package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served): a load is
 * answered with an ad for the unit id (or no fill); show() puts it on screen as a dialog on the
 * activity it was made with, and closing the dialog closes the ad.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdService.answer(() -> {
            loaded = !AdService.noFill();
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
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
        if (AdService.showFullScreen(context, AdService.headline(adUnitId), () -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }) != null && adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }
}
