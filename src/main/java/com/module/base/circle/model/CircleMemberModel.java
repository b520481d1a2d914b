/*
 * Represents a circle member built from JSON by the nested Parser, passed on as a Parcel and
 * sorted through compareTo. Parser sets group from the first letter of userName. compareTo uses
 * group to place lettered names ahead of the "#" bucket. Role and Status hold plain int codes;
 * nothing in this file compares fields against them.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleMemberModel implements Parcelable,Comparable<CircleMemberModel> {

    private String userName;
    private String icon;
    private int roleId;
    private int userId;
    private String circleId;
    /**
     * Defaults to "#", the bucket for names that do not start with A–Z.
     */
    private String group="#";
    private int isSelf;

    /**
     * Members in the "#" bucket sort after all others, and within either side the order is by
     * userName ignoring case, so "ann" comes before "Bob" and both before "_x". userName is read
     * directly, so it must be non-null; Parser always sets it to at least "".
     */
    @Override
    public int compareTo(CircleMemberModel another) {
        if (group.equals("#") && another.group.equals("#")) {
            return userName.compareToIgnoreCase(another.userName);
        } else if (another.group.equals("#")) {
            return -1;
        } else if (group.equals("#")) {
            return 1;
        } else {
            return userName.compareToIgnoreCase(another.userName);
        }
    }

    public CircleMemberModel() {
    }

    /**
     * Reads in the order writeToParcel writes, with isSelf before group in both, which differs
     * from declaration order.
     */
    protected CircleMemberModel(Parcel in) {
        userName = in.readString();
        icon = in.readString();
        roleId = in.readInt();
        userId = in.readInt();
        circleId = in.readString();
        isSelf = in.readInt();
        group = in.readString();
    }

    /**
     * Only 1 counts as self.
     */
    public boolean getIsSelf() {
        return isSelf == 1;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    /**
     * Never returns null; an unset name comes back as "".
     */
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public static final Creator<CircleMemberModel> CREATOR = new Creator<CircleMemberModel>() {
        @Override
        public CircleMemberModel createFromParcel(Parcel in) {
            return new CircleMemberModel(in);
        }
        @Override
        public CircleMemberModel[] newArray(int size) {
            return new CircleMemberModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(icon);
        dest.writeInt(roleId);
        dest.writeInt(userId);
        dest.writeString(circleId);
        dest.writeInt(isSelf);
        dest.writeString(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class Parser {
        /**
         * A null array gives null and an empty array an empty list; entries that are not objects
         * are skipped.
         */
        public static List<CircleMemberModel> parse(JSONArray jsonArray) {
            if (jsonArray == null)
                return null;
            List<CircleMemberModel> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                CircleMemberModel model = parse(jsonArray.optJSONObject(i));
                if (model != null) {
                    list.add(model);
                }
            }
            return list;
        }

        /**
         * Only userName, userId and icon are read, and icon comes from the "cover" key. roleId,
         * circleId and isSelf keep their defaults.
         */
        public static CircleMemberModel parse(JSONObject object) {
            if (object == null)
                return null;
            CircleMemberModel model = new CircleMemberModel();
            model.userName = object.optString("userName");
            model.userId = object.optInt("userId");
            model.icon = object.optString("cover");
            // group is the upper-cased first char when it is an ASCII letter. "alice" gives "A",
            // while "3d", "é…" or an empty name give "#".
            if (model.userName.length() > 0) {
                String c = model.userName.substring(0, 1).toUpperCase();
                if (c.matches("[A-Z]")) {
                    model.group = c.toUpperCase();
                } else {
                    model.group = "#";
                }
            } else {
                model.group = "#";
            }

            return model;
        }
    }


    public static class Role {
        public static final int ROLE_NOT_MEMBER = 0;
        public static final int ROLE_CREATER = 1;
        public static final int ROLE_ADMIN = 2;
        public static final int ROLE_COMMON = 3;
    }

    public static class Status {
        public static final int STATUS_CANCLE = 0;
        public  static final int STATUS_JOIN = 1;
        public static final int STATUS_BLACK = 2;
    }
}
