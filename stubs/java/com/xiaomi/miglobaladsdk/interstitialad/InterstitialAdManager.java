package com.xiaomi.miglobaladsdk.interstitialad;

import android.content.Context;

import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.MiAdService;

/**
 * Stand-in for the Xiaomi mediation SDK's InterstitialAdManager (miglobaladsdk is not served): a
 * load is answered with an interstitial for the tag id (or no fill); showAd shows it as a dialog on
 * the load config's activity (else the manager's context), and closing the dialog dismisses it.
 */
public class InterstitialAdManager {

    private final Context context;
    private final String tagId;
    private InterstitialAdCallback callback;
    private LoadConfigBean loadConfig;
    private boolean ready;

    public InterstitialAdManager(Context context, String tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    public void setInterstitialAdCallback(InterstitialAdCallback callback) {
        this.callback = callback;
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        this.loadConfig = loadConfig;
    }

    public void loadAd() {
        MiAdService.answer(() -> {
            ready = !MiAdService.noFill();
            if (callback == null) {
                return;
            }
            if (ready) {
                callback.onAdLoaded();
            } else {
                callback.onAdLoadedFailed(MiAdService.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        Context host = loadConfig != null && loadConfig.activity != null ? loadConfig.activity : context;
        if (MiAdService.showFullScreen(host, MiAdService.nativeAd(tagId).getAdTitle(), () -> {
            if (callback != null) {
                callback.onAdDismissed();
            }
        }) != null && callback != null) {
            callback.onAdDisplayed();
        }
    }

    public void destroyAd() {
        callback = null;
        ready = false;
    }
}
