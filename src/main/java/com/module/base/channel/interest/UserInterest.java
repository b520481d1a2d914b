/*
 * Converts one channel between a JSON object for storage, a Parcel for handing between components,
 * and the list that Parser builds from a server or stored array. toJson writes no sort, so a list
 * stored through InterestTools and read back gets its sort again from its array position in
 * Parser. The id, title, scenario, tag and both flags survive that round trip.
 */
package com.module.base.channel.interest;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One news channel (interest): its scenario is the channel id the feed and the server use.
 * Server items look like {scenario, title, tag, visible, isVideo}. The parcel write and read
 * orders must match field for field.
 */
public class UserInterest implements Parcelable {

    public int id;
    public String title;
    public String scenario;
    public String tag;
    /**
     * Position among the kept entries of the parsed array, from 0.
     */
    public int sort;
    public boolean visible;
    public boolean isVideo;

    public UserInterest() {
    }

    public UserInterest(int id, String title, String scenario, int sort) {
        this.id = id;
        this.title = title;
        this.scenario = scenario;
        this.sort = sort;
    }

    protected UserInterest(Parcel in) {
        id = in.readInt();
        title = in.readString();
        scenario = in.readString();
        tag = in.readString();
        sort = in.readInt();
        // Each boolean travels as one byte and reads back as true for any nonzero value.
        visible = in.readByte() != 0;
        isVideo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(scenario);
        dest.writeString(tag);
        dest.writeInt(sort);
        dest.writeByte(visible ? (byte) 1 : (byte) 0);
        dest.writeByte(isVideo ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInterest> CREATOR = new Creator<UserInterest>() {
        @Override
        public UserInterest createFromParcel(Parcel in) {
            return new UserInterest(in);
        }

        @Override
        public UserInterest[] newArray(int size) {
            return new UserInterest[size];
        }
    };

    /**
     * The same shape the server sends and Parser reads.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("scenario", scenario);
            object.put("title", title);
            object.put("tag", tag);
            // The flags are written as the ints 1 and 0 because Parser compares them with 1.
            object.put("visible", visible ? 1 : 0);
            object.put("isVideo", isVideo ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put fails, the object still comes back, holding only the fields written before the
        // failure.
        return object;
    }

    @Override
    public String toString() {
        return "UserInterest{" + scenario + ", " + title + "}";
    }

    public final static class Parser {
        /**
         * Reads the "data" array of a channel reply. Never null; entries without a scenario are
         * skipped, and sort follows the order of the array.
         */
        public static ArrayList<UserInterest> parse(JSONObject response) {
            // A null response gives a null array, which the other parse turns into an empty list.
            JSONArray data = response != null ? response.optJSONArray("data") : null;
            return parse(data);
        }

        public static ArrayList<UserInterest> parse(JSONArray data) {
            ArrayList<UserInterest> list = new ArrayList<>();
            if (data == null) {
                return list;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String scenario = item.optString("scenario", null);
                if (scenario == null || scenario.length() == 0) {
                    continue;
                }
                // sort is list.size(), so skipped entries leave no gaps: with an array whose
                // second entry has no scenario, the third entry gets sort 1, not 2. A missing
                // title becomes "" and a missing id 0.
                UserInterest interest = new UserInterest(item.optInt("id"), item.optString("title", ""), scenario, list.size());
                interest.tag = item.optString("tag", null);
                // A missing visible counts as 1, so the channel is shown; only a present value
                // other than 1 hides it.
                interest.visible = item.optInt("visible", 1) == 1;
                // A missing isVideo reads as 0, which makes it a news channel.
                interest.isVideo = item.optInt("isVideo") == 1;
                list.add(interest);
            }
            return list;
        }
    }
}
