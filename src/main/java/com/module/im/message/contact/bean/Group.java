/*
 * Holds the fields of one group chat. Parcelable carries group lists in a Bundle, and compareTo
 * orders groups the same way friends are ordered: by index letter with "#" last, then by name.
 * Parser builds groups from the "data" array of a JSON response. It always gives each group an
 * icon list, which is empty when the response has none, and it derives group from the first letter
 * of groupName.
 */
package com.module.im.message.contact.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A group chat of the user (table group_mine). roleId 0 is the owner's own group; status 0 is a
 * group the user is in (other values: left or removed). group is the index letter of the list.
 */
public class Group implements Parcelable, Comparable<Group> {

    public String groupId;
    public String groupName;
    /**
     * Read and written with createStringArrayList and writeStringList, which keep the list order;
     * a Group built by Parser never has it null.
     */
    public ArrayList<String> iconList;
    public int roleId;
    public int userCount;
    public int isPush;
    public int status;
    public String ownerId;
    /**
     * The index letter, A to Z or "#". It is separate from groupId and groupName.
     */
    public String group;

    public Group() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the two lists must stay in
     * step.
     */
    protected Group(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        iconList = in.createStringArrayList();
        roleId = in.readInt();
        userCount = in.readInt();
        isPush = in.readInt();
        status = in.readInt();
        ownerId = in.readString();
        group = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeStringList(iconList);
        dest.writeInt(roleId);
        dest.writeInt(userCount);
        dest.writeInt(isPush);
        dest.writeInt(status);
        dest.writeString(ownerId);
        dest.writeString(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * Alphabetical by index letter, "#" last, then by name.
     */
    @Override
    public int compareTo(Group other) {
        // A null index letter counts as "#", so such groups sort to the end.
        String a = group != null ? group : "#";
        String b = other.group != null ? other.group : "#";
        if (!a.equals(b)) {
            // "#" ranks after any letter group. For example, comparing "#" with "C" returns 1,
            // which places the "#" group later.
            if ("#".equals(a)) {
                return 1;
            }
            if ("#".equals(b)) {
                return -1;
            }
            return a.compareTo(b);
        }
        // Within one letter, names are compared ignoring case; a null name counts as empty and
        // sorts first.
        String n1 = groupName != null ? groupName : "";
        String n2 = other.groupName != null ? other.groupName : "";
        return n1.compareToIgnoreCase(n2);
    }

    /**
     * Reads the "data" array of a group list response.
     */
    public static class Parser {
        /**
         * Returns null when there is no response or no "data" array, and an empty list when the
         * array is empty.
         */
        public static ArrayList<Group> parse(JSONObject response) {
            if (response == null) {
                return null;
            }
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return null;
            }
            ArrayList<Group> groups = new ArrayList<Group>(data.length());
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Entries that are not objects are skipped, so the result can hold fewer groups
                // than the array length.
                if (item == null) {
                    continue;
                }
                Group group = new Group();
                group.groupId = item.optString("groupId");
                group.groupName = item.optString("groupName");
                // Created before reading, so a group without "iconList" ends up with an empty
                // list, not null.
                group.iconList = new ArrayList<String>();
                JSONArray icons = item.optJSONArray("iconList");
                if (icons != null) {
                    for (int j = 0; j < icons.length(); j++) {
                        // Icons keep their order in the array.
                        group.iconList.add(icons.optString(j));
                    }
                }
                group.roleId = item.optInt("roleId");
                group.userCount = item.optInt("userCount");
                group.isPush = item.optInt("isPush");
                group.status = item.optInt("status");
                group.ownerId = item.optString("ownerId");
                // groupName comes from optString, so it is "" when missing and this check cannot
                // meet null. For example, "dev team" gives "D", and "2024 club" or "" gives "#".
                String letter = group.groupName.length() > 0 ? group.groupName.substring(0, 1).toUpperCase() : "#";
                group.group = letter.matches("[A-Z]") ? letter : "#";
                groups.add(group);
            }
            return groups;
        }
    }
}
