/*
 * Opens a user's home page by its route, with the user id, name and icon as extras.
 */
package com.module.base.router;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * A user's home page ("/circle/account", the circle module's AccountActivity).
 */
public class AccountRouter {

    public static void openUserHome(Context context, String userId, String userName, String userIcon) {
        // A null userId is sent as an empty string; userName and userIcon go through as given.
        ARouter.getInstance().build("/circle/account")
                .withString("user_id", userId == null ? "" : userId)
                .withString("user_name", userName)
                .withString("user_icon", userIcon)
                .navigation(context);
    }
}
