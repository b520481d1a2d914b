package com.module.news.subscription.data;

/**
 * Where the followed sources are kept: the server (remote) and this device (local).
 */
public interface SubscriptionSource {

    interface HandleSubscriptionCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * action 1 follows the source, 2 unfollows it.
     */
    void handleSubscription(String source, int action, HandleSubscriptionCallback callback);
}
