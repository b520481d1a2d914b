package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Xiaomi columbus' NativeAdManager (the columbus SDK is not served): loads the
 * requested number of ads for the placement (see NativeAd), or reports no fill.
 */
public class NativeAdManager {

    private final Context context;
    private final String placementId;
    private final int requestSize;
    private AdManagerListener listener;
    private final List<NativeAd> ads = new ArrayList<>();

    public NativeAdManager(Context context, String placementId, int requestSize) {
        this.context = context;
        this.placementId = placementId;
        this.requestSize = requestSize;
    }

    public void setListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Each load here makes no network request and yields exactly requestSize ads, or none under no
     * fill, whereas the columbus SDK fetches its ads from its ad server.
     */
    public void loadAds(String exceptPackages) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (NativeAd.noFill()) {
                if (listener != null) {
                    listener.onAdError(NativeAdError.NO_FILL);
                }
                return;
            }
            ads.clear();
            for (int i = 0; i < requestSize; i++) {
                NativeAd ad = new NativeAd(context, placementId);
                ad.fill();
                ads.add(ad);
            }
            if (listener != null) {
                listener.onAdsLoaded();
            }
        });
    }

    public int getRequestAdsSize() {
        return ads.size();
    }

    public List<NativeAd> getAdsList() {
        return ads;
    }
}
