package com.module.base.router.controller.api;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.message.im.model.MessageEntity;

import java.util.List;

/**
 * The IM store as the chat screens use it ("get_im_controller" of the IM service): messages and
 * sessions of the signed-in user, chat notices and counts. Implemented by the IM module
 * (IMContractEngine).
 */
public interface IIMessageController {

    void loadMessages(String sessionId, int limitCount, OnDataLoadCallBack callBack);

    void saveMessages(String sessionId, List<MessageEntity> messages);

    void saveMessage(String sessionId, MessageEntity message);

    void updateMessage(String sessionId, MessageEntity message);

    void saveSession(IMSession sessionItem);

    void updateSessionStatus(String sessionId, int status);

    void updateLastMessage(String sessionId, List<MessageEntity> list);

    void hasSession(String sessionId, OnDataLoadCallBack<Boolean> callBack);

    void loadChatNotice(String sessionId, OnDataLoadCallBack<ChatNotice> callBack);

    void loadUnreadCount(String sessionId, OnDataLoadCallBack<Long> callBack);

    void updateNoticeStatus(String sessionId, int status);

    void clearUnreadCount(String sessionId);

    void loadDraft(String sessionId, OnDataLoadCallBack<String> callBack);

    void updateSessionFlag(String sessionId, int status);

    void deleteSession(String sessionId);
}
