package com.module.base.circle.chat.data;

import com.module.base.circle.model.CircleMemberModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The members of the chats whose member screens are open, by chat id, so that the add-members
 * screen (GroupCreateActivity) shows them without a new request. Cleared when that screen closes.
 */
public class CircleChatMembersCache {

    private static final CircleChatMembersCache instance = new CircleChatMembersCache();

    private final Map<String, List<CircleMemberModel>> members = new HashMap<>();

    public static CircleChatMembersCache getInstance() {
        return instance;
    }

    public synchronized void put(String chatId, List<CircleMemberModel> list) {
        members.put(chatId, list);
    }

    public synchronized List<CircleMemberModel> get(String chatId) {
        return members.get(chatId);
    }

    public synchronized void clear() {
        members.clear();
    }
}
