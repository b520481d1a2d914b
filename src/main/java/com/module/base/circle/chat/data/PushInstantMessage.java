package com.module.base.circle.chat.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A private chat message push (cmd 510): the session, the sender and the message body.
 * body.type: 2 image, 3 video, 6 news, 7 post, 8 circle, else text; no body means the two
 * became friends. Written for the push handling and its notification click.
 */
public class PushInstantMessage implements Parcelable {
    public String sessionId;
    public String senderId;
    public String senderName;
    public String avatarUrl;
    public Body body;

    public static class Body {
        public int type;
        public String text;
    }

    public PushInstantMessage() {
    }

    protected PushInstantMessage(Parcel in) {
        sessionId = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        avatarUrl = in.readString();
        if (in.readByte() != 0) {
            body = new Body();
            body.type = in.readInt();
            body.text = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(avatarUrl);
        dest.writeByte((byte) (body != null ? 1 : 0));
        if (body != null) {
            dest.writeInt(body.type);
            dest.writeString(body.text);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushInstantMessage> CREATOR = new Creator<PushInstantMessage>() {
        @Override
        public PushInstantMessage createFromParcel(Parcel in) {
            return new PushInstantMessage(in);
        }

        @Override
        public PushInstantMessage[] newArray(int size) {
            return new PushInstantMessage[size];
        }
    };

    public static final class Parser {
        /**
         * Reads the push data. Returns null for a null object or one without senderId.
         */
        public static PushInstantMessage parse(JSONObject obj) {
            if (obj == null || obj.optString("senderId").isEmpty()) {
                return null;
            }
            PushInstantMessage m = new PushInstantMessage();
            m.sessionId = obj.optString("sessionId");
            m.senderId = obj.optString("senderId");
            m.senderName = obj.optString("senderName");
            m.avatarUrl = obj.optString("avatarUrl");
            JSONObject body = obj.optJSONObject("body");
            if (body != null) {
                m.body = new Body();
                m.body.type = body.optInt("type");
                m.body.text = body.optString("text");
            }
            return m;
        }
    }
}
