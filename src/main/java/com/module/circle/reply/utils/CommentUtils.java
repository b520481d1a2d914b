/*
 * Builds a local comment for the signed-in user from the typed text. It is stamped with the
 * current time in milliseconds and given the user's icon, and the same name goes in both userName
 * and userSimpleName. When AccountManager has no user, userId is an empty string.
 */
package com.module.circle.reply.utils;

import android.content.Context;

import com.module.base.application.AccountManager;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.models.NewsDetailComment;
import com.module.base.user.model.User;

public class CommentUtils {
    public static NewsDetailComment createComment(Context context, String comment) {
        NewsDetailComment newComment = new NewsDetailComment();
        newComment.commContent = comment;
        newComment.commInsertTime = System.currentTimeMillis();
        newComment.userPhoto = CircleUserUtil.getUserIcon();
        newComment.userName = newComment.userSimpleName = CircleUserUtil.getUserName();

        User user = AccountManager.getInstance().getUser();
        if (user != null) newComment.userId = user.userId;
        else newComment.userId = "";

        return newComment;
    }
}
