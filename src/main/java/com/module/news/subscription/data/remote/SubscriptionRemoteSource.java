/*
 * Sends one follow or unfollow request through XZDataAgent.setSubscriptionHandle and reduces its
 * answer to the plain success or failure of HandleSubscriptionCallback; it keeps no state beyond
 * the lazily created singleton.
 */
package com.module.news.subscription.data.remote;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.news.subscription.data.SubscriptionSource;

import org.json.JSONObject;

/**
 * Follows and unfollows sources on the server (usercenter/subscribe, handle 1 or 2).
 */
public class SubscriptionRemoteSource implements SubscriptionSource {

    private static SubscriptionRemoteSource instance;

    public static synchronized SubscriptionRemoteSource getInstance() {
        if (instance == null) {
            instance = new SubscriptionRemoteSource();
        }
        return instance;
    }

    private SubscriptionRemoteSource() {
    }

    @Override
    public void handleSubscription(String source, int action, final HandleSubscriptionCallback callback) {
        XZDataAgent.setSubscriptionHandle(source, action, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                // The response body is returned unparsed, because only the outcome is passed on;
                // the error code and message are dropped.
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                // A null callback is allowed and makes the request fire-and-forget.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
