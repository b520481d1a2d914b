/*
 * Holds one video of a post: its url, duration, file size and thumbnail image. It is built from
 * JSON by parse, and its Parcel constructor and writeToParcel carry it between Android components.
 * Both sides move the fields in one fixed order: url, duration, fileSize, thumbnail.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频的对象类: the video's address, length, size and its thumbnail image.
 */
public class CirVideo implements Parcelable, Serializable {

    private String url;

    private int duration;

    private long fileSize;

    private CirImg thumbnail;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public CirImg getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(CirImg thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @return null for a null object
     */
    public static CirVideo parse(JSONObject jsObj) {
        if (jsObj == null) {
            return null;
        }
        CirVideo video = new CirVideo();
        // Missing keys leave url "", duration 0 and fileSize 0; a missing "thumbnail" object goes
        // to CirImg.parse as null.
        video.url = jsObj.optString("url");
        video.duration = jsObj.optInt("duration");
        video.fileSize = jsObj.optLong("fileSize");
        video.thumbnail = CirImg.parse(jsObj.optJSONObject("thumbnail"));
        return video;
    }

    @Override
    public String toString() {
        return "CirVideo{" +
                "url='" + url + '\'' +
                ", duration=" + duration +
                ", fileSize=" + fileSize +
                ", thumbnail=" + thumbnail +
                '}';
    }

    public CirVideo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; changing one side without the other
     * shifts every later field.
     */
    protected CirVideo(Parcel in) {
        url = in.readString();
        duration = in.readInt();
        fileSize = in.readLong();
        // CirImg's class loader is needed to rebuild the nested Parcelable thumbnail.
        thumbnail = in.readParcelable(CirImg.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeLong(fileSize);
        dest.writeParcelable(thumbnail, flags);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CirVideo> CREATOR = new Creator<CirVideo>() {
        @Override
        public CirVideo createFromParcel(Parcel in) {
            return new CirVideo(in);
        }

        @Override
        public CirVideo[] newArray(int size) {
            return new CirVideo[size];
        }
    };
}
