package com.module.base.application;

import android.content.Context;
import android.content.Intent;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.router.CommonRouter;

/**
 * The user's settings from the settings screen: news push, comment notifications, the ongoing
 * quick-read notification and the article font size, kept in shared preferences.
 */
public class SettingManager {
    private static final String KEY_PUSH_MESSAGE = "setting_push_message";
    private static final String KEY_PUSH_COMMENT = "setting_push_comment";
    private static final String KEY_PUSH_ONGOING = "setting_push_ongoing";
    private static final String KEY_QUICK_READ_TIP_SHOWN = "setting_quick_read_tip_shown";
    private static final String KEY_FONT_SIZE_INDEX = "setting_font_size_index";

    /**
     * Index of the normal size in news_detail_news_size.
     */
    private static final int DEFAULT_FONT_SIZE_INDEX = 1;

    /**
     * News push (and the offline push fetched at start-up). On by default.
     */
    public static boolean isPushMessageEnabled(Context context) {
        return SharedPreferenceStorage.getBoolean(context, KEY_PUSH_MESSAGE, true);
    }

    public static void setPushMessageEnabled(Context context, boolean enabled) {
        SharedPreferenceStorage.putBoolean(context, KEY_PUSH_MESSAGE, enabled);
    }

    /**
     * Notifications of replies, likes and circle activity. On by default.
     */
    public static boolean isPushCommentEnabled(Context context) {
        return SharedPreferenceStorage.getBoolean(context, KEY_PUSH_COMMENT, true);
    }

    public static void setPushCommentEnabled(Context context, boolean enabled) {
        SharedPreferenceStorage.putBoolean(context, KEY_PUSH_COMMENT, enabled);
    }

    /**
     * The ongoing quick-read notification. Off until the user turns it on.
     */
    public static boolean isPushOngoingEnabled(Context context) {
        return SharedPreferenceStorage.getBoolean(context, KEY_PUSH_ONGOING, false);
    }

    public static void setPushOngoingEnabled(Context context, boolean enabled) {
        SharedPreferenceStorage.putBoolean(context, KEY_PUSH_ONGOING, enabled);
    }

    /**
     * Starts the keep-alive service ("/news/service_keep_alive") that shows the ongoing
     * notification.
     */
    public static void startOngoingPush(Context context) {
        Class<?> service = CommonRouter.getActivityClass("/news/service_keep_alive");
        if (service != null) {
            context.startService(new Intent(context, service));
        }
    }

    /**
     * The quick-read tip is offered until it has been shown once.
     */
    public static boolean isQuickReadTipNeeded(Context context) {
        return !SharedPreferenceStorage.getBoolean(context, KEY_QUICK_READ_TIP_SHOWN, false);
    }

    public static void markQuickReadTipShown(Context context) {
        SharedPreferenceStorage.putBoolean(context, KEY_QUICK_READ_TIP_SHOWN, true);
    }

    /**
     * Index into news_detail_news_size of the article font size.
     */
    public static int getFontSizeIndex(Context context) {
        return SharedPreferenceStorage.getInt(context, KEY_FONT_SIZE_INDEX, DEFAULT_FONT_SIZE_INDEX);
    }

    public static void setFontSizeIndex(Context context, int index) {
        SharedPreferenceStorage.putInt(context, KEY_FONT_SIZE_INDEX, index);
    }
}
