package com.module.base.circle.util;

import android.text.TextUtils;

import com.module.base.application.AccountManager;
import com.module.base.common.CommonUtil;
import com.module.base.router.CommonRouter;
import com.module.base.user.model.User;

/**
 * The signed-in user as the circle, chat and task-centre screens need it: id, name, head picture,
 * and the task centre's pages.
 */
public class CircleUserUtil {

    /**
     * Base address of the task centre's (points) web pages.
     */
    private static final String INTEGRATION_BASE_URL = "https://point.newsapp.example/";

    private static User user() {
        return AccountManager.getInstance().getUser();
    }

    public static boolean isLoggedIn() {
        return user() != null;
    }

    /**
     * @return the signed-in user's id, or "" when nobody is signed in
     */
    public static String getUserId() {
        User user = user();
        return user == null || user.userId == null ? "" : user.userId;
    }

    /**
     * @return the signed-in user's nickname, or "" when nobody is signed in
     */
    public static String getUserName() {
        User user = user();
        return user == null || user.userName == null ? "" : user.userName;
    }

    /**
     * @return the signed-in user's head picture URL, or "" when nobody is signed in
     */
    public static String getUserIcon() {
        User user = user();
        return user == null || user.avatar == null ? "" : user.avatar;
    }

    /**
     * @return the signed-in user's sex, 0 when nobody is signed in
     */
    public static int getGender() {
        User user = user();
        return user == null ? 0 : user.sex;
    }

    /**
     * True when userId is somebody else than the signed-in user (anybody, when nobody is signed in).
     */
    public static boolean isOtherUser(String userId) {
        return !isLoggedIn() || !TextUtils.equals(getUserId(), userId);
    }

    /**
     * The circle features are part of this app when its circle tab is on.
     */
    public static boolean isCircleApp() {
        return CommonUtil.isCircleEnabled();
    }

    /**
     * The task centre can be used when its module's service is in the app.
     */
    public static boolean isIntegrationAvailable() {
        return CommonRouter.getService("/integration/IntegrationService") != null;
    }

    public static String getBaseUrl() {
        return INTEGRATION_BASE_URL;
    }

    /**
     * The task centre's main page as the user's wallet names it, else the base page.
     */
    public static String getIntegrationUrl() {
        com.alnedex.datasdk.model.WallInfo wallInfo = AccountManager.getInstance().getWallInfo();
        if (wallInfo != null && !TextUtils.isEmpty(wallInfo.urlMain)) {
            return wallInfo.urlMain;
        }
        return getBaseUrl();
    }

    /**
     * The page to enter an invitation code.
     */
    public static String getInviteUrl() {
        return getBaseUrl() + "inviteCode";
    }
}
