/*
 * Uses the reply's author photo as the icon and builds the text from the reply's author and
 * content. When the comment has no childComment, it falls back to no icon and the comment's own
 * text.
 */
package com.module.base.message2.model;

import android.content.Context;

import com.module.base.models.NewsDetailComment;
import com.module.base.util.CircleCoreUtil;

/**
 * Someone replied to the user's comment: the comment carries the reply as its childComment.
 */
public class CommentReplyMessage extends CommentMessage {

    public CommentReplyMessage(NewsDetailComment comment, boolean read, long time) {
        super(comment, read, time);
    }

    @Override
    public String getIconUrl() {
        return comment.childComment != null ? comment.childComment.userPhoto : null;
    }

    @Override
    public CharSequence getContentText(Context context) {
        NewsDetailComment reply = comment.childComment;
        return reply == null ? comment.commContent
                : CircleCoreUtil.CircleCreate.buildReplyText(context, reply.userName, reply.commContent);
    }
}
