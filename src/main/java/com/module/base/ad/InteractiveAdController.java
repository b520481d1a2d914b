package com.module.base.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.analysis.AnalysisProxy;
import com.misadex.setting.AdSetting;
import com.module.base.application.BaseMainApplication;

/**
 * The interactive ("lucky gift") ad of the home tab: the gift icon shows once an ad is loaded and
 * a tap shows it. No ad network is joined yet, so every load ends without fill.
 */
public class InteractiveAdController {

    /** Ad position of the lucky gift in the ad config. */
    public static final String AD_POSITION = "25";

    public interface InteractiveAdListener {
        void onAdLoaded(InteractiveAdController controller);

        void onAdFailed(InteractiveAdController controller, String errorMessage);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractiveAdListener listener;
    private boolean loading = false;
    private boolean adLoaded = false;

    public InteractiveAdController(InteractiveAdListener listener) {
        this.listener = listener;
    }

    /**
     * True when the ad config has providers for the lucky gift position.
     */
    public boolean isEnabled() {
        return AdSetting.getInstance().hasAds(AD_POSITION);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Starts a load unless one is running; the listener hears the result on the main thread.
     */
    public void loadAd(Context context) {
        if (loading || adLoaded) {
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailed(InteractiveAdController.this, "no fill");
                }
            }
        });
    }

    /**
     * Shows the loaded ad over the activity; the ad is used up by showing it.
     */
    public void showAd(Activity activity) {
        if (!adLoaded || activity == null || activity.isFinishing()) {
            return;
        }
        adLoaded = false;
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "interactive_ad_show");
    }

    public void reportIconShown() {
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "interactive_ad_icon_show");
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loading = false;
        adLoaded = false;
    }
}
