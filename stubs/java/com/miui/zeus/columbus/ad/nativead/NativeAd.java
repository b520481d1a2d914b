/*
 * Each load here makes no network request and builds the ad from fixed values and the placement
 * id, whereas the columbus SDK fetches its ads from its ad server.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.miui.zeus.columbus.common.DspWeightConfig;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Xiaomi columbus' NativeAd (the columbus SDK is not served): a load is answered on
 * the main thread with an ad built from the placement id, or with no fill while the system
 * property "xiaozhi.ads.nofill" names "columbus" (or "all"); a registered view records the
 * impression and a tap on it is a click.
 */
public class NativeAd {

    static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGP4P4MBjhiI4wAApaIZcVA5G+gAAAAASUVORK5CYII=";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int served;

    private final String placementId;
    private AdListener listener;
    private String title;
    private View registered;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    static boolean noFill() {
        String value = System.getProperty("xiaozhi.ads.nofill", "").toLowerCase();
        return value.contains("columbus") || value.contains("all");
    }

    static synchronized String nextTitle(String placementId) {
        return "Columbus ad " + placementId + " #" + (++served);
    }

    void fill() {
        title = nextTitle(placementId);
    }

    public void setAdEventListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String exceptPackages) {
        MAIN.post(() -> {
            if (noFill()) {
                if (listener != null) {
                    listener.onAdError(NativeAdError.NO_FILL);
                }
                return;
            }
            fill();
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return title != null;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return "An ad of " + placementId;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getAdCoverImageUrl() {
        return IMAGE_URL;
    }

    public String getAdIconUrl() {
        return IMAGE_URL;
    }

    public String getDownloadPackageName() {
        return "com.example.advertised";
    }

    public String getSponsored() {
        return "Sponsored";
    }

    public double getAdStarRating() {
        return 4.5;
    }

    public int getWeight() {
        return 1;
    }

    public List<DspWeightConfig> getDspWeight() {
        return Collections.singletonList(new DspWeightConfig("mi", 1));
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registered = view;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }
}
