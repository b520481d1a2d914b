/*
 * Contract for the per-user local store of chat sessions and per-chat messages that
 * IMDataRepository forwards to. Every method returns void. Results, where any, reach the given
 * OnDataLoadCallBack, and methods without a callback give callers no completion signal, so nothing
 * can be ordered after them through this interface. Parameter names differ from
 * IMDataSourceStorage (userId here, chatId there), and several method names do not match the DAO
 * operation the storage runs, so the storage shows what each call really changes.
 */
package com.module.im.circle.repository.datasource.im;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.message.im.model.IMLocalSessionEntity;

import java.util.List;

public interface IMDataSource
{

    /**
     * 获取所有会话
     */
    void loadSessions(OnDataLoadCallBack<List<IMSession>> callBack);

    void insertSession(IMLocalSessionEntity entity,OnDataLoadCallBack callBack);

    void clearMessages(String userId);

    void setSessionStatus(String userId,int status);

    /**
     * IMDataSourceStorage receives the second argument as offset and passes it with limit to
     * dao.getMessagePage.
     */
    void loadMessagePage(String chatId, int page, int limit, OnDataLoadCallBack callBack);

    void setSessionFlag(String userId,int createTime, OnDataLoadCallBack back);

    void loadMessages(String chatId, OnDataLoadCallBack callBack);

    void insertMessage(String chatId,MessageEntity messageEntity);

    void insertMessageWithSession(final String chatId, MessageEntity messageEntity, IMSession session, OnDataLoadCallBack callBack);

    void setSessionValue(String userId,String name);

    void insertMessages(String chatId,List<MessageEntity> list);

    void insertSessions(List<IMSession> sessions);

    void removeSession(String userId);

    void updateSessionCount(String userId,int count);

    void deleteSession(String userId, OnDataLoadCallBack callBack);

    void updateMessage(String chatId, MessageEntity messageEntity);

    void updateChatId(String userId,String chatId);

    void clearSession(String userId);

    void updateSessionState(String userId,int state);

    /**
     * 检查session是否存在
     */
    void hasSession(final String userId, final OnDataLoadCallBack callBack);

    void removeAllMessages(String userId);

    /**
     * 获取session
     * @param userId 用户id
     */
    void loadSession(String userId, OnDataLoadCallBack callBack);

    /**
     * The storage answers this by deleting the session through dao.deleteSessionByUserId and
     * reporting its Boolean.
     */
    void checkSessionFlag(String userId, OnDataLoadCallBack<Boolean> callBack);

    void countMessages(String chatId, OnDataLoadCallBack callBack);

    void getUnreadCount(String userId, OnDataLoadCallBack<Integer> callBack);
}
