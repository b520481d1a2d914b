package com.module.base.controller;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.module.base.share.ShareInfo;

/**
 * Opens the sign-in screen ("/news/third_login", the news module's ThirdLoginActivity). What the
 * caller wanted to do when it asked for the sign-in travels with it as the "play load" intent
 * (extra "key_data_play_load"), which comes back with the ACTION_AFTER_LOGIN event once the user
 * signed in (ThirdLoginManager.getPlayLoadIntent); parseLoginResult tells which wish it was.
 */
public class LoginController {

    private static final String KEY_PLAY_LOAD = "key_data_play_load";
    private static final String KEY_LOGIN_TYPE = "login_type";

    // What to do after the sign-in, read by parseLoginResult
    private static final int TYPE_OPEN_USER = 1;
    private static final int TYPE_JOIN_CIRCLE = 2;
    private static final int TYPE_ADD_FRIEND = 3;
    private static final int TYPE_SHARE_TO_CIRCLE = 4;
    private static final int TYPE_SHARE_TO_CHAT = 5;

    public static void startLogin(Context context) {
        ARouter.getInstance().build("/news/third_login").navigation(context);
    }

    /**
     * Signs in, then opens what type names (e.g. TYPE_OPEN_USER).
     */
    public static void startLogin(Context context, int type) {
        startLogin(context, playLoad(type));
    }

    /**
     * Signs in, then goes on sharing shareInfo (TYPE_SHARE_TO_CIRCLE or TYPE_SHARE_TO_CHAT).
     */
    public static void startLogin(Context context, int type, ShareInfo shareInfo) {
        Intent playLoad = playLoad(type);
        playLoad.putExtra("shareInfo", shareInfo);
        startLogin(context, playLoad);
    }

    /**
     * Signs in, then goes on joining the circle.
     */
    public static void startLogin(Context context, String circleId) {
        Intent playLoad = playLoad(TYPE_JOIN_CIRCLE);
        playLoad.putExtra("circle_id", circleId);
        startLogin(context, playLoad);
    }

    /**
     * Signs in, then goes on adding the user as a friend.
     */
    public static void startLogin(Context context, String userId, String userName, String userIcon) {
        Intent playLoad = playLoad(TYPE_ADD_FRIEND);
        playLoad.putExtra("user_id", userId);
        playLoad.putExtra("user_name", userName);
        playLoad.putExtra("user_icon", userIcon);
        startLogin(context, playLoad);
    }

    /**
     * Signs in, then opens the web page (as CommonWebViewController.openWebView would).
     */
    public static void startLogin(Context context, String url, String title, boolean hideTopBar, int from) {
        ARouter.getInstance().build("/news/third_login")
                .withString("url", url)
                .withString("title", title)
                .withBoolean("hideTopBar", hideTopBar)
                .withInt("extra_from", from)
                .navigation(context);
    }

    private static void startLogin(Context context, Intent playLoad) {
        ARouter.getInstance().build("/news/third_login")
                .withParcelable(KEY_PLAY_LOAD, playLoad)
                .navigation(context);
    }

    private static Intent playLoad(int type) {
        Intent intent = new Intent();
        intent.putExtra(KEY_LOGIN_TYPE, type);
        return intent;
    }

    /**
     * @return the TYPE_* wish the play load intent carries, -1 for none
     */
    public static int parseLoginResult(Intent playLoad) {
        return playLoad.getIntExtra(KEY_LOGIN_TYPE, -1);
    }

    /**
     * Opens the short video list: the video tab of the main screen at the channel scenario.
     */
    public static void openShortVideoList(Context context, String scenario) {
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 6)
                .withString("target_scenario", scenario)
                .navigation(context);
    }
}
