package com.module.news.subscription.mediapage;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Subscription;

import java.util.List;

/**
 * A news source's media page: its header (the Subscription) and its news, page by page.
 */
public interface SubscriptionMediaPageContract {

    interface View {
        void attachPresenter(Object presenter);

        boolean isViewAttached();

        void addSubscription(Subscription subscription);

        void showNewsList(List<FlowNewsinfo> newsinfos);

        void finishActivity();
    }

    interface Presenter {
        /** Requests the source's header. */
        void loadInitial();

        /** Requests the next page of the source's news. */
        void loadMore();

        void onBackClicked();

        void onFollowClicked(Context context);

        void onSaveState(Bundle outState);

        void onRestoreState(Bundle savedInstanceState);
    }
}
