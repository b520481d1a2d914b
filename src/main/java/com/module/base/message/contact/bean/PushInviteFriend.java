package com.module.base.message.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A friend push (cmd 509): status "0" someone asks to be your friend, "1" your request was
 * accepted; the user, their avatar and the text to show. Written for the push handling and its
 * notification click.
 */
public class PushInviteFriend implements Parcelable {
    public String userId;
    public String userName;
    public String avatarUrl;
    public String status;
    public String content;

    public PushInviteFriend() {
    }

    protected PushInviteFriend(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        avatarUrl = in.readString();
        status = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeString(status);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushInviteFriend> CREATOR = new Creator<PushInviteFriend>() {
        @Override
        public PushInviteFriend createFromParcel(Parcel in) {
            return new PushInviteFriend(in);
        }

        @Override
        public PushInviteFriend[] newArray(int size) {
            return new PushInviteFriend[size];
        }
    };

    public static final class Parser {
        /**
         * Reads the push data. Returns null for a null object or one without userId.
         */
        public static PushInviteFriend parse(JSONObject obj) {
            if (obj == null || obj.optString("userId").isEmpty()) {
                return null;
            }
            PushInviteFriend f = new PushInviteFriend();
            f.userId = obj.optString("userId");
            f.userName = obj.optString("userName");
            f.avatarUrl = obj.optString("avatarUrl");
            f.status = obj.optString("status");
            f.content = obj.optString("content");
            return f;
        }
    }
}
