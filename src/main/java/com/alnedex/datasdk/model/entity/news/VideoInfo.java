/*
 * Holds one video's player type, identifiers, title, URL, formatted duration, description and
 * thumbnail. Parser.fromJson turns a JSON object into an instance, formatting the duration and
 * handing the thumbnail to Imgs.Parser. fillDefaults replaces null strings with empty ones, both
 * after parsing and in the no-argument constructor. The Parcel methods carry the same fields in
 * one fixed order.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoInfo implements Parcelable,Serializable, Cloneable{
    private static final long serialVersionUID = 1L;

    public int player_type;
    public String video_id;
    public String title;
    public String url;
    public String duration;
    public String description;
    public Imgs thumbnail;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(player_type);
        dest.writeString(video_id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(description);
        dest.writeParcelable(thumbnail, flags);
    }

    /**
     * This constructor does not call fillDefaults, so a string written as null is read back as
     * null.
     */
    protected VideoInfo(Parcel in) {
        this.player_type = in.readInt();
        this.video_id = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.duration = in.readString();
        this.description = in.readString();
        this.thumbnail = in.readParcelable(Imgs.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public static final class Parser {
        public static VideoInfo fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                LogFactory.createLog().i("jsonObject is null !!!");
                return null;
            }

            VideoInfo ret = new VideoInfo();
            try {
                // A missing player_type becomes 1.
                ret.player_type = jsonObject.optInt("player_type", 1);
                ret.video_id = jsonObject.optString("video_id", "");
                ret.title = jsonObject.optString("title", "");
                ret.url = jsonObject.optString("url", "");

                int duration = jsonObject.optInt("duration", 0);
                // duration is in seconds and becomes minutes:seconds with no hour part, so 125
                // gives "02:05" and 3725 gives "62:05"; zero, negative or missing values give an
                // empty string.
                ret.duration = (duration > 0) ? String.format("%02d:%02d", duration / 60, duration % 60) : "";
                ret.description = jsonObject.optString("description");
                // optJSONObject yields null for a missing or non-object thumbnail, and that null
                // is what Imgs.Parser receives.
                ret.thumbnail = Imgs.Parser.fromJson(jsonObject.optJSONObject("thumbnail"));
            }
            catch (Exception e) {
                // If an exception is thrown, fields set before it keep their values and the rest
                // are left for fillDefaults below.
                e.printStackTrace();
            }

            fillDefaults(ret);

            LogFactory.createLog().i("ret.toString(): " + ret.toString());

            return ret;
        }

        /**
         * Only the five string fields are touched; player_type and thumbnail are left as they are,
         * and a null argument is ignored.
         */
        public static void fillDefaults(VideoInfo obj) {
            if (obj == null) {
                return;
            }
            if (obj.video_id == null) {
                obj.video_id = "";
            }
            if (obj.title == null) {
                obj.title = "";
            }
            if (obj.url == null) {
                obj.url = "";
            }
            if (obj.duration == null) {
                obj.duration = "";
            }
            if (obj.description == null) {
                obj.description = "";
            }
        }
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "player_type=" + player_type +
                ", video_id='" + video_id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", duration='" + duration + '\'' +
                ", description='" + description + '\'' +
                ", thumbnail=" + thumbnail +
                '}';
    }

    public VideoInfo() {
        // New instances start with empty strings, not null, in every string field.
        Parser.fillDefaults(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy, so the clone shares the same thumbnail object with the original.
        Object obj = null;
        try {
            obj = (VideoInfo) super.clone();
        }
        catch (CloneNotSupportedException e) {
        }

        return obj;
    }
}
