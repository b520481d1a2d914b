package com.module.base.router.controller;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.controller.api.IIMessageController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The IM module's chat store as the other modules use it, for the user signed in when it was
 * made. reset() drops it when the user changes, so the next getInstance() is made for the new
 * user.
 */
public class IMContract {

    private static IMContract instance;

    public static synchronized IMContract getInstance() {
        if (instance == null) {
            instance = new IMContract();
        }
        return instance;
    }

    public void reset() {
        synchronized (IMContract.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
    // The chat screens' calls, handed to the IM module's store ("get_im_controller"). A chat's
    // messages are kept per chat id; its session row holds the latest message.

    private IIMessageController controller;

    private synchronized IIMessageController controller() {
        if (controller == null) {
            controller = (IIMessageController) DispatcherUtils.dispatch("get_im_controller");
        }
        return controller;
    }

    /**
     * A page (0 the newest) of the chat's stored messages, oldest first; an empty page fails.
     */
    public void loadLocalMessages(String chatId, int page, final OnDataLoadCallBack<List<MessageEntity>> callBack) {
        controller().loadMessages(chatId, page, new OnDataLoadCallBack<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> list) {
                // IMDao sorts the page oldest first already.
                List<MessageEntity> oldestFirst = new ArrayList<>(list);
                callBack.onSuccess(oldestFirst);
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                callBack.onFailure(code, json, message);
            }
        });
    }

    public void saveMessages(String chatId, List<MessageEntity> messages) {
        controller().saveMessages(chatId, messages);
    }

    public void appendMessages(String chatId, List<MessageEntity> messages) {
        controller().saveMessages(chatId, messages);
    }

    public void saveMessage(String chatId, MessageEntity message) {
        controller().saveMessage(chatId, message);
    }

    /**
     * Stores the message again with its new state (a sent or failed message of a person's chat).
     */
    public void updateMessage(String chatId, MessageEntity message) {
        controller().saveMessage(chatId, message);
    }

    /**
     * The chat's session shows this message as its latest.
     */
    public void updateSession(String chatId, MessageEntity message) {
        controller().updateMessage(chatId, message);
    }

    public void syncSessionMessage(String chatId, MessageEntity message) {
        controller().updateMessage(chatId, message);
    }

    public void syncSessionMessages(String chatId, List<MessageEntity> messages) {
        controller().updateLastMessage(chatId, messages);
    }

    public void markSessionRead(String chatId) {
        controller().clearUnreadCount(chatId);
    }

    /**
     * Whether the chat has a session row.
     */
    public void checkSessionActive(String chatId, OnDataLoadCallBack<Boolean> callBack) {
        controller().hasSession(chatId, callBack);
    }

    /**
     * Stores a shared-circle message in that circle's chat and shows it as the session's latest.
     */
    public void insertMessage(MessageEntity message) {
        if (message.shareCircle == null) {
            return;
        }
        String chatId = message.shareCircle.circleId;
        controller().saveMessage(chatId, message);
        controller().updateMessage(chatId, message);
    }

    /**
     * The user's role in the chat (its session's role id).
     */
    public void updateMemberRole(String chatId, int role) {
        controller().updateSessionStatus(chatId, role);
    }
}
