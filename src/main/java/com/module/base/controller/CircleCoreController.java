package com.module.base.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Chat start-up shared by the circle and IM screens: the extras of a private chat (chatType 3)
 * with a user, as the chat screen ("/circle/chat_detail") reads them.
 * Written with the members the notification click uses; the IM module owns it.
 */
public class CircleCoreController {

    public static void setupChatIntent(Context context, Intent intent, String userId, String userName, String userIcon) {
        intent.putExtra("chatId", userId);
        intent.putExtra("chatType", 3);
        intent.putExtra("chatName", userName);
        intent.putExtra("userIcon", userIcon);
    }
}
