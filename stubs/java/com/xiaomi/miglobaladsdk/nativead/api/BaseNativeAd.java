package com.xiaomi.miglobaladsdk.nativead.api;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Xiaomi mediation SDK's BaseNativeAd (miglobaladsdk is not served): the assets
 * an adapter fills in, and the listeners the app sets; registering a view makes a tap on it a
 * click and records the impression.
 */
public abstract class BaseNativeAd implements INativeAd {

    private String title;
    private String body;
    private String callToAction;
    private String coverImageUrl;
    private String iconUrl;
    private String packageName;
    private String socialContext;
    private double starRate;
    private boolean nativeBanner;
    private int adWeight;
    private Map<String, Integer> dspWeight;
    protected IAdOnClickListener clickListener;
    protected ImpressionListener impressionListener;
    protected IOnAdDislikedListener dislikedListener;
    protected IOnAdDismissedListener dismissedListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdBody(String body) {
        this.body = body;
    }

    public void setAdCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setAdCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setAdIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAdSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }

    public void setAdStarRate(double starRate) {
        this.starRate = starRate;
    }

    public void setIsNativeBannerAd(boolean nativeBanner) {
        this.nativeBanner = nativeBanner;
    }

    public void setAdWeight(int adWeight) {
        this.adWeight = adWeight;
    }

    public int getAdWeight() {
        return adWeight;
    }

    public void setDspWeight(Map<String, Integer> dspWeight) {
        this.dspWeight = dspWeight;
    }

    public Map<String, Integer> getDspWeight() {
        return dspWeight;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public double getAdStarRating() {
        return starRate;
    }

    public boolean isNativeBannerAd() {
        return nativeBanner;
    }

    @Override
    public String getAdTitle() {
        return title;
    }

    @Override
    public String getAdBody() {
        return body;
    }

    @Override
    public String getAdCallToAction() {
        return callToAction;
    }

    @Override
    public String getAdCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public String getAdIconUrl() {
        return iconUrl;
    }

    @Override
    public String getAdPackageName() {
        return packageName;
    }

    @Override
    public boolean registerViewForInteraction(View view) {
        if (view != null) {
            view.setOnClickListener(v -> notifyClick());
            notifyImpression();
        }
        return true;
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> clickableViews) {
        return registerViewForInteraction(view);
    }

    public boolean registerViewForInteraction(View view, List<View> clickableViews, View... clickableViewGroups) {
        return registerViewForInteraction(view, clickableViews);
    }

    /**
     * A network's own raw asset by key; none by default.
     */
    public String getRawString(int key) {
        return null;
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void setAdOnClickListener(IAdOnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setImpressionListener(ImpressionListener listener) {
        impressionListener = listener;
    }

    @Override
    public void setOnAdDislikedListener(IOnAdDislikedListener listener) {
        dislikedListener = listener;
    }

    public void setOnAdDismissedListener(IOnAdDismissedListener listener) {
        dismissedListener = listener;
    }

    protected void notifyClick() {
        if (clickListener != null) {
            clickListener.onAdClick(this);
        }
    }

    protected void notifyImpression() {
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(this);
        }
    }
}
