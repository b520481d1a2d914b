/*
 * Holds one chat session in the module's local form and converts it to and from the shared
 * IMSession model. Mapper.toEntity copies an IMSession into a new entity, toSession builds a fresh
 * IMSession from an entity, and toSessionList applies toSession across a list. Both directions
 * move the same twelve values (sessionId to and from IMSession.id, the rest under matching names)
 * plus the public state field, so a round trip carries those values through unchanged.
 */
package com.module.im.message.im.model;

import com.alnedex.datasdk.model.im.IMSession;

import java.util.ArrayList;
import java.util.List;

public class IMLocalSessionEntity {
    private String sessionId;
    private int chatType;
    private String userName;
    private int msgCount;
    private String avatarUrl;
    private long createTime;
    private String message;
    private long pushDataTime;
    private int personNum;
    private int roleId;
    private String userId;
    private String coverIcon;
    private String tag;
    /**
     * Public rather than behind accessors; the mapper reads and writes it directly in both
     * directions, so it survives conversion like the other fields.
     */
    public int state;//会话本地的状态

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getPushDataTime() {
        return pushDataTime;
    }

    public void setPushDataTime(long pushDataTime) {
        this.pushDataTime = pushDataTime;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public static class Mapper {

        /**
         * Rejects a null session with IllegalArgumentException before anything is allocated, so a
         * caller fails at once with a clear message rather than partway through the copy.
         */
        public static IMLocalSessionEntity toEntity(IMSession session) {
            if (session == null) {
                throw new IllegalArgumentException("session == null");
            }
            IMLocalSessionEntity entity = new IMLocalSessionEntity();
            entity.setPushDataTime(session.pushDataTime);
            entity.setSessionId(session.id);
            entity.setMessage(session.message);
            entity.setAvatarUrl(session.avatarUrl);
            entity.setMsgCount(session.msgCount);
            entity.setUserName(session.userName);
            entity.setChatType(session.chatType);
            entity.setPersonNum(session.personNum);
            entity.setCreateTime(session.createTime);
            entity.setRoleId(session.roleId);
            entity.setUserId(session.userId);
            entity.setCoverIcon(session.coverIcon);
            entity.state = session.state;
            return entity;
        }

        /**
         * Expects a non-null entity, since every getter is called on it directly; each call fills
         * a newly created IMSession, with sessionId written to id.
         */
        public static IMSession toSession(IMLocalSessionEntity entity) {
            IMSession session = new IMSession();
            session.id = entity.getSessionId();
            session.avatarUrl = entity.getAvatarUrl();
            session.userName = entity.getUserName();
            session.chatType = entity.getChatType();
            session.message = entity.getMessage();
            session.msgCount = entity.getMsgCount();
            session.pushDataTime = entity.getPushDataTime();
            session.personNum = entity.getPersonNum();
            session.createTime = entity.getCreateTime();
            session.roleId = entity.getRoleId();
            session.userId = entity.getUserId();
            session.coverIcon = entity.getCoverIcon();
            session.state = entity.state;
            return session;
        }

        /**
         * Walks the entities in order and adds each converted session to a new ArrayList, so the
         * output keeps the input's length and order; the input list itself must not be null,
         * because the for-each loop dereferences it.
         */
        public static List<IMSession> toSessionList(List<IMLocalSessionEntity> entities) {
            List<IMSession> sessionList = new ArrayList<>();
            for (IMLocalSessionEntity entity : entities) {
                IMSession session = IMLocalSessionEntity.Mapper.toSession(entity);
                if (session != null) {
                    sessionList.add(session);
                }
            }
            return sessionList;
        }
    }

}
