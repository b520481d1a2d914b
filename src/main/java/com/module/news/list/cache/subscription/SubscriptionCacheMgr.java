package com.module.news.list.cache.subscription;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The sources recommended in the subscriptions channel, fetched page by page from the server
 * (usercenter/subscribeRecommendList) and handed to the list a page at a time. reset() drops
 * everything, for example after the account changed.
 */
public class SubscriptionCacheMgr {

    private static final int PAGE_SIZE = 10;

    private static SubscriptionCacheMgr instance;

    /** Fetched and not handed out yet. */
    private final ArrayList<Subscription> cache = new ArrayList<Subscription>();
    private int nextServerPage = 1;
    private boolean loading;
    private boolean noMore;

    public static synchronized SubscriptionCacheMgr getInstance() {
        if (instance == null) {
            instance = new SubscriptionCacheMgr();
            instance.loadMore();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    private SubscriptionCacheMgr() {
    }

    public synchronized void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * The recommendations shown when the channel has nothing else to show: the next page.
     */
    public ArrayList<Subscription> getRecommendList() {
        return nextPage(true);
    }

    /**
     * Hands out up to one page of the fetched recommendations. With needMore, another server page
     * is requested when fewer than a page remain.
     */
    public synchronized ArrayList<Subscription> nextPage(boolean needMore) {
        int count = Math.min(PAGE_SIZE, cache.size());
        ArrayList<Subscription> page = new ArrayList<Subscription>(cache.subList(0, count));
        cache.subList(0, count).clear();
        if (needMore && cache.size() < PAGE_SIZE) {
            loadMore();
        }
        return page;
    }

    private synchronized void loadMore() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        final SubscriptionCacheMgr owner = this;
        XZDataAgent.getSubscribeRecommend(PAGE_SIZE, nextServerPage, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return Subscription.parseList(json.optJSONArray("data"));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Result result) {
                synchronized (owner) {
                    loading = false;
                    ArrayList<Subscription> list = (ArrayList<Subscription>) result.getData();
                    if (list == null || list.isEmpty()) {
                        noMore = true;
                        return;
                    }
                    nextServerPage++;
                    cache.addAll(list);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                synchronized (owner) {
                    loading = false;
                }
            }
        });
    }
}
