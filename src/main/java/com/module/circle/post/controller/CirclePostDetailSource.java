package com.module.circle.post.controller;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.model.CirPostModel;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The data of one post's detail page: the post itself, its hot comments (the first request) and
 * its comments page by page (the next requests).
 */
public class CirclePostDetailSource {

    public interface OnPostInfoLoadedCallback {
        void onLoaded(CirPostModel postModel);

        void onFailed(String errorMsg);
    }

    public interface OnCommentLoadedCallback {
        void onLoaded(int total, boolean isLastPage, List<NewsDetailComment> comments);

        void onFailed(String errorMsg);
    }

    /** Comments of a post are filed under this content type. */
    private static final String CONTENT_TYPE = "131072";
    private static final int PAGE_SIZE = 20;

    private final String scenario;
    private final String postId;
    /** The next comment page to ask for, from 1. */
    private int nextPage = 1;

    public CirclePostDetailSource(String scenario, String postId) {
        this.scenario = scenario;
        this.postId = postId;
    }

    /**
     * The post by id; a reply without a post (deleted) fails with "Parse failed".
     */
    public void loadPostInfo(final OnPostInfoLoadedCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        CommonParams.putParam(params, "postId", postId, true);
        CommonParams.putParam(params, "scenario", scenario, false);
        XZDataAgent.post(HttpUrlConstants.getInstance().getPostByIdUrl, params, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                return data == null ? null : CirPostModel.parse(data, json.optLong("server_time", System.currentTimeMillis()));
            }

            @Override
            public void onSuccess(Result result) {
                if (result.getData() instanceof CirPostModel) {
                    callback.onLoaded((CirPostModel) result.getData());
                } else {
                    callback.onFailed("Parse failed");
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                callback.onFailed(errorMsg);
            }
        });
    }

    /**
     * The post's hot comments; total is their number and they are always one (last) page.
     */
    public void loadFirstComments(final OnCommentLoadedCallback callback) {
        XZDataAgent.getHotComments(postId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return NewsDetailCommentTools.parseCommentList(json);
            }

            @Override
            public void onSuccess(Result result) {
                List<NewsDetailComment> comments = (List<NewsDetailComment>) result.getData();
                callback.onLoaded(comments == null ? 0 : comments.size(), true, comments);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                callback.onFailed(errorMsg);
            }
        });
    }

    /**
     * The next page of the post's comments; total is the server's count of all comments. The page
     * number only moves on when a page arrives, so a failed page is asked again.
     */
    public void loadNextComments(final OnCommentLoadedCallback callback) {
        final int page = nextPage;
        XZDataAgent.getArticleCommentsWithScenario(postId, CONTENT_TYPE, scenario, page, PAGE_SIZE, new IRequestCallback() {
            private int total;

            @Override
            public Object parseResponse(JSONObject json) {
                total = json == null ? 0 : json.optInt("totalCnt");
                return NewsDetailCommentTools.parseCommentList(json);
            }

            @Override
            public void onSuccess(Result result) {
                List<NewsDetailComment> comments = (List<NewsDetailComment>) result.getData();
                int size = comments == null ? 0 : comments.size();
                nextPage = page + 1;
                boolean isLastPage = size < PAGE_SIZE || page * PAGE_SIZE >= total;
                callback.onLoaded(total, isLastPage, comments);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                callback.onFailed(errorMsg);
            }
        });
    }
}
