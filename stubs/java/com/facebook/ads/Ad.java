package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad (audience-network-sdk is not served).
 */
public interface Ad {

    String getPlacementId();

    void loadAd();

    void destroy();
}
