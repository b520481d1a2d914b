package com.module.circle.reply.controller;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.circle.post.bean.QueryChildCommentModel;

import org.json.JSONObject;

import java.util.List;

/**
 * Pages the replies under one comment (queryCursor is the next page, from 1; queryCount replies a
 * page) and reports loaded pages and sent or failed replies to its Listener.
 */
public class BaseReplySource {

    public interface Listener {
        /** A page of replies, or null with the error when the page failed. */
        void onChildCommentsLoaded(QueryChildCommentModel childCommentModel, String errorMsg);

        /** A reply was accepted; ifInner when it hangs under a comment (a reply, not a comment). */
        void onReplySent(String commContent, String commId, String userSimpleName, String userAddress, boolean ifInner);

        /** The last page has been loaded. */
        void onNoMoreReplies();

        /** A reply was not accepted (network or server error). */
        void onReplyFailed();
    }

    protected Listener listener;
    protected int queryCursor = 1;
    protected int queryCount = 20;

    public BaseReplySource(Listener listener) {
        this.listener = listener;
    }

    /**
     * Answers a reply page: the page goes to the listener, the cursor moves on, and a short page
     * also reports that there are no more.
     */
    protected IRequestCallback createChildCommentCallback() {
        return new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                List<NewsDetailComment> comments = NewsDetailCommentTools.parseCommentList(json);
                return new QueryChildCommentModel(json == null ? 0 : json.optInt("totalCnt"), comments);
            }

            @Override
            public void onSuccess(Result result) {
                QueryChildCommentModel model = (QueryChildCommentModel) result.getData();
                int size = model == null || model.getCommentList() == null ? 0 : model.getCommentList().size();
                queryCursor++;
                if (listener != null) {
                    listener.onChildCommentsLoaded(model, null);
                    if (size < queryCount) {
                        listener.onNoMoreReplies();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (listener != null) {
                    listener.onChildCommentsLoaded(null, errorMsg);
                }
            }
        };
    }

    /**
     * Answers a sent reply with the comment the server stored for content.
     */
    protected IRequestCallback createReplyCallback(final String content) {
        return new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json == null ? null : NewsDetailCommentTools.parseComment(json.optJSONObject("data"));
            }

            @Override
            public void onSuccess(Result result) {
                NewsDetailComment reply = (NewsDetailComment) result.getData();
                if (listener != null && reply != null) {
                    listener.onReplySent(content, reply.commId, reply.userSimpleName, reply.userAddress,
                            !TextUtils.isEmpty(reply.parentCommentId));
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (listener != null) {
                    listener.onReplyFailed();
                }
            }
        };
    }
}
