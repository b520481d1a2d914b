/*
 * Callbacks for an ad's click, impression, load, failure and close events.
 */
package com.misadex.api.ad;

public interface AdEventListener {
    void onAdClicked();
    void onAdImpression();
    void onAdLoaded();
    void onAdFailed();
    void onAdClosed();
}
