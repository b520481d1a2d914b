/*
 * Keeps the followed source names in memory as an insertion-ordered set. The set is read lazily
 * from shared preferences on first use, and after every change the whole set is written back as a
 * JSON array. isSubscribed and handleSubscription are synchronized on the instance, and load runs
 * only inside them.
 */
package com.module.news.subscription.data.local;

import android.text.TextUtils;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseMainApplication;
import com.module.news.subscription.data.SubscriptionSource;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * The sources followed from this device, kept in shared preferences as a JSON array.
 */
public class SubscriptionLocalSource implements SubscriptionSource {

    private static final String KEY_SUBSCRIBED = "subscription_subscribed_sources";

    private static SubscriptionLocalSource instance;

    private Set<String> subscribed;

    public static synchronized SubscriptionLocalSource getInstance() {
        if (instance == null) {
            instance = new SubscriptionLocalSource();
        }
        return instance;
    }

    private SubscriptionLocalSource() {
    }

    /**
     * A stored value that is not a JSON array leaves the set empty for the rest of the process,
     * because subscribed is then non-null and storage is not read again.
     */
    private Set<String> load() {
        if (subscribed == null) {
            subscribed = new LinkedHashSet<String>();
            String saved = SharedPreferenceStorage.getString(BaseMainApplication.getInstance(), KEY_SUBSCRIBED);
            if (!TextUtils.isEmpty(saved)) {
                try {
                    JSONArray array = new JSONArray(saved);
                    for (int i = 0; i < array.length(); i++) {
                        subscribed.add(array.optString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return subscribed;
    }

    public synchronized boolean isSubscribed(String source) {
        return source != null && load().contains(source);
    }

    @Override
    public synchronized void handleSubscription(String source, int action, HandleSubscriptionCallback callback) {
        // Any action other than 1 or 2 changes nothing but still rewrites storage and reports
        // success; adding a name that is already present keeps a single entry.
        if (action == 1) {
            load().add(source);
        } else if (action == 2) {
            load().remove(source);
        }
        JSONArray array = new JSONArray();
        for (String s : load()) {
            array.put(s);
        }
        SharedPreferenceStorage.putString(BaseMainApplication.getInstance(), KEY_SUBSCRIBED, array.toString());
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
