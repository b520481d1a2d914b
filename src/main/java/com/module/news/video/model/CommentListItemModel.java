package com.module.news.video.model;

import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.models.NewsDetailComment;
import com.module.base.user.model.User;
import com.module.news.R;
import com.module.news.video.reply.VideoCommentReplyDialog;

/**
 * One row of the short-video comment list. type: 0 a comment, 1 a reply, 2 the toggle under
 * replies (data a ToggleData), 3 the marker before replies (data the parent comment id).
 */
public class CommentListItemModel {

    public int type;
    public Object data;

    public CommentListItemModel() {
    }

    public CommentListItemModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * The row of a comment the user is sending, shown before the server answers: its id is the
     * package's temporary id, its author the signed-in user. A reply (a parent comment id is set)
     * is a type 1 row, at level 1 when it answers the comment itself, 2 when it answers a reply.
     */
    public static CommentListItemModel fromSendPackage(VideoCommentReplyDialog.SendCommentPackage sendPackage) {
        NewsDetailComment comment = new NewsDetailComment();
        comment.commId = sendPackage.getTempId();
        comment.contentId = sendPackage.getContentId();
        comment.parentCommentId = sendPackage.getParentCommentId();
        comment.commContent = sendPackage.getContent();
        comment.commInsertTime = System.currentTimeMillis();
        comment.level = sendPackage.getType() == 2 ? 2 : 1;
        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            comment.userId = user.userId;
            comment.userName = user.userName;
            comment.userSimpleName = user.userName;
            comment.userPhoto = user.avatar;
        } else {
            comment.userName = BaseMainApplication.getInstance().getString(R.string.news_detail_nick_name);
            comment.userSimpleName = comment.userName;
        }
        boolean reply = comment.parentCommentId != null && comment.parentCommentId.length() > 0;
        return new CommentListItemModel(reply ? 1 : 0, comment);
    }
}
