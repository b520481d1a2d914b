package com.misadex.api.request;

/**
 * Result of one tracking URL request (RequestManager.trackUrls).
 */
public interface OnTrackingListener {

    void onTrackingSuccess(String url, String response);

    void onTrackingFailure(String url, String response);
}
