package com.module.base.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.core.event.NotificationMgr;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;
import com.module.base.router.CommonRouter;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The user's interaction messages (replies, likes) as the screens see them: the unread count that
 * the push handler keeps (MessageHelper counts each one under "MESSAGE_COUNT"), the launcher
 * badge, and one notification id per sender and kind.
 */
public class MessageController {

    private static final String KEY_MESSAGE_COUNT = "MESSAGE_COUNT";

    public static int getUnreadCount(Context context) {
        return SharedPreferenceStorage.getInt(context, KEY_MESSAGE_COUNT);
    }

    /**
     * The messages were read: the count and the launcher badge go.
     */
    public static void clearUnreadMessages(Context context) {
        SharedPreferenceStorage.remove(context, KEY_MESSAGE_COUNT);
        ShortcutBadger.applyCount(context, 0);
    }

    /**
     * Puts the unread count on the launcher badge and has the screens redraw their red points.
     */
    public static void refreshUnreadCount(Context context) {
        ShortcutBadger.applyCount(context, getUnreadCount(context));
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserRequest", false);
        NotificationMgr.notify("UPDATE_MESSAGE", bundle);
    }

    /**
     * One notification per kind of push (its command code) and sender, so a newer one replaces it.
     */
    public static int getNotificationId(int code, String id) {
        return (code + "_" + id).hashCode();
    }

    /**
     * "Ann liked your comment", or with more likes "Ann and 2 others liked your comment".
     */
    public static CharSequence buildLikeText(Context context, int likeCount, String userName) {
        if (likeCount <= 1) {
            return context.getString(R.string.message_like_one, userName);
        }
        return context.getString(R.string.message_like_more, userName, likeCount - 1);
    }

    public static void openNewFriendPage(Activity activity) {
        activity.startActivity(new Intent(activity, CommonRouter.getActivityClass("/im/new_friend")));
    }
}
