package com.misadex.api.request;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request for RequestManager: the URL, the params posted as a JSON object and the listener
 * of its answer.
 * The ad hosts are a setting: with the system property xiaozhi.ad_host set to a base URL
 * (e.g. "http://127.0.0.1:8686/rtb/"), a request for "https://HOST/PATH" goes to
 * "<ad_host>HOST/PATH" instead; without it, to the host the network names.
 */
public class Requester {

    /**
     * Told on the main thread with the answer's JSON object, or with the reason of a failure.
     */
    public interface RequestListener {
        void onSuccess(JSONObject resultData);

        void onFailure(String errorMsg);
    }

    private String url;
    private Map<String, Object> params;
    private final Map<String, String> headers = new HashMap<>();
    private RequestListener callback;

    private Requester() {
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Extra HTTP headers; none of the networks' requests sets any.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestListener getCallback() {
        return callback;
    }

    private static String hostUrl(String url) {
        String adHost = System.getProperty("xiaozhi.ad_host");
        if (TextUtils.isEmpty(adHost) || url == null || !url.contains("://")) {
            return url;
        }
        return adHost + url.substring(url.indexOf("://") + 3);
    }

    public static class Builder {
        private final Requester requester = new Requester();

        public Builder url(String url) {
            requester.url = hostUrl(url);
            return this;
        }

        public Builder params(Map<String, Object> params) {
            requester.params = params;
            return this;
        }

        public Builder listener(RequestListener listener) {
            requester.callback = listener;
            return this;
        }

        public Requester build() {
            return requester;
        }
    }
}
