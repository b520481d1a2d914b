package com.misadex.api.ad;

/**
 * Reports an ad's click and impression to the network's tracking URLs.
 */
public interface ITracker {

    void trackClick();

    void trackImpression();

    boolean isImpressed();
}
