package com.alnedex.datasdk.model.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A chat session as the IM store keeps it (IMSessionsUseCase "saveLocalStorageSession"): id is
 * the chat id (group or circle id, the friend's id for a private chat), chatType 1 circle chat,
 * 2 group chat, 3 private chat; avatarUrl holds one or more avatars joined with ";".
 * Written with the members the push handling uses; the IM module owns it.
 */
public class IMSession implements Serializable, Parcelable {
    public String id;
    public String userId;
    public String userName;
    public String avatarUrl;
    public String coverIcon;
    public int chatType;
    public long pushDataTime;
    public int personNum;
    public int roleId;
    /** The last message shown under the session in the message list. */
    public String message;
    /** Unread messages of the session. */
    public int msgCount;
    /** When the session was created (seconds), also the time of the group notice last seen. */
    public long createTime;
    /** The session's local state (IMLocalSessionEntity.state), e.g. hidden after deletion. */
    public int state;
    /** Index letter of the alphabetical contact list. */
    public String group;

    public IMSession() {
    }

    protected IMSession(Parcel in) {
        id = in.readString();
        userId = in.readString();
        userName = in.readString();
        avatarUrl = in.readString();
        coverIcon = in.readString();
        chatType = in.readInt();
        pushDataTime = in.readLong();
        personNum = in.readInt();
        roleId = in.readInt();
        message = in.readString();
        msgCount = in.readInt();
        createTime = in.readLong();
        state = in.readInt();
        group = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeString(coverIcon);
        dest.writeInt(chatType);
        dest.writeLong(pushDataTime);
        dest.writeInt(personNum);
        dest.writeInt(roleId);
        dest.writeString(message);
        dest.writeInt(msgCount);
        dest.writeLong(createTime);
        dest.writeInt(state);
        dest.writeString(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMSession> CREATOR = new Creator<IMSession>() {
        @Override
        public IMSession createFromParcel(Parcel in) {
            return new IMSession(in);
        }

        @Override
        public IMSession[] newArray(int size) {
            return new IMSession[size];
        }
    };
}
