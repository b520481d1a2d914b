/*
 * Reports an ad's click and its impression at most once each, by sending GET requests to the given
 * URL arrays through RequestManager.trackUrls. In debug mode a shared listener logs each result,
 * labelled click or impression by finding the URL in the arrays.
 */
package com.misadex.api.ad;

import android.util.Log;

import com.misadex.api.request.OnTrackingListener;
import com.misadex.api.request.RequestManager;
import com.alnedex.core.log.LogFactory;

public class TrackerImp implements ITracker {

    private String[] clickUrls;
    private String[] impressionUrls;

    private OnTrackingListener listener = null;
    /**
     * One-shot flags, set before the requests go out, so a second call is ignored even if the
     * first report fails.
     */
    private boolean clicked = false;
    private boolean impressed = false;

    public TrackerImp(String[] clickUrls, String[] impressionUrls) {
        this.clickUrls = clickUrls;
        this.impressionUrls = impressionUrls;
    }

    @Override
    public void trackClick() {
        if (!clicked) {
            clicked = true;
            if (RequestManager.isDebugEnabled()) {
                LogFactory.createLog().d("AdApi - trackingClick() ");
            }

            // Results are listened to only in debug mode; otherwise the requests run with no
            // callback.
            RequestManager.trackUrls(clickUrls, RequestManager.isDebugEnabled() ? getTrackingListener() : null);
        }
    }

    @Override
    public void trackImpression() {
        if (!impressed) {
            impressed = true;
            if (RequestManager.isDebugEnabled()) {
                LogFactory.createLog().d("AdApi - trackingImp() ");
            }

            RequestManager.trackUrls(impressionUrls, RequestManager.isDebugEnabled() ? getTrackingListener() : null);
        }
    }

    @Override
    public boolean isImpressed() {
        // NativeAdImp reads this to skip or stop watching for an impression.
        return impressed;
    }

    /**
     * Created on the first debug-mode report and reused for every later one.
     */
    private OnTrackingListener getTrackingListener() {
        if (listener == null) {
            listener = new OnTrackingListener() {
                @Override
                public void onTrackingSuccess(String url, String response) {
                    if (RequestManager.isDebugEnabled()) {
                        String type = getTrackingType(url);
                        if (type != null) {
                            Log.d("AdApi", "Tracking success. type=" + type + ", url=" + url + ", response=" + response);
                        }
                    }
                }

                @Override
                public void onTrackingFailure(String url, String response) {
                    if (RequestManager.isDebugEnabled()) {
                        String type = getTrackingType(url);
                        if (type != null) {
                            Log.d("AdApi", "Tracking failure. type=" + type + ", url=" + url + ", response=" + response);
                        }
                    }
                }
            };
        }
        return listener;
    }

    /**
     * Click URLs are checked first, so a URL in both arrays is labelled click; a URL in neither
     * returns null and its result is not logged.
     */
    private String getTrackingType(String url) {
        if (clickUrls != null) {
            for (String curl : clickUrls) {
                if (url.equals(curl)) {
                    return "click";
                }
            }
        }

        if (impressionUrls != null) {
            for (String purl : impressionUrls) {
                if (url.equals(purl)) {
                    return "impression";
                }
            }
        }

        return null;
    }
}
