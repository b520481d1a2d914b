/*
 * Declares the IM data contract; every method returns void, so results reach callers only through
 * an OnDataLoadCallBack, and the methods without one give no sign of completion or failure.
 */
package com.alnedex.datasdk.repository;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;

import java.util.List;

/**
 * The IM store of one user: sessions and messages kept locally, plus the chat calls to the
 * server. The members are named for what they do, mostly as IMSessionsUseCase's wrappers call
 * them; each is described in its implementation (IMDataRepository).
 */
public interface IMRepository {

    void loadSessions(String userId, OnDataLoadCallBack callBack);

    void loadNewSessions(String userId, OnDataLoadCallBack callBack);

    void saveSession(IMSession imSession, OnDataLoadCallBack callBack);

    void deleteSession(String userId, OnDataLoadCallBack callBack);

    void exitChatRoom(String chatId, OnDataLoadCallBack callBack);

    void loadChatNotice(String groupIds, OnDataLoadCallBack callBack);

    void updateGroupName(String groupId, String name, OnDataLoadCallBack callBack);

    /**
     * Unlike updateGroupName it takes no callback, so the caller is not told of the outcome.
     */
    void updateLocalSessionName(String groupId, String name);

    /**
     * The chat id comes back as a String through the typed callback.
     */
    void getPersonalChatId(String userId, OnDataLoadCallBack<String> callBack);

    void clearSession(String chatId);

    /**
     * Takes a whole list with no callback, unlike saveSession for a single session.
     */
    void saveSessions(List<IMSession> sessions);

    void updateNickName(String groupId, String chatId, OnDataLoadCallBack callBack);

    void updateSessionRoleId(String userId, int statue);

    void queryAnnouncementCreateTime(String userId, OnDataLoadCallBack callBack);

    void updateSessionAnnouncementCreate(String userId, int createTime, OnDataLoadCallBack back);

    void updateSessionPersonNum(String userId, int unreadCount);

    /**
     * The count arrives typed as Integer.
     */
    void getPushCount(String userId, OnDataLoadCallBack<Integer> callBack);

    void updateSessionPushNum(String userId, int unreadCount);

    void deleteInviteSession(String userId);

    void clearUnreadCount(String userId);

    void querySessionByUserId(String userId, OnDataLoadCallBack callBack);

    void updateSessionVisible(String userId);

    /**
     * Reports its outcome as a Boolean.
     */
    void saveChatNotice(String groupId, String name, OnDataLoadCallBack<Boolean> callBack);

    void updateLocalNickName(String userId, String name);

    /**
     * Like saveChatNotice, reports a Boolean outcome rather than data.
     */
    void deleteSessionById(String userId, OnDataLoadCallBack<Boolean> callBack);
}
