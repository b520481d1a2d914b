/*
 * A circle chat push model, built once by Parser from the push JSON and then passed on as a
 * Parcelable. The Parcel constructor reads fields in the same order writeToParcel writes them.
 * Missing JSON fields become empty strings or zero, and the avatar list is never null after
 * parsing.
 */
package com.module.base.push.gcm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A circle chat message push (cmd 514): the circle, its cover, its members' avatars and the message.
 * messageType: 2 image, 3 video, 6 news, 7 post, 8 circle, else text (messageText).
 */
public class PushCircleChatMessage implements Parcelable {
    public String circleId;
    public String circleName;
    public String coverIcon;
    public ArrayList<String> avatarUrls;
    public long pushDataTime;
    public int personNum;
    public int roleId;
    public int messageType;
    public String messageText;
    public String senderName;

    public PushCircleChatMessage() {
    }

    /**
     * Field order must mirror writeToParcel. A null avatar list written by writeStringList comes
     * back as null, whereas a parsed object always has a list.
     */
    protected PushCircleChatMessage(Parcel in) {
        circleId = in.readString();
        circleName = in.readString();
        coverIcon = in.readString();
        avatarUrls = in.createStringArrayList();
        pushDataTime = in.readLong();
        personNum = in.readInt();
        roleId = in.readInt();
        messageType = in.readInt();
        messageText = in.readString();
        senderName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(circleId);
        dest.writeString(circleName);
        dest.writeString(coverIcon);
        dest.writeStringList(avatarUrls);
        dest.writeLong(pushDataTime);
        dest.writeInt(personNum);
        dest.writeInt(roleId);
        dest.writeInt(messageType);
        dest.writeString(messageText);
        dest.writeString(senderName);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Required by Parcelable; Android uses it to rebuild the object from a Parcel.
     */
    public static final Creator<PushCircleChatMessage> CREATOR = new Creator<PushCircleChatMessage>() {
        @Override
        public PushCircleChatMessage createFromParcel(Parcel in) {
            return new PushCircleChatMessage(in);
        }

        @Override
        public PushCircleChatMessage[] newArray(int size) {
            return new PushCircleChatMessage[size];
        }
    };

    public static final class Parser {
        /**
         * Reads the push data. Returns null for a null object or one without circleId.
         */
        public static PushCircleChatMessage parse(JSONObject obj) {
            // The empty check also covers a missing key, since optString returns "" in that case.
            if (obj == null || obj.optString("circleId").isEmpty()) {
                return null;
            }
            PushCircleChatMessage m = new PushCircleChatMessage();
            m.circleId = obj.optString("circleId");
            m.circleName = obj.optString("circleName");
            m.coverIcon = obj.optString("coverIcon");
            JSONArray avatars = obj.optJSONArray("avatarUrls");
            // Always created, so callers get an empty list when "avatarUrls" is absent or not an
            // array; the null check in the loop condition covers that case. optString turns
            // non-string entries into their string form.
            m.avatarUrls = new ArrayList<>();
            for (int i = 0; avatars != null && i < avatars.length(); i++) {
                m.avatarUrls.add(avatars.optString(i));
            }
            // optLong and optInt give 0 for missing or non-numeric values, so a message without
            // messageType falls into the text case.
            m.pushDataTime = obj.optLong("pushDataTime");
            m.personNum = obj.optInt("personNum");
            m.roleId = obj.optInt("roleId");
            m.messageType = obj.optInt("messageType");
            m.messageText = obj.optString("messageText");
            m.senderName = obj.optString("senderName");
            return m;
        }
    }
}
