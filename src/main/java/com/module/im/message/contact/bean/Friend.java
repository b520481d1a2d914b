/*
 * Holds the fields of one friend or friend request. Parcelable lets lists of friends travel in a
 * Bundle, and compareTo orders them for the indexed list. Parser turns the "data" array of a JSON
 * response into Friend objects and derives group from the first letter of the name.
 */
package com.module.im.message.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A friend of the user (table friend_mine) or a friend request (table friend_new: msg and status).
 * group is the index letter of the alphabetical list.
 */
public class Friend implements Parcelable, Comparable<Friend> {

    public String userId;
    public String userName;
    public String icon;
    public int state;
    public int isPush;
    public String group;
    public String msg;
    public int status;

    public Friend() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; adding a field means adding
     * it at the same place in both methods.
     */
    protected Friend(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        icon = in.readString();
        state = in.readInt();
        isPush = in.readInt();
        group = in.readString();
        msg = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(icon);
        dest.writeInt(state);
        dest.writeInt(isPush);
        dest.writeString(group);
        dest.writeString(msg);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    /**
     * Alphabetical by index letter, "#" last, then by name.
     */
    @Override
    public int compareTo(Friend other) {
        // A null group is treated as "#", so it sorts with the non-letter names.
        String a = group != null ? group : "#";
        String b = other.group != null ? other.group : "#";
        if (!a.equals(b)) {
            // "#" compares as greater than every letter group, so that group comes last. For
            // example, "#" against "B" gives 1, and "B" against "#" gives -1.
            if ("#".equals(a)) {
                return 1;
            }
            if ("#".equals(b)) {
                return -1;
            }
            return a.compareTo(b);
        }
        // Inside one group, names are compared ignoring case: "alice" comes before "Bob". A null
        // name counts as empty and comes first.
        String n1 = userName != null ? userName : "";
        String n2 = other.userName != null ? other.userName : "";
        return n1.compareToIgnoreCase(n2);
    }

    /**
     * Reads the "data" array of a friend list response.
     */
    public static class Parser {
        public static ArrayList<Friend> parse(JSONObject response) {
            if (response == null) {
                // Null means "no list in the response", which is different from an empty list.
                return null;
            }
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return null;
            }
            // The capacity is the array length, but entries that are not objects are skipped, so
            // the result can be shorter.
            ArrayList<Friend> friends = new ArrayList<Friend>(data.length());
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Friend friend = new Friend();
                // optString gives "" for a missing key, so userName is never null after parsing
                // and the length check below is safe.
                friend.userId = item.optString("userId");
                friend.userName = item.optString("userName");
                friend.icon = item.optString("icon");
                friend.state = item.optInt("state");
                friend.isPush = item.optInt("isPush");
                friend.msg = item.optString("msg");
                friend.status = item.optInt("status");
                // Uses the uppercased first character; a name starting with a digit or a non-Latin
                // character does not match [A-Z]. For example, "bob" gives "B", while "7up" and an
                // empty name give "#".
                String letter = friend.userName.length() > 0 ? friend.userName.substring(0, 1).toUpperCase() : "#";
                friend.group = letter.matches("[A-Z]") ? letter : "#";
                friends.add(friend);
            }
            return friends;
        }
    }
}
