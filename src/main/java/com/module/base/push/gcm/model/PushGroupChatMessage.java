/*
 * Holds one group chat message push, built from the push JSON by Parser.parse and passed between
 * Android components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. Parser fills every field with the opt getters, so a missing key gives
 * an empty string or zero instead of null.
 */
package com.module.base.push.gcm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group chat message push (cmd 513): the group, its members' avatars and the message.
 * messageType: 2 image, 3 video, 6 news, 7 post, 8 circle, else text (messageText).
 */
public class PushGroupChatMessage implements Parcelable {
    public String groupId;
    public String groupName;
    public ArrayList<String> avatarUrls;
    public long pushDataTime;
    public int personNum;
    public int roleId;
    public int messageType;
    public String messageText;
    public String senderName;

    public PushGroupChatMessage() {
    }

    /**
     * The reads must match writeToParcel field for field and type for type; one added or reordered
     * field shifts every later value.
     */
    protected PushGroupChatMessage(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        // A list written as null comes back as null here; a parsed message always has a non-null
        // list.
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
        dest.writeString(groupId);
        dest.writeString(groupName);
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
        return 0;
    }

    public static final Creator<PushGroupChatMessage> CREATOR = new Creator<PushGroupChatMessage>() {
        @Override
        public PushGroupChatMessage createFromParcel(Parcel in) {
            return new PushGroupChatMessage(in);
        }

        @Override
        public PushGroupChatMessage[] newArray(int size) {
            return new PushGroupChatMessage[size];
        }
    };

    public static final class Parser {
        /**
         * Reads the push data. Returns null for a null object or one without groupId.
         */
        public static PushGroupChatMessage parse(JSONObject obj) {
            // optString returns an empty string for a missing key, so this one check covers a
            // missing and an empty groupId alike.
            if (obj == null || obj.optString("groupId").isEmpty()) {
                return null;
            }
            PushGroupChatMessage m = new PushGroupChatMessage();
            m.groupId = obj.optString("groupId");
            m.groupName = obj.optString("groupName");
            JSONArray avatars = obj.optJSONArray("avatarUrls");
            // The list is created even without "avatarUrls", so callers get an empty list and not
            // null.
            m.avatarUrls = new ArrayList<>();
            for (int i = 0; avatars != null && i < avatars.length(); i++) {
                m.avatarUrls.add(avatars.optString(i));
            }
            // Missing numeric keys read as 0, so a pushDataTime of 0 means the time was not sent.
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
