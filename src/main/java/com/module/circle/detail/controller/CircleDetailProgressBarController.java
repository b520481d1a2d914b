/*
 * Drives a progress bar from post upload events and forwards post results to a Listener. The
 * constructor registers the controller with the PostUtil singleton. release must be called to
 * unregister it and drop the listener, or events keep arriving. Progress from concurrent posts is
 * locked to one post id at a time through pendingPostId. onPostFinished clears that id so the next
 * post can take over the bar.
 */
package com.module.circle.detail.controller;

import android.widget.ProgressBar;

import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.home.controller.CircleProgressBarController;
import com.module.circle.util.PostUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailProgressBarController extends CircleProgressBarController implements PostUtil.OnPostResultListener {
    private Listener listener;
    /**
     * Id of the post now driving the bar; null means the next post that reports progress claims
     * it.
     */
    private String pendingPostId = null;

    public interface Listener {
        void onPostFailed(String str);

        /**
         * Gets the local post id first and the id from the server result second.
         */
        void onPostSucceed(String str, String str2);

        void onPostsAdded(List<CirPostModel> list);
    }

    public CircleDetailProgressBarController(ProgressBar mProgressBar, Listener listener) {
        super(mProgressBar);
        this.listener = listener;
        PostUtil.getInstance().addListener(this);
    }

    @Override
    public void release() {
        PostUtil.getInstance().removeListener(this);
        if (this.listener != null) {
            this.listener = null;
        }
        super.release();
    }

    @Override
    public void onPostListLoaded(ArrayList<CirPostModel> posts) {
        // Null or empty lists are not forwarded, so onPostsAdded always sees at least one post
        // here.
        if (this.listener != null && posts != null && posts.size() > 0) {
            this.listener.onPostsAdded(posts);
        }
    }

    @Override
    public void onPostCreated(CirPostModel post) {
        if (this.listener != null) {
            // A single new post is wrapped in a one-element list so the listener handles it like a
            // loaded batch.
            ArrayList<CirPostModel> list = new ArrayList<>(1);
            list.add(post);
            this.listener.onPostsAdded(list);
        }
    }

    @Override
    public void onPostProgress(String postId, int progress) {
        // Only the first post that reports progress drives the bar
        String str = this.pendingPostId;
        if (str == null) {
            this.pendingPostId = postId;
        } else if (!str.equalsIgnoreCase(postId)) {
            return;
        }
        setProgress(progress);
    }

    @Override
    public void onPostFinished(final String postId, boolean success, PostUtil.PostResult result) {
        // On failure the bar is hidden at once and, if the bar view still exists, the post cache
        // is refreshed 300 ms later through that view.
        if (!success) {
            hideProgress();
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CircleDetailProgressBarController.refreshPostCache();
                    }
                }, 300L);
            }
        }
        String str = this.pendingPostId;
        // The lock is released only for the post that holds it, so a different post finishing does
        // not free the bar.
        if (str != null && str.equalsIgnoreCase(postId)) {
            this.pendingPostId = null;
        }
        CirPostModel post = CircleUtil.getCachedPost(postId);
        // Server values are copied into the cached post only when both the cached post and the
        // result exist.
        if (!(post == null || result == null)) {
            post.setPostTime(result.postTime);
            post.setCpack(result.cpack);
            post.setShareUrl(result.shareUrl);
        }
        if (this.listener != null) {
            // A success that carries no result is reported as a failure.
            if (!success || result == null) {
                this.listener.onPostFailed(postId);
            } else {
                this.listener.onPostSucceed(postId, result.postId);
            }
        }
    }

    private static void refreshPostCache() {
        CircleUtil.refreshPostCache(BaseMainApplication.getContext());
    }
}
