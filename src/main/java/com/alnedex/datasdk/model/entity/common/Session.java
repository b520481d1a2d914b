package com.alnedex.datasdk.model.entity.common;

/**
 * The app session: it ends when the app has not been used for longer than the session ttl (set
 * from the server's "appSession" config), and the next use starts a new one. The session id is
 * the start time of the session in milliseconds.
 */
public class Session {

    private static final long DEFAULT_TTL = 30 * 60 * 1000L;

    private static Session instance;

    private long sessionTtl = DEFAULT_TTL;
    private long sessionId;
    private long lastActiveTime;

    private Session() {
    }

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * @param sessionTtl milliseconds
     */
    public synchronized void setSessionTtl(long sessionTtl) {
        this.sessionTtl = sessionTtl;
    }

    /**
     * Returns the id of the current session, starting a new session if the last one timed out.
     */
    public synchronized long getSessionId() {
        long now = System.currentTimeMillis();
        if (sessionId == 0 || now - lastActiveTime > sessionTtl) {
            sessionId = now;
        }
        lastActiveTime = now;
        return sessionId;
    }
}
