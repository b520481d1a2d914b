package com.module.news.video.model;

import android.view.View;

import com.module.news.video.reply.VideoCommentReplyDialog;

/**
 * What the short-video comment list hands on: a "more replies" toggle tapped, a like tapped,
 * a comment or reply to send.
 */
public interface OnCommentClickListener {

    /** The toggle under the replies of comment id was tapped. */
    void onToggleClick(String id, View view);

    /** The like of comment id was tapped; isUserLike is the state asked for. */
    void onPraiseClick(String id, boolean isUserLike);

    /** A reply to a row was asked for, or a comment is to be sent. */
    void onReply(VideoCommentReplyDialog.SendCommentPackage sendPackage);
}
