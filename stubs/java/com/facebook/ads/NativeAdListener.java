package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's NativeAdListener (audience-network-sdk is not served).
 */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
