package com.huawei.hms.ads;

/**
 * Stand-in for Huawei Ads Kit's AdListener (HMS ads is not served).
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdLeave() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
