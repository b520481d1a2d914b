package com.module.base.circle.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One @mention in a post's text: the user's id and the shown name ("@name"), and the span of the
 * text it covers [start, end). Mentions sort by their start.
 */
public class AtUserInfo implements Parcelable, Serializable, Comparable<AtUserInfo> {

    public String id;
    public String name;
    public int start;
    public int end;

    public AtUserInfo() {
    }

    public AtUserInfo(String id, String name, int start, int end) {
        this.id = id;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    @Override
    public int compareTo(AtUserInfo other) {
        return Integer.compare(start, other.start);
    }

    protected AtUserInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        start = in.readInt();
        end = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AtUserInfo> CREATOR = new Creator<AtUserInfo>() {
        @Override
        public AtUserInfo createFromParcel(Parcel in) {
            return new AtUserInfo(in);
        }

        @Override
        public AtUserInfo[] newArray(int size) {
            return new AtUserInfo[size];
        }
    };
}
