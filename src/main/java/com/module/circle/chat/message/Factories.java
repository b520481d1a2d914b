package com.module.circle.chat.message;

import android.content.Context;

import com.module.circle.chat.controller.CircleChatController;
import com.module.circle.chat.controller.CircleChatSettingController;
import com.module.circle.chat.controller.CircleP2PChatController;
import com.module.circle.chat.controller.ICircleChatBaseController;
import com.module.circle.chat.setting.CircleChatGroupSettingController;
import com.module.circle.chat.setting.CircleChatPersonalSettingController;
import com.module.circle.chat.ui.CircleChatFragment;

/**
 * Makes a chat's controllers for its chat type: 1 a circle's room, 2 a group, 3 a person.
 */
public class Factories {

    private static Factories instance;

    public static synchronized Factories getInstance() {
        if (instance == null) {
            instance = new Factories();
        }
        return instance;
    }

    /**
     * The chat screen's controller: person-to-person for type 3, the circle/group one otherwise.
     */
    public ICircleChatBaseController createController(CircleChatFragment fragment, int chatType) {
        if (chatType == 3) {
            return new CircleP2PChatController(fragment);
        }
        return new CircleChatController(fragment);
    }

    /**
     * The settings screen's controller: the personal one for type 3, the group one otherwise.
     */
    public CircleChatSettingController createSettingController(int chatType, Context context) {
        if (chatType == 3) {
            return new CircleChatPersonalSettingController(context);
        }
        return new CircleChatGroupSettingController(context);
    }
}
