package com.module.base.circle.chat.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.im.IMSession;

import org.json.JSONObject;

/**
 * A friend invites you into a circle (cmd 511, the push's "circle" object): id and name of the
 * circle, its picture, and who invited. The invitation is kept as a circle session in the
 * message list. Written for the push handling.
 */
public class PushInviteMessage implements Parcelable {
    public String id;
    public String name;
    public String avatarUrl;
    public String inviterName;
    public long pushDataTime;

    public PushInviteMessage() {
    }

    protected PushInviteMessage(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        inviterName = in.readString();
        pushDataTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(inviterName);
        dest.writeLong(pushDataTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushInviteMessage> CREATOR = new Creator<PushInviteMessage>() {
        @Override
        public PushInviteMessage createFromParcel(Parcel in) {
            return new PushInviteMessage(in);
        }

        @Override
        public PushInviteMessage[] newArray(int size) {
            return new PushInviteMessage[size];
        }
    };

    public static final class Parser {
        /**
         * Reads the push's "circle" object. Returns null for a null object or one without a
         * circleId.
         */
        public static PushInviteMessage parse(JSONObject obj) {
            if (obj == null || obj.optString("circleId").isEmpty()) {
                return null;
            }
            PushInviteMessage m = new PushInviteMessage();
            m.id = obj.optString("circleId");
            m.name = obj.optString("circleName");
            m.avatarUrl = obj.optString("avatarUrl");
            m.inviterName = obj.optString("inviterName");
            m.pushDataTime = obj.optLong("pushDataTime", System.currentTimeMillis());
            return m;
        }

        /**
         * The circle session the invitation shows as in the message list, with content as its
         * last message.
         */
        public static IMSession toSession(PushInviteMessage message, String content) {
            IMSession session = new IMSession();
            session.id = message.id;
            session.userId = "";
            session.userName = message.name;
            session.avatarUrl = message.avatarUrl;
            session.coverIcon = message.avatarUrl;
            session.chatType = 1;
            session.pushDataTime = message.pushDataTime;
            session.message = content;
            return session;
        }
    }
}
