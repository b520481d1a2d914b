package com.xiaomi.miglobaladsdk.nativead.api;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the Xiaomi mediation SDK's INativeAd (miglobaladsdk is not served).
 */
public interface INativeAd {

    interface IAdOnClickListener {
        void onAdClick(INativeAd ad);
    }

    interface ImpressionListener {
        void onLoggingImpression(INativeAd ad);
    }

    interface IOnAdDislikedListener {
        void onAdDisliked(INativeAd ad, int type);
    }

    interface IOnAdDismissedListener {
        void onAdDismissed(INativeAd ad);
    }

    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdTypeName();

    String getAdPackageName();

    Object getAdObject();

    boolean registerViewForInteraction(View view);

    boolean registerViewForInteraction(View view, List<View> clickableViews);

    void unregisterView();

    void setAdOnClickListener(IAdOnClickListener listener);

    void setImpressionListener(ImpressionListener listener);

    void setOnAdDislikedListener(IOnAdDislikedListener listener);
}
