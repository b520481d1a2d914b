/*
 * Connects the post detail footer bar to the comment reply dialog and the circle comment service.
 * Footer clicks arrive through the bar callback: a comment click opens the reply dialog or the
 * login screen, a praise click toggles the like on the post last passed to updateLike, and the
 * other clicks are handed to the Listener. Text typed in a cancelled dialog is kept as a draft and
 * refilled on the next open, unless a submission is still in flight. A confirmed reply becomes a
 * comment object that the listener receives twice: once before the request is dispatched, and
 * again after success, carrying the id the server returned.
 */
package com.module.circle.post.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.ServiceDispatcher;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.LoginController;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.NewsDetailComment;
import com.module.circle.post.ui.CirclePostDetailFooterBar;
import com.module.circle.reply.utils.CommentUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CirclePostDetailFooterController implements CommentReplyDialog.Builder.OnReplyListener, CirclePostDetailFooterBar.OnClickCallBack {
    public interface Listener {
        void onFooterClicked(View view);

        void onCommentButtonClicked();

        void onCommentSubmitting(NewsDetailComment comment);

        void onCommentSubmitted(NewsDetailComment comment);

        void onReplyCancelled();
    }

    /**
     * Held weakly so the controller does not keep a finished activity alive; getActivity returns
     * null once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private String circleId;
    private String postId;
    private String contentId;
    private CirclePostDetailFooterBar footerBar;
    private Listener listener;
    private CirPostModel post;

    /**
     * Text from the last cancelled dialog; cleared as soon as a reply is confirmed.
     */
    private String draftText = null;
    /**
     * True from a confirmed reply until its request succeeds or fails; while set, a newly opened
     * dialog starts empty instead of showing the draft.
     */
    private boolean submitting = false;

    private CommentReplyDialog.Builder replyBuilder;
    private CommentReplyDialog replyDialog = null;

    public CirclePostDetailFooterController(Activity activity, String circleId, String postId, String contentId, CirclePostDetailFooterBar footerBar) {
        this.activityRef = new WeakReference<>(activity);
        this.circleId = circleId;
        this.postId = postId;
        this.contentId = contentId;
        this.footerBar = footerBar;

        // Registering here routes the bar's clicks to the OnClickCallBack methods below.
        this.footerBar.setListener(this);
    }

    public void showReplyDialog(Activity activity) {
        if (null == activity) return;

        // Each call makes a new builder and dialog, replacing the fields that hideReplyInput,
        // dismissDialog and the cancel handler act on.
        replyBuilder = new CommentReplyDialog.Builder(activity, this);
        replyDialog = replyBuilder.create(submitting ? "" : draftText);
        if (null != replyDialog) {
            replyDialog.setOnCancelListener((dialog) -> onReplyDialogCancelled(dialog));
            replyDialog.show();
            replyBuilder.showSoftInput();
        }
    }

    private void onReplyDialogCancelled(DialogInterface dialog) {
        // Reading the input before hiding the keyboard keeps what was typed, so the next
        // showReplyDialog restores it.
        draftText = replyBuilder.getInputText(replyDialog);
        replyBuilder.hideSoftInput();
    }

    public void hideReplyInput() {
        if (null != replyBuilder) {
            replyBuilder.hideSoftInput();
        }
    }

    public void dismissDialog() {
        if (null != replyDialog) {
            replyDialog.dismiss();
        }
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    ///// CommentReplyDialog.Builder.OnReplyListener ////////////////////////////////////////////////////////////////////

    @Override
    public void onSure(String replyText) {
        draftText = null;

        submitting = true;

        // The comment is built locally so the listener can show it before the server answers; the
        // same object later receives its commId in onSuccess.
        final NewsDetailComment comment = CommentUtils.createComment(getActivity(), replyText);
        comment.contentId = contentId;
        // The same content type value is set on the comment and passed to the request below, so
        // the two stay consistent.
        comment.contentType = String.valueOf(131072);
        if (null != listener) {
            listener.onCommentSubmitting(comment);
        }
        // The ids and reply text go to the data agent by route and method name; parseResponse
        // narrows the reply to its data object, which onSuccess then reads.
        ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "commitCircleComment", circleId, postId, contentId, 131072, replyText, null, null, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return (null == jsonObject) ? null : jsonObject.optJSONObject("data");
            }

            @Override
            public void onSuccess(Result result) {
                // Cleared on success and on failure alike, so the next dialog stops being forced
                // empty.
                submitting = false;
                // The id is copied only when the data is a JSON object; otherwise the listener
                // still gets the comment, without an id.
                if (result.getData() instanceof JSONObject) {
                    JSONObject data = (JSONObject) result.getData();
                    comment.commId = data.optString("commId");
                }
                if (null != listener) {
                    listener.onCommentSubmitted(comment);
                }
            }

            @Override
            public void onFailure(int i, JSONObject jsonObject, String s) {
                submitting = false;
            }
        });
    }

    ///// CirclePostDetailFooterBar.OnClickCallBack ///////////////////////////////////////////////////////////////////

    @Override
    public void onCommentClick() {
        // Nothing happens once the activity is gone; a logged-out user is sent to login instead of
        // the dialog.
        if (null != activityRef.get()) {
            if (!CircleUserUtil.isLoggedIn()) LoginController.startLogin(activityRef.get());
            else showReplyDialog(getActivity());
        }
    }

    @Override
    public void onCommentCountClick() {
        if (null != listener) {
            listener.onReplyCancelled();
        }
    }

    @Override
    public void onShareClick(View view) {
        if (null != listener) {
            listener.onCommentButtonClicked();
        }
    }

    @Override
    public void onPraiseClick(View view) {
        // Likes or unlikes the post shown; a logged-out user goes to login.
        Activity activity = getActivity();
        // Praise clicks are ignored until updateLike has supplied a post.
        if (null == activity || null == post) return;
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.startLogin(activity);
        } else {
            CirclePostItemClickHandler.toggleLike(view, post, circleId);
        }
    }

    public void onFooterClick(View view) {
        if (null != listener) {
            listener.onFooterClicked(view);
        }
    }

    /**
     * Stores the post for later praise clicks and syncs the bar's like state; a null post is
     * stored too, which makes later praise clicks do nothing.
     */
    public void updateLike(CirPostModel post) {
        this.post = post;
        if (null != post && null != footerBar) {
            footerBar.setLike(post.isLike());
        }
    }
}
