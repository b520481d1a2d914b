package com.module.base.circle.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.module.base.application.BaseMainApplication;

/**
 * Whether a chat is open in front: a chat push for the chat the user is looking at gives no
 * notification. Written for the push handling.
 */
public class ActivityManagerImpl {

    /**
     * True when the top activity is of activityClass and was opened for chatId (one of its
     * intent's extras holds that id).
     */
    public static boolean isTopActivity(Class<?> activityClass, String chatId) {
        Activity top = BaseMainApplication.getInstance().getTopActivity();
        if (top == null || activityClass == null || !activityClass.equals(top.getClass())) {
            return false;
        }
        Intent intent = top.getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || chatId == null) {
            return false;
        }
        for (String key : extras.keySet()) {
            if (chatId.equals(String.valueOf(extras.get(key)))) {
                return true;
            }
        }
        return false;
    }
}
