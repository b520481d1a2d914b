package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Xiaomi mediation SDK's NativeAdAdapter (miglobaladsdk is not served): the base
 * of a network adapter ("ab", "fb", "mi" ...); it loads with the extras the mediation passes
 * ("placementid" ...) and reports through the adapter listener.
 */
public abstract class NativeAdAdapter {

    public interface NativeAdAdapterListener {
        void onNativeAdLoaded(INativeAd nativeAd);

        void onNativeAdFailed(String errorMessage);

        void onNativeAdClick(INativeAd nativeAd);

        void onNativeAdImpression(INativeAd nativeAd);

        void onRewardedAdRewarded(INativeAd nativeAd);

        void onRewardedAdDismissed(INativeAd nativeAd);

        void onRewardedAdCompleted(INativeAd nativeAd);
    }

    private NativeAdAdapterListener listener;

    public abstract void loadNativeAd(Context context, Map<String, Object> localExtras);

    public abstract String getAdKeyType();

    public abstract long getDefaultCacheTime();

    public abstract String getReportPkgName(String adType);

    public abstract int getReportRes(String adType);

    public void setNativeAdAdapterListener(NativeAdAdapterListener listener) {
        this.listener = listener;
    }

    public void removeAdapterListener() {
        listener = null;
    }

    /**
     * The extras name the network's placement ("placementid").
     */
    protected boolean extrasAreValid(Map<String, Object> extras) {
        return extras != null && extras.get("placementid") instanceof String
                && !TextUtils.isEmpty((String) extras.get("placementid"));
    }

    protected void notifyNativeAdLoaded(INativeAd nativeAd) {
        if (listener != null) {
            listener.onNativeAdLoaded(nativeAd);
        }
    }

    /**
     * Several ads of one load: each is reported as loaded.
     */
    protected void notifyNativeAdLoaded(List<? extends INativeAd> nativeAds) {
        for (INativeAd nativeAd : nativeAds) {
            notifyNativeAdLoaded(nativeAd);
        }
    }

    protected void notifyNativeAdFailed(String errorMessage) {
        if (listener != null) {
            listener.onNativeAdFailed(errorMessage);
        }
    }

    protected void notifyNativeAdClick(INativeAd nativeAd) {
        if (listener != null) {
            listener.onNativeAdClick(nativeAd);
        }
    }

    protected void notifyNativeAdImpression(INativeAd nativeAd) {
        if (listener != null) {
            listener.onNativeAdImpression(nativeAd);
        }
    }

    protected void notifyRewardedAdRewarded(INativeAd nativeAd) {
        if (listener != null) {
            listener.onRewardedAdRewarded(nativeAd);
        }
    }

    protected void notifyRewardedAdDismissed(INativeAd nativeAd) {
        if (listener != null) {
            listener.onRewardedAdDismissed(nativeAd);
        }
    }

    protected void notifyRewardedAdCompleted(INativeAd nativeAd) {
        if (listener != null) {
            listener.onRewardedAdCompleted(nativeAd);
        }
    }
}
