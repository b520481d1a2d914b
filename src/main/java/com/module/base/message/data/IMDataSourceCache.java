package com.module.base.message.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions held in memory for the message list and the chat screens; a chat opened from a
 * notification is added here first. One entry per session id.
 * Written with the members the notification click uses; the IM module owns it.
 */
public class IMDataSourceCache {

    private static final IMDataSourceCache instance = new IMDataSourceCache();

    private final List<IMSessionModel> sessions = new ArrayList<>();

    public static IMDataSourceCache getInstance() {
        return instance;
    }

    /**
     * Adds the session, replacing a held one with the same id.
     */
    public synchronized void addSession(IMSessionModel session) {
        if (session == null) {
            return;
        }
        for (int i = 0; i < sessions.size(); i++) {
            if (TextUtils.equals(sessions.get(i).getId(), session.getId())) {
                sessions.set(i, session);
                return;
            }
        }
        sessions.add(session);
    }

    public synchronized List<IMSessionModel> getSessions() {
        return new ArrayList<>(sessions);
    }

    /**
     * Replaces all held sessions.
     */
    public synchronized void setSessions(List<IMSessionModel> list) {
        sessions.clear();
        if (list != null) {
            sessions.addAll(list);
        }
    }

    /**
     * Adds each session, replacing the held one with the same id (a poll returns only sessions
     * with news).
     */
    public synchronized void mergeSessions(List<IMSessionModel> list) {
        if (list == null) {
            return;
        }
        for (IMSessionModel session : list) {
            addSession(session);
        }
    }

    /**
     * The held session of that type and id, or null.
     */
    public synchronized IMSessionModel findSession(int chatType, String id) {
        for (IMSessionModel session : sessions) {
            if (session.getChatType() == chatType && TextUtils.equals(session.getId(), id)) {
                return session;
            }
        }
        return null;
    }

    public synchronized boolean isExist(int chatType, String id) {
        return findSession(chatType, id) != null;
    }

    /**
     * Removes the session of that type and id.
     *
     * @return the removed session, or null when none was held
     */
    public synchronized IMSessionModel removeSession(int chatType, String id) {
        IMSessionModel session = findSession(chatType, id);
        if (session != null) {
            sessions.remove(session);
        }
        return session;
    }

    /**
     * Removes every held session with this id, whatever its type.
     */
    public synchronized void removeSession(String id) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(sessions.get(i).getId(), id)) {
                sessions.remove(i);
            }
        }
    }

    public synchronized void clear() {
        sessions.clear();
    }
}
