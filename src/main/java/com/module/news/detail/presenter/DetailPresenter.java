/*
 * Runs one detail request for each loadDetail call. It sends the result to the listener, or to the
 * overdue listener when the reply carries code 404, and then calls onLoadFinished. Replies that
 * arrive after release, or after the activity has started finishing, are dropped.
 */
package com.module.news.detail.presenter;

import android.app.Activity;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.IDetailOverdue;

import org.json.JSONObject;

/**
 * Loads the detail (paragraphs, source, comment switch...) of one news item through
 * XZDataAgent.loadNewsDetail and hands the item, with newsDetailInfo filled, to the page. A
 * failed load hands null; an item the server no longer has (code 404) is reported as overdue.
 */
public class DetailPresenter {

    private Activity activity;
    private FlowNewsinfo newsInfo;
    private IDataLoadProgressListener listener;
    private IDetailOverdue overdueListener;

    public DetailPresenter(Activity activity, FlowNewsinfo newsInfo, IDataLoadProgressListener listener, IDetailOverdue overdueListener) {
        this.activity = activity;
        this.newsInfo = newsInfo;
        this.listener = listener;
        this.overdueListener = overdueListener;
    }

    public void loadDetail() {
        // With no item, no request is made and onLoadFinished is never called.
        if (newsInfo == null) {
            return;
        }
        XZDataAgent.loadNewsDetail(newsInfo.content_id, newsInfo.scenario, newsInfo.link_type, new OnDataLoadCallBack<NewsDetailInfo>() {
            @Override
            public void onSuccess(NewsDetailInfo data) {
                if (isReleased()) {
                    return;
                }
                // Stored even when data is null, and in that case the page receives null instead
                // of the item.
                newsInfo.newsDetailInfo = data;
                listener.onNewsLoaded(data != null ? newsInfo : null);
                listener.onLoadFinished();
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                if (isReleased()) {
                    return;
                }
                // The 404 is read from the reply body's "code" field, not from the callback's code
                // argument. Without an overdue listener, the page gets onNewsLoaded(null) instead.
                if (json != null && json.optInt("code") == 404 && overdueListener != null) {
                    overdueListener.onNewsOverdue();
                } else {
                    listener.onNewsLoaded(null);
                }
                listener.onLoadFinished();
            }
        });
    }

    /**
     * A null listener means release has run.
     */
    private boolean isReleased() {
        return listener == null || activity == null || activity.isFinishing();
    }

    /**
     * The request is not cancelled; its callback finds the listener null and returns.
     */
    public void release() {
        listener = null;
        overdueListener = null;
        activity = null;
    }
}
