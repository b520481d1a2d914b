package com.module.im.circle.chat.data;

import android.content.Context;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.circle.util.CircleUserUtil;
import com.module.im.circle.repository.IMDataRepository;

import java.util.List;

/**
 * The session operations of the messages tab, the chat screens and the push handling, over an
 * IMDataRepository: local sessions (load, save, delete, counts, names, flags), the poll for new
 * sessions and the chat calls to the server (notice, group name, leave, private chat id).
 * One shared instance (getInstance/init) or a private one (create).
 */
public class IMSessionsUseCase {

    private static IMSessionsUseCase instance;

    private IMDataRepository repository;

    private IMSessionsUseCase(IMDataRepository repository) {
        this.repository = repository;
    }

    /**
     * The shared instance, made over the current user's store when there is none.
     */
    public static synchronized IMSessionsUseCase getInstance(Context context) {
        if (instance == null) {
            instance = new IMSessionsUseCase(new IMDataRepository(context, CircleUserUtil.getUserId()));
        }
        return instance;
    }

    /**
     * The shared instance, now working over the given repository.
     */
    public static synchronized IMSessionsUseCase getInstance(IMDataRepository repository) {
        return init(repository);
    }

    public static synchronized IMSessionsUseCase init(IMDataRepository repository) {
        if (instance == null) {
            instance = new IMSessionsUseCase(repository);
        } else {
            instance.repository = repository;
        }
        return instance;
    }

    /**
     * A new instance of its own, not the shared one.
     */
    public static IMSessionsUseCase create(IMDataRepository repository) {
        return new IMSessionsUseCase(repository);
    }

    /**
     * Drops the shared instance (the user changed); the next getInstance makes a new one.
     */
    public void release() {
        synchronized (IMSessionsUseCase.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * The argument of a load: a user id, or the chat ids of a poll.
     */
    public static class Params {
        final String value;

        private Params(String value) {
            this.value = value;
        }

        public static Params of(String value) {
            return new Params(value);
        }
    }

    /** The user's stored sessions. */
    public void loadSessions(Params params, OnDataLoadCallBack<List<IMSession>> callBack) {
        repository.loadSessions(params.value, callBack);
    }

    /** The sessions with news since the last poll (params: the chat ids). */
    public void loadNewSessions(Params params, OnDataLoadCallBack<List<IMSession>> callBack) {
        repository.loadNewSessions(params.value, callBack);
    }

    public void saveSessions(List<IMSession> sessions) {
        repository.saveSessions(sessions);
    }

    public void saveLocalStorageSession(IMSession session) {
        repository.saveSession(session, null);
    }

    public void saveLocalStorageSession(IMSession session, OnDataLoadCallBack callBack) {
        repository.saveSession(session, callBack);
    }

    public void deleteSession(String sessionId) {
        repository.deleteSession(sessionId, null);
    }

    public void deleteSession(String sessionId, OnDataLoadCallBack callBack) {
        repository.deleteSession(sessionId, callBack);
    }

    /** Deletes the session of a private chat, keyed by the other user's id. */
    public void deleteSessionById(String userId) {
        repository.deleteSessionById(userId, null);
    }

    public void deleteSessionById(String userId, OnDataLoadCallBack<Boolean> callBack) {
        repository.deleteSessionById(userId, callBack);
    }

    /** Deletes the circle invite (type 4 session) of the circle. */
    public void deleteInviteSession(String circleId) {
        repository.deleteInviteSession(circleId);
    }

    public void clearUnreadCount(String sessionId) {
        repository.clearUnreadCount(sessionId);
    }

    /** Clears the chat's stored messages. */
    public void clearSession(String sessionId) {
        repository.clearSession(sessionId);
    }

    /** Shows a hidden session in the list again. */
    public void updateSessionVisible(String sessionId) {
        repository.updateSessionVisible(sessionId);
    }

    public void getPushCount(String sessionId, OnDataLoadCallBack<Integer> callBack) {
        repository.getPushCount(sessionId, callBack);
    }

    public void updateSessionPushNum(String sessionId, int count) {
        repository.updateSessionPushNum(sessionId, count);
    }

    public void updateSessionRoleId(String sessionId, int roleId) {
        repository.updateSessionRoleId(sessionId, roleId);
    }

    public void updateSessionPersonNum(String sessionId, int personNum) {
        repository.updateSessionPersonNum(sessionId, personNum);
    }

    public void querySessionByUserId(String userId, OnDataLoadCallBack callBack) {
        repository.querySessionByUserId(userId, callBack);
    }

    public void queryAnnouncementCreateTime(String sessionId, OnDataLoadCallBack callBack) {
        repository.queryAnnouncementCreateTime(sessionId, callBack);
    }

    public void updateSessionAnnouncementCreate(String sessionId, int createTime) {
        repository.updateSessionAnnouncementCreate(sessionId, createTime, null);
    }

    public void updateLocalSessionName(String sessionId, String name) {
        repository.updateLocalSessionName(sessionId, name);
    }

    /** Renames the group on the server, then in the local session. */
    public void updateGroupNameByUserId(final String groupId, final String name, final OnDataLoadCallBack callBack) {
        repository.updateGroupName(groupId, name, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data != null && data) {
                    repository.updateLocalSessionName(groupId, name);
                }
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, org.json.JSONObject json, String message) {
                if (callBack != null) {
                    callBack.onFailure(code, json, message);
                }
            }
        });
    }

    /** Sets the remark name on the server; the local session follows on success. */
    public void updateNickName(String userId, String name, OnDataLoadCallBack callBack) {
        repository.updateNickName(userId, name, callBack);
    }

    public void loadChatNotice(String sessionId, OnDataLoadCallBack<ChatNotice> callBack) {
        repository.loadChatNotice(sessionId, callBack);
    }

    public void saveChatNotice(String sessionId, String content, OnDataLoadCallBack<Boolean> callBack) {
        repository.saveChatNotice(sessionId, content, callBack);
    }

    public void getPersonalChatId(String userId, OnDataLoadCallBack<String> callBack) {
        repository.getPersonalChatId(userId, callBack);
    }

    /** Leaves the group chat (params: its id). */
    public void exitChatRoom(Params params, OnDataLoadCallBack callBack) {
        repository.exitChatRoom(params.value, callBack);
    }

    // The chat controller's (IMContractEngine) forms.

    /** The time (seconds) of the notice last seen in the chat. */
    public void loadUnreadCount(String sessionId, OnDataLoadCallBack<Long> callBack) {
        repository.queryAnnouncementCreateTime(sessionId, callBack);
    }

    /** Stores the time of the notice last seen in the chat. */
    public void updateNoticeStatus(String sessionId, int status) {
        repository.updateSessionAnnouncementCreate(sessionId, status, null);
    }

    /** The chat id to use for a private chat with the user. */
    public void loadDraft(String sessionId, OnDataLoadCallBack<String> callBack) {
        repository.getPersonalChatId(sessionId, callBack);
    }

    /** Stores the user's role in the chat. */
    public void updateSessionFlag(String sessionId, int status) {
        repository.updateSessionRoleId(sessionId, status);
    }
}
