package com.module.base.message.data;

/**
 * A chat session as the message list and the chat screens hold it (see IMSessionMapper).
 * Written with the members the notification click uses; the IM module owns it.
 */
public class IMSessionModel {
    private String id;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String coverIcon;
    private int chatType;
    private long pushDataTime;
    private int personNum;
    private int roleId;
    private String lastMessage;
    private int unreadCount;
    private String groupAvatars;
    private int disturb;
    /** 1 while the last message of the session failed to send. */
    public int sendState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public long getPushDataTime() {
        return pushDataTime;
    }

    public void setPushDataTime(long pushDataTime) {
        this.pushDataTime = pushDataTime;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Avatars of a group's members joined with ";" (empty: the session's own avatar is shown).
     */
    public String getGroupAvatars() {
        return groupAvatars;
    }

    public void setGroupAvatars(String groupAvatars) {
        this.groupAvatars = groupAvatars;
    }

    /**
     * The session's notification setting (the stored push value; 1 when unknown).
     */
    public int getDisturb() {
        return disturb;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }
}
