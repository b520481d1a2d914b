/*
 * Keeps per-day task progress in one shared-preferences file named integration_global. Each mark
 * method stores 1 under a prefix plus the item id, and each matching check only asks whether that
 * key exists, so a single mark cannot be undone on its own. updateSessionTimestamp wipes the whole
 * file when the day has changed, removing all marks and the cached task list. That daily reset
 * happens only when updateSessionTimestamp is called.
 */
package com.module.integration.util;

import android.content.Context;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;

public class StorageUtil {
    private static final String TYPE = "integration_global";
    private static final String LAST_SESSION_TIMESTAMP = "last_session_timestamp";
    private static final String READ_NEWS = "read_news_";
    private static final String READ_VIDEO = "read_video_";
    private static final String COMMENTED_NEWS = "comment_news_";
    private static final String SHARED_FB = "share_fb_";
    private static final String READ_PUSH = "read_push_";
    private static final String TASK_LIST = "task_list";

    public static void updateSessionTimestamp(Context context) {
        // Example: a stored stamp from yesterday compared with now fails areSameDay, so the file
        // is cleared; a stamp from earlier today keeps everything.
        long lastTimestamp = SharedPreferenceHelp.getLongFromSharedPreference(context, TYPE, LAST_SESSION_TIMESTAMP);
        boolean isSameDay = DatesUtils.areSameDay(lastTimestamp, System.currentTimeMillis());
        if (!isSameDay) {
            // Clearing also removes the timestamp, which is why it is written again right after.
            SharedPreferenceHelp.clearValueToSharedPreference(context, TYPE);
        }
        SharedPreferenceHelp.saveLongToSharedPreferenceApply(context, TYPE, LAST_SESSION_TIMESTAMP, System.currentTimeMillis());
    }

    public static void markNewsRead(Context context, String newsId) {
        // Key example: newsId "123" gives "read_news_123"; marking the same id twice just rewrites
        // that key.
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(context, TYPE, READ_NEWS + newsId, 1);
    }

    public static boolean isNewsRead(Context context, String newsId) {
        return SharedPreferenceHelp.containsValue(context, TYPE, READ_NEWS + newsId);
    }

    public static void markVideoRead(Context context, String videoId) {
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(context, TYPE, READ_VIDEO + videoId, 1);
    }

    public static boolean isVideoRead(Context context, String videoId) {
        return SharedPreferenceHelp.containsValue(context, TYPE, READ_VIDEO + videoId);
    }

    public static void markNewsCommented(Context context, String newsId) {
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(context, TYPE, COMMENTED_NEWS + newsId, 1);
    }

    public static boolean isNewsCommented(Context context, String newsId) {
        return SharedPreferenceHelp.containsValue(context, TYPE, COMMENTED_NEWS + newsId);
    }

    public static void markFbShared(Context context, String newsId) {
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(context, TYPE, SHARED_FB + newsId, 1);
    }

    public static boolean isFbShared(Context context, String newsId) {
        return SharedPreferenceHelp.containsValue(context, TYPE, SHARED_FB + newsId);
    }

    public static void markPushRead(Context context, String id) {
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(context, TYPE, READ_PUSH + id, 1);
    }

    public static boolean isPushRead(Context context, String id) {
        return SharedPreferenceHelp.containsValue(context, TYPE, READ_PUSH + id);
    }

    public static void saveTaskList(Context context, String list) {
        // The task list lives in the same file, so the daily clear removes it as well.
        SharedPreferenceHelp.saveStringToSharedPreference(context, TYPE, TASK_LIST, list);
    }

    public static String getTaskList(Context context) {
        return SharedPreferenceHelp.getStringFromSharedPreference(context, TYPE, TASK_LIST);
    }
}
