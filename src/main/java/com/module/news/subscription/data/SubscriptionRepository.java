/*
 * Combines the remote and local sources. handleSubscription asks the server first and, only when
 * the server answers success, applies the same action to the local set and then reports success.
 * isSubscribed reads the local set alone, so it reflects only changes the server accepted from
 * this device.
 */
package com.module.news.subscription.data;

import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

/**
 * Follow state of the news sources: a change goes to the server first and, once it succeeds, is
 * kept on this device, which answers isSubscribed.
 */
public class SubscriptionRepository implements SubscriptionSource {

    private static SubscriptionRepository instance;

    private final SubscriptionRemoteSource remoteSource;
    private final SubscriptionLocalSource localSource;

    /**
     * Only the first call builds the instance and the arguments of later calls are ignored, so
     * every caller shares the first pair of sources.
     */
    public static synchronized SubscriptionRepository getInstance(SubscriptionRemoteSource remoteSource, SubscriptionLocalSource localSource) {
        if (instance == null) {
            instance = new SubscriptionRepository(remoteSource, localSource);
        }
        return instance;
    }

    private SubscriptionRepository(SubscriptionRemoteSource remoteSource, SubscriptionLocalSource localSource) {
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    public boolean isSubscribed(String source) {
        return localSource.isSubscribed(source);
    }

    @Override
    public void handleSubscription(final String source, final int action, final HandleSubscriptionCallback callback) {
        remoteSource.handleSubscription(source, action, new HandleSubscriptionCallback() {
            @Override
            public void onSuccess() {
                // The local update runs before the caller's callback, so isSubscribed already
                // gives the new state inside onSuccess; a failure leaves the local set unchanged.
                localSource.handleSubscription(source, action, null);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
