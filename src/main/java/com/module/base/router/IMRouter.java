package com.module.base.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.module.base.message.data.IMDataSourceCache;

import com.module.base.controller.CircleCoreController;
import com.module.base.message.data.IMSessionModel;

/**
 * Opens chats on the chat screen ("/circle/chat_detail"): a private chat with a user, or the chat
 * of a session (group or circle). The chat screen reads chatId, chatType, chatName,
 * scenario (a String) and isRoleEnable (as CircleChatFragment's arguments).
 * Written with the members the notification click uses; the IM module owns it.
 */
public class IMRouter {

    public static void startChat(Context context, String userId, String userName, String userIcon) {
        Intent intent = new Intent(context, CommonRouter.getActivityClass("/circle/chat_detail"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CircleCoreController.setupChatIntent(context, intent, userId, userName, userIcon);
        context.startActivity(intent);
    }

    public static void startChat(Context context, IMSessionModel session) {
        Intent intent = new Intent(context, CommonRouter.getActivityClass("/circle/chat_detail"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setupChatIntent(intent, context, session, 0, true);
        context.startActivity(intent);
    }

    /**
     * Puts the session's chat on the intent; scenarioFrom tells where the chat was opened from.
     */
    public static void setupChatIntent(Intent intent, Context context, IMSessionModel session, int scenarioFrom,
                                       boolean roleEnable) {
        intent.putExtra("chatId", session.getId());
        intent.putExtra("chatType", session.getChatType());
        intent.putExtra("chatName", session.getUserName());
        intent.putExtra("scenario", String.valueOf(scenarioFrom));
        intent.putExtra("isRoleEnable", roleEnable);
    }

    /**
     * Opens the private chat with a user (same as startChat).
     */
    public static void openChat(Context context, String userId, String userName, String userIcon) {
        startChat(context, userId, userName, userIcon);
    }

    /**
     * Opens the chat of a group or circle: the session is put in the cache (icons joined with ";")
     * and the chat screen started for it.
     */
    public static void openChat(Context context, String chatId, String name, String icons, int disturb,
                                int personNum, int chatType, int scenarioFrom, boolean roleEnable) {
        IMSessionModel session = new IMSessionModel();
        session.setId(chatId);
        session.setUserName(name);
        session.setAvatarUrl(icons);
        session.setPersonNum(personNum);
        session.setChatType(chatType);
        session.setDisturb(disturb);
        IMDataSourceCache.getInstance().addSession(session);
        Intent intent = new Intent(context, CommonRouter.getActivityClass("/circle/chat_detail"));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        setupChatIntent(intent, context, session, scenarioFrom, roleEnable);
        context.startActivity(intent);
    }

    public static void openChat(Context context, String chatId, String name, String icons, int disturb,
                                int personNum, int chatType, boolean roleEnable) {
        openChat(context, chatId, name, icons, disturb, personNum, chatType, 0, roleEnable);
    }

    /**
     * Opens a group chat (chat type 2) from the group list; ownerId is the group's owner.
     */
    public static void openChat(Context context, String chatId, String name, String icons, String ownerId,
                                int personNum, int scenarioFrom, boolean roleEnable) {
        openChat(context, chatId, name, icons, 1, personNum, 2, scenarioFrom, roleEnable);
    }

    /**
     * Opens the chat of a session from the message list.
     */
    public static void openSession(Activity activity, IMSessionModel session) {
        IMDataSourceCache.getInstance().addSession(session);
        Intent intent = new Intent(activity, CommonRouter.getActivityClass("/circle/chat_detail"));
        setupChatIntent(intent, activity, session, 0, true);
        activity.startActivity(intent);
    }

    /**
     * Opens the add-friend screen ("/im/add_friend") for the user.
     */
    public static void openAddFriend(Activity activity, String userId) {
        Intent intent = new Intent(activity, CommonRouter.getActivityClass("/im/add_friend"));
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }
}
