package com.module.base.message2.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A like on one of the user's comments, as pushed (cmd 502) and as stored in comment_like_new:
 * the article, the liked comment (and its parent when it is a reply), when, how many likes so far
 * and whether the user has seen them ("yes" / "no").
 */
public class CommentLike {

    private String contentId;
    private String parentCommentId;
    private String commentId;
    private String commentContent;
    private long likeTime;
    private int likesCount;
    private String readStatus;
    private String userName;

    public CommentLike() {
    }

    public CommentLike(String contentId, String parentCommentId, String commentId, String commentContent,
                       long likeTime, int likesCount, String readStatus) {
        this.contentId = contentId;
        this.parentCommentId = parentCommentId;
        this.commentId = commentId;
        this.commentContent = commentContent;
        this.likeTime = likeTime;
        this.likesCount = likesCount;
        this.readStatus = readStatus;
    }

    /**
     * The push's data object; keys as the stored columns. Null for no object.
     */
    public static CommentLike parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        CommentLike like = new CommentLike();
        like.contentId = json.optString("content_id");
        like.parentCommentId = json.optString("parent_comment_id");
        like.commentId = json.optString("comment_id");
        like.commentContent = json.optString("comment_content");
        like.likeTime = json.optLong("like_time", System.currentTimeMillis());
        like.userName = json.optString("user_name");
        like.likesCount = 1;
        like.readStatus = "no";
        return like;
    }

    /**
     * A like is kept only when it names the comment.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(commentId);
    }

    public boolean isRead() {
        return "yes".equals(readStatus);
    }

    public String getContentId() {
        return contentId;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public int getLikeCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getUserName() {
        return userName;
    }
}
