package com.module.base.circle.util;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;

import org.json.JSONObject;

/**
 * Sends chat messages to the server (addMessage). The callback gets the server's reply (with
 * "msgId" and "server_time") on success, or its reply (e.g. code 202, not a member) on failure.
 */
public class CircleDataAgent {

    private static final String SCENARIO_CHAT = "0x0820ff";

    /**
     * A message to a circle's room or a group (chatType 1 or 2).
     *
     * @param cUids the ids of the users mentioned with "@", "" for none
     */
    public static void postChatMessage(int chatType, String chatId, String msgType, String cUids, String content,
                                       OnDataLoadCallBack<JSONObject> callBack) {
        XZDataAgent.addMessage(chatType, chatId, msgType, content, cUids, SCENARIO_CHAT, new JsonCallback(callBack));
    }

    /**
     * A message to a person (chatType 3, chatId the friend's user id).
     */
    public static void sendMessage(int chatType, String chatId, String msgType, String content,
                                   OnDataLoadCallBack<JSONObject> callBack) {
        XZDataAgent.addMessage(chatType, chatId, msgType, content, "", SCENARIO_CHAT, new JsonCallback(callBack));
    }

    private static class JsonCallback extends IRequestCallback.SimpleRequestCallback<JSONObject> {

        JsonCallback(OnDataLoadCallBack<JSONObject> callBack) {
            super(callBack);
        }

        @Override
        public Object parseResponse(JSONObject json) {
            return json;
        }
    }
}
