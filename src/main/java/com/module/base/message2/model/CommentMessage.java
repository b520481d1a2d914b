package com.module.base.message2.model;

import android.content.Context;

import com.module.base.models.NewsDetailComment;

/**
 * A message about one of the user's comments (item_type 201): a reply to it or likes on it.
 */
public abstract class CommentMessage extends BaseMessageObj {

    protected final NewsDetailComment comment;

    protected CommentMessage(NewsDetailComment comment, boolean read, long time) {
        this.item_type = 201;
        this.comment = comment;
        this.readStatus = read ? 1 : 0;
        this.messageTime = time;
    }

    public NewsDetailComment getComment() {
        return comment;
    }

    public boolean isRead() {
        return readStatus != 0;
    }

    public void markRead() {
        readStatus = 1;
    }

    /**
     * The picture shown beside the message, or null.
     */
    public abstract String getIconUrl();

    /**
     * The message text.
     */
    public abstract CharSequence getContentText(Context context);
}
