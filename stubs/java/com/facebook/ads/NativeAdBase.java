package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for Facebook Audience Network's NativeAdBase (audience-network-sdk is not served): a load
 * is answered with the assets of an ad built from the placement id (or no fill); registering views
 * records the impression and makes a tap on a clickable view a click.
 */
public abstract class NativeAdBase implements Ad {

    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    private final String placementId;
    private NativeAdListener adListener;
    private String title;
    private List<View> clickableViews;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        FbService.answer(() -> {
            if (adListener == null) {
                return;
            }
            if (FbService.noFill()) {
                adListener.onError(this, AdError.NO_FILL);
                return;
            }
            title = FbService.title(placementId);
            adListener.onAdLoaded(this);
            adListener.onMediaDownloaded(this);
        });
    }

    public String getAdvertiserName() {
        return title;
    }

    public String getAdBodyText() {
        return "An ad of " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
        return "";
    }

    public Rating getAdStarRating() {
        return null;
    }

    protected void register(View impressionView, List<View> clickableViews) {
        this.clickableViews = clickableViews;
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked(this);
                }
            });
        }
        if (adListener != null) {
            adListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(null);
            }
            clickableViews = null;
        }
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
