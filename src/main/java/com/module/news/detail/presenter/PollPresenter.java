package com.module.news.detail.presenter;

import android.app.Activity;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.Poll;

import org.json.JSONObject;

/**
 * The poll of a detail page: loads it into the page's Poll (articleBallotStatistics) and sends the
 * user's vote (articlePoll), counting it locally at once.
 */
public class PollPresenter {

    private FlowNewsinfo newsInfo;
    private Poll poll;
    private IDataLoadProgressListener listener;

    public PollPresenter(Activity activity, FlowNewsinfo newsInfo, Poll poll, IDataLoadProgressListener listener) {
        this.newsInfo = newsInfo;
        this.poll = poll;
        this.listener = listener;
    }

    /** The page's poll is filled in place; a failed load leaves it without options. */
    public void loadPoll() {
        XZDataAgent.getArticlePoll(newsInfo.content_id, newsInfo.scenario, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                if (listener == null) {
                    return;
                }
                poll.parse((JSONObject) result.getData());
                listener.onPollLoaded(poll);
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                if (listener == null) {
                    return;
                }
                listener.onPollLoaded(poll);
            }
        });
    }

    /** Votes for option model; a poll already voted in takes no second vote. */
    public void vote(Poll.PollModel model) {
        if (poll.votedId != null) {
            return;
        }
        poll.votedId = model.abId;
        model.count++;
        XZDataAgent.postArticlePoll(newsInfo.content_id, newsInfo.scenario, model.abId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
            }
        });
    }

    public void release() {
        listener = null;
    }
}
