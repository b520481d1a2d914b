/*
 * Stands for all likes on a comment as one message, with no sender, so getIconUrl returns null.
 * Its text is the like string resource filled with the count, then the comment's text.
 */
package com.module.base.message2.model;

import android.content.Context;

import com.module.base.R;
import com.module.base.models.NewsDetailComment;

/**
 * Likes on one of the user's comments, counted together.
 */
public class CommentLikeMessage extends CommentMessage {

    /**
     * Changed in place by setLikeCount; getContentText reads it on every call.
     */
    private int likeCount;

    public CommentLikeMessage(NewsDetailComment comment, boolean read, int likeCount, long time) {
        super(comment, read, time);
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public CharSequence getContentText(Context context) {
        return context.getString(R.string.user_message_like_text, likeCount, comment.commContent);
    }
}
