/*
 * Loads one news source's page: its header through XZDataAgent.getSubscriptionDetail and its news,
 * page by page, through getSubscriptionInfoList, then follows or unfollows the source through
 * SubscriptionRepository. The constructor registers the presenter with its view, and each callback
 * checks that the view is still attached before updating it. The state is shared across calls:
 * subscription is set by loadInitial and must be present before onFollowClicked does anything;
 * lastPublishTime is the paging cursor that loadMore advances and onSaveState/onRestoreState carry
 * across recreation; loadingMore keeps only one page request open at a time.
 */
package com.module.news.subscription.mediapage;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads one source's header (getSubscriptionDetail) and its news pages (getSubscriptionInfoList,
 * each page older than the last item shown), and follows or unfollows the source.
 */
public class SubscriptionMediaPagePresenter implements SubscriptionMediaPageContract.Presenter {

    private static final int PAGE_SIZE = 20;
    private static final String KEY_SOURCE = "media_page_source";
    private static final String KEY_LAST_TIME = "media_page_last_time";

    public String source;
    private final SubscriptionMediaPageContract.View view;
    private Subscription subscription;
    private String lastPublishTime;
    private boolean loadingMore;

    public SubscriptionMediaPagePresenter(String source, SubscriptionMediaPageContract.View view) {
        this.source = source;
        this.view = view;
        view.attachPresenter(this);
    }

    @Override
    public void loadInitial() {
        XZDataAgent.getSubscriptionDetail(source, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return Subscription.parse(json.optJSONObject("data"));
            }

            @Override
            public void onSuccess(Result result) {
                // Only the first header that arrives is kept; a repeated loadInitial, a detached
                // view, or a response whose data did not parse is dropped.
                if (subscription != null || !view.isViewAttached() || result.getData() == null) {
                    return;
                }
                subscription = (Subscription) result.getData();
                // The source counts as followed if either the local repository or the server's
                // flag says so.
                subscription.setSubscribed(SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(),
                        SubscriptionLocalSource.getInstance()).isSubscribed(subscription.getSource()) || subscription.isSubscribed());
                view.addSubscription(subscription);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
            }
        });
    }

    @Override
    public void loadMore() {
        // A call made while a page request is still pending returns at once, so the same cursor is
        // never requested twice at the same time.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // lastPublishTime starts as null, so the first call passes null; after that it holds the
        // publish_time of the last item of the previous non-empty page.
        XZDataAgent.getSubscriptionInfoList(source, PAGE_SIZE, lastPublishTime, new OnDataLoadCallBack<FlowNews>() {
            @Override
            public void onSuccess(FlowNews data) {
                // The flag is cleared on both success and failure, so the next loadMore can run.
                loadingMore = false;
                // Null data is treated as an empty page. An empty page leaves the cursor
                // unchanged, so the next call asks for the same page again.
                ArrayList<FlowNewsinfo> list = data != null ? data.newsBlocks : new ArrayList<FlowNewsinfo>();
                if (list.size() > 0) {
                    // For a page of 20 items, the cursor becomes the publish_time of the item at
                    // index 19.
                    lastPublishTime = list.get(list.size() - 1).publish_time;
                }
                if (view.isViewAttached()) {
                    view.showNewsList(list);
                }
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                // A failed request reaches the view the same way as an empty page: showNewsList
                // with an empty list.
                loadingMore = false;
                if (view.isViewAttached()) {
                    view.showNewsList(new ArrayList<FlowNewsinfo>());
                }
            }
        });
    }

    @Override
    public void onBackClicked() {
        view.finishActivity();
    }

    /**
     * Follows or unfollows the source; the follower count never drops below 0. The change is
     * announced with SUBSCRIPTION_CHANGED carrying the whole Subscription.
     */
    @Override
    public void onFollowClicked(Context context) {
        // Does nothing until loadInitial has delivered the header.
        if (subscription == null) {
            return;
        }
        // The state before the request decides the action (2 unfollows, 1 follows) and the
        // analytics event, and the success handler flips it.
        final boolean subscribedBefore = subscription.isSubscribed();
        AnalysisProxy.onEvent(context, subscribedBefore ? "subscription_media_page_unsubscribe" : "subscription_media_page_subscribe");
        SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                .handleSubscription(source, subscribedBefore ? 2 : 1, new SubscriptionSource.HandleSubscriptionCallback() {
                    @Override
                    public void onSuccess() {
                        boolean subscribed = !subscribedBefore;
                        subscription.setSubscribed(subscribed);
                        // For example, 5 followers and a follow gives 6; 0 followers and an
                        // unfollow gives -1, which is clamped to 0.
                        int count = subscription.getFollowerCount() + (subscribed ? 1 : -1);
                        subscription.setFollowerCount(count < 0 ? 0 : count);
                        Bundle bundle = new Bundle();
                        bundle.putString("SUBSCRIPTION_SOURCE", source);
                        bundle.putParcelable("SUBSCRIPTION_STATUS_DETAIL", subscription);
                        EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Only the source and the cursor are saved. The header is not, so after a restore
        // loadInitial has to run again before follow works.
        outState.putString(KEY_SOURCE, source);
        outState.putString(KEY_LAST_TIME, lastPublishTime);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // getString with the current value as the default keeps the existing fields when a key is
        // missing from the bundle.
        source = savedInstanceState.getString(KEY_SOURCE, source);
        lastPublishTime = savedInstanceState.getString(KEY_LAST_TIME, lastPublishTime);
    }
}
