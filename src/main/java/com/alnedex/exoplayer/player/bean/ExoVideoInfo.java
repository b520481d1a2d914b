/*
 * Carries one video's description between pages as a Parcelable: the stream url, the video's own
 * size, a cover url with the cover's size, an ad position and a caller payload. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. Android rebuilds
 * the object from an intent extra through CREATOR.
 */
package com.alnedex.exoplayer.player.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video handed to a player page (intent extra "mExoVideoInfo"): its address, the video's own
 * size, its cover image and the cover's size, the ad position, and the caller's item (data, e.g.
 * the news item) that the page reports on.
 */
public class ExoVideoInfo implements Parcelable {

    private String url;
    /**
     * This is the video's own size. When it is 0 the player fragment falls back to the cover size
     * for the thumbnail ratio.
     */
    private int videoWidth;
    private int videoHeight;
    private String coverUrl;
    private int width;
    private int height;
    private long adPosition;
    /**
     * The caller's payload. It is written as a nested Parcelable and read back with this class's
     * class loader.
     */
    public Parcelable data;

    public ExoVideoInfo() {
    }

    /**
     * Reads the fields in the same order as writeToParcel. A new field must go at the same place
     * in both methods, or every field after it reads the wrong bytes.
     */
    protected ExoVideoInfo(Parcel in) {
        url = in.readString();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        coverUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        adPosition = in.readLong();
        data = in.readParcelable(ExoVideoInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(coverUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(adPosition);
        // Writes the payload's class name and then its content. A null payload is written as null
        // and reads back as null.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    public static final Creator<ExoVideoInfo> CREATOR = new Creator<ExoVideoInfo>() {
        @Override
        public ExoVideoInfo createFromParcel(Parcel in) {
            return new ExoVideoInfo(in);
        }

        @Override
        public ExoVideoInfo[] newArray(int size) {
            return new ExoVideoInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** The cover's width. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** The cover's height. */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAdPosition(long adPosition) {
        this.adPosition = adPosition;
    }

    public void setData(Parcelable data) {
        this.data = data;
    }
}
