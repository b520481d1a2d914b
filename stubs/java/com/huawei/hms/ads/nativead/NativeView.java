package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdListener;

/**
 * Stand-in for Huawei Ads Kit's NativeView (HMS ads is not served): setting the ad records its
 * impression; a tap on the view or its title / call-to-action opens it (clicked, opened).
 */
public class NativeView extends RelativeLayout {

    private View titleView;
    private MediaView mediaView;
    private View adSourceView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setAdSourceView(View view) {
        adSourceView = view;
    }

    public View getAdSourceView() {
        return adSourceView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        View.OnClickListener open = v -> {
            AdListener listener = nativeAd == null ? null : nativeAd.getAdListener();
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        };
        setOnClickListener(open);
        for (View view : new View[]{titleView, callToActionView}) {
            if (view != null) {
                view.setOnClickListener(open);
            }
        }
        // The impression is reported as soon as the ad is set, even if the view is never shown,
        // whereas Huawei's NativeView reports it once the ad is displayed.
        AdListener listener = ad == null ? null : ad.getAdListener();
        if (listener != null) {
            listener.onAdImpression();
        }
    }
}
