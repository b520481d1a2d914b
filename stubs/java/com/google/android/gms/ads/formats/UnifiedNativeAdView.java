package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads' UnifiedNativeAdView (play-services-ads is not served): setting
 * the ad records its impression; a tap on the headline, call-to-action, body or icon view opens it
 * (opened, clicked).
 */
public final class UnifiedNativeAdView extends FrameLayout {

    private UnifiedNativeAd nativeAd;
    private View headlineView;
    private View callToActionView;
    private View bodyView;
    private View iconView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        for (View view : new View[]{headlineView, callToActionView, bodyView, iconView}) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    AdListener listener = nativeAd == null ? null : nativeAd.getAdListener();
                    if (listener != null) {
                        listener.onAdOpened();
                        listener.onAdClicked();
                    }
                });
            }
        }
        AdListener listener = ad == null ? null : ad.getAdListener();
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    public void destroy() {
        nativeAd = null;
    }
}
