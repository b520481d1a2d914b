package com.module.base.main.callbacks;

/**
 * What the home screen offers its tab fragments: the refresh state of the home tab button, list
 * scrolling, the cache size badge, the start-up work and the subscription change flag.
 */
public interface IRefreshListener {

    void onRefreshStart();

    boolean isRefreshing();

    void onRefreshStop(boolean hasContent);

    void onRefreshResetView();

    boolean onListScrollChanged(boolean isBottom);

    boolean isListScrolling();

    boolean scrollToDefault();

    void onUpdateCacheSize(int size);

    void onListFilled(boolean filled);

    void onStartInitiateTask();

    boolean isSubscriptionStatusChanged();

    void resetSubscriptionStatus();

    void onRefreshShowToastAlter(String message, int duration);

    void onShowClickRefresh();
}
