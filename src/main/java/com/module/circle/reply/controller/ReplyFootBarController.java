package com.module.circle.reply.controller;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.LoginController;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.NewsDetailComment;

/**
 * The reply page's bottom bar: a tap opens the reply box for the page's comment; the list opens it
 * for another reply through showReplyDialog. A sent text goes to the listener and closes the box.
 */
public class ReplyFootBarController implements CommentReplyDialog.Builder.OnReplyListenerNewVersion {
    private final Context context;
    private final NewsDetailComment comment;
    private final CommentReplyDialog.Builder.OnReplyListenerNewVersion listener;
    private CommentReplyDialog.Builder builder;
    private CommentReplyDialog dialog;

    public ReplyFootBarController(Context context, View bottomView, NewsDetailComment comment,
                                  CommentReplyDialog.Builder.OnReplyListenerNewVersion listener) {
        this.context = context;
        this.comment = comment;
        this.listener = listener;
        if (bottomView != null) {
            bottomView.setOnClickListener(v -> showReplyDialog(v.getContext(), this.comment, true));
        }
    }

    /**
     * Opens the reply box for target; isTopLevel when target is the page's own comment. A user
     * who is not signed in goes to sign-in instead.
     */
    public void showReplyDialog(Context context, NewsDetailComment target, boolean isTopLevel) {
        Activity activity = findActivity(context != null ? context : this.context);
        if (activity == null) {
            return;
        }
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.startLogin(activity);
            return;
        }
        builder = new CommentReplyDialog.Builder(activity, this);
        dialog = builder.create(target, "", isTopLevel);
        if (dialog != null) {
            dialog.show();
            builder.showSoftInput();
        }
    }

    @Override
    public void onReply(String reply, boolean isTopLevel) {
        if (builder != null) {
            builder.hideSoftInput();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (listener != null) {
            listener.onReply(reply, isTopLevel);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
