package com.module.base.ad;

import android.app.Activity;

import com.misadex.AdModel;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexFullScreenAdListener;

import java.lang.ref.WeakReference;

/**
 * Shows an interstitial ad of an ad position when one is ready in the ad cache (loaded there by
 * AlnedexAdCache.loadInterstitialAd). An interstitial is shown once: it leaves the cache when
 * taken.
 */
public class InterstitialAdController {

    private WeakReference<Activity> activityRef;

    public InterstitialAdController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Shows a ready interstitial of the position over the activity; false when none was shown.
     */
    public boolean showAdIfReady(String position, String scenario) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (!AlnedexAdCache.getInstance().hasCachedAd(position)) {
            return false;
        }
        final AdModel adModel = AlnedexAdCache.getInstance().getCachedAd("", position, scenario, true);
        if (adModel == null || adModel.getNativeAd() == null) {
            return false;
        }
        if (!adModel.getNativeAd().isAdLoaded()) {
            adModel.getNativeAd().destroy();
            return false;
        }
        adModel.getNativeAd().showFullScreenAd(new AlnedexFullScreenAdListener() {
            @Override
            public void onAdClosed() {
                adModel.getNativeAd().destroy();
            }

            @Override
            public void onAdShown() {
            }
        }, activity);
        return true;
    }

    public void release() {
        activityRef = null;
    }
}
