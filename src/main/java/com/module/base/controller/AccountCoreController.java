package com.module.base.controller;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;

/**
 * Opens a user's page ("/circle/account", the circle module's AccountActivity, with the extras
 * user_id, user_name and user_icon as AccountController.start gives them).
 */
public class AccountCoreController {

    /**
     * Opens the page of the user behind a list item: the author of a post, the owner of a circle.
     * Other items open nothing.
     */
    public static void openUserPage(CircleListItemModel item, Context context) {
        if (item == null) {
            return;
        }
        if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            openUserPage(context, post.getUserId(), post.getUserName(), post.getIcon());
        } else if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel) item.data;
            openUserPage(context, circle.getUserId(), circle.getUserName(), circle.getIcon());
        }
    }

    private static void openUserPage(Context context, String userId, String userName, String userIcon) {
        ARouter.getInstance().build("/circle/account")
                .withString("user_id", userId == null ? "" : userId)
                .withString("user_name", userName)
                .withString("user_icon", userIcon)
                .navigation(context);
    }
}
