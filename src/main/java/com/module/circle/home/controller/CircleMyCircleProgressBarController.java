package com.module.circle.home.controller;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.alnedex.core.event.EventEye;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.application.BaseMainApplication;
import com.module.circle.util.PostUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed-circles page's progress bar: passes the shared PostUtil's post upload events to the
 * bar and the listener, as CircleDetailProgressBarController does for a circle's page, and also
 * tells the listener when the user created a circle ("CIRCLE_CREATE_SUCCESS"). It registers in the
 * constructor, so release must be called to unregister it.
 */
public class CircleMyCircleProgressBarController extends CircleProgressBarController
        implements PostUtil.OnPostResultListener, EventEye.IObserver {

    private static final String TAG = "CircleMyCircleProgressBarController";

    public interface Listener {
        void onCircleListLoaded(List<CirCircleModel> circles);

        void onPostsAdded(List<CirPostModel> posts);

        /**
         * @param tag    the local id the post had while it was sent
         * @param postId the id the server gave it
         */
        void onPostCreated(String tag, String postId);

        void onPostCreateFailed(String tag);

        void onCircleCreated(String tag, String circleId);

        void onCircleCreateFailed(String tag);
    }

    private Listener listener;
    private String pendingPostId;

    public CircleMyCircleProgressBarController(ProgressBar progressBar, Listener listener) {
        super(progressBar);
        this.listener = listener;
        PostUtil.getInstance().addListener(this);
        EventEye.registerObserver("CIRCLE_CREATE_SUCCESS", TAG, this);
    }

    @Override
    public void release() {
        PostUtil.getInstance().removeListener(this);
        EventEye.unRegisterObserver("CIRCLE_CREATE_SUCCESS", TAG, this);
        listener = null;
        super.release();
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, Bundle params) {
        if ("CIRCLE_CREATE_SUCCESS".equals(action) && listener != null) {
            String circleId = params == null ? null : params.getString("CIRCLE_ID");
            listener.onCircleCreated(action, circleId);
        }
    }

    @Override
    public void onPostListLoaded(ArrayList<CirPostModel> posts) {
        if (listener != null && posts != null && posts.size() > 0) {
            listener.onPostsAdded(posts);
        }
    }

    @Override
    public void onPostCreated(CirPostModel post) {
        if (listener != null) {
            ArrayList<CirPostModel> list = new ArrayList<>(1);
            list.add(post);
            listener.onPostsAdded(list);
        }
    }

    @Override
    public void onPostProgress(String postId, int progress) {
        // Only the first post that reports progress drives the bar.
        if (pendingPostId == null) {
            pendingPostId = postId;
        } else if (!pendingPostId.equalsIgnoreCase(postId)) {
            return;
        }
        setProgress(progress);
    }

    @Override
    public void onPostFinished(String postId, boolean success, PostUtil.PostResult result) {
        if (!success) {
            hideProgress();
            CircleUtil.refreshPostCache(BaseMainApplication.getContext());
        }
        if (pendingPostId != null && pendingPostId.equalsIgnoreCase(postId)) {
            pendingPostId = null;
        }
        CirPostModel post = CircleUtil.getCachedPost(postId);
        if (post != null && result != null) {
            post.setPostTime(result.postTime);
            post.setCpack(result.cpack);
            post.setShareUrl(result.shareUrl);
        }
        if (listener != null) {
            if (!success || result == null) {
                listener.onPostCreateFailed(postId);
            } else {
                listener.onPostCreated(postId, result.postId);
            }
        }
    }
}
