/*
 * Describes one image by its size, its url and surl strings, its format and its file size. It is
 * built from JSON by parse, by its constructors, or from a Parcel. checkNullException turns null
 * strings into "" after the no-argument constructor, the four-argument constructor and parse, so
 * those paths never leave url, surl or format null. The Parcel constructor restores the strings
 * exactly as they were written and does not normalise them.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片的对象类
 */
public class CirImg implements Parcelable, Serializable {

    private int width;

    private int height;

    private String url;

    private String surl;

    private String format;

    private long fileSize;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return "CirImg{" +
                "width=" + width +
                ", height=" + height +
                ", url='" + url + '\'' +
                ", surl='" + surl + '\'' +
                ", format='" + format + '\'' +
                ", fileSize='" + fileSize + '\'' +
                '}';
    }

    /**
     * Returns null for a null or empty array; entries that are not JSON objects are skipped, so
     * the list can be shorter than the array.
     */
    public static ArrayList<CirImg> parse(JSONArray jsArr) {
        if (jsArr == null || jsArr.length() == 0) {
            return null;
        }
        ArrayList<CirImg> models = new ArrayList<>(jsArr.length());
        for (int i = 0, N = jsArr.length(); i < N; i++) {
            JSONObject jsObj = jsArr.optJSONObject(i);
            if (jsObj != null) {
                models.add(parse(jsObj));
            }
        }
        return models;
    }

    /**
     * Returns null for a null object, so callers such as Cover.parse can end up holding a null
     * image.
     */
    public static CirImg parse(JSONObject jsObj) {
        if (jsObj == null) {
            return null;
        }
        CirImg img = new CirImg();
        img.url = jsObj.optString("url");
        img.surl = jsObj.optString("surl");
        img.width = jsObj.optInt("width");
        img.height = jsObj.optInt("height");
        img.format = jsObj.optString("format");
        img.fileSize = jsObj.optLong("fileSize");
        checkNullException(img);
        return img;
    }

    /**
     * Only the three String fields need this, because ints and the long already default to 0.
     */
    public static void checkNullException(CirImg img) {
        if (img.url == null) {
            img.url = "";
        }
        if (img.surl == null) {
            img.surl = "";
        }
        if (img.format == null) {
            img.format = "";
        }
    }

    public CirImg() {
        checkNullException(this);
    }

    /**
     * surl and format are not parameters here; checkNullException sets them to "".
     */
    public CirImg(String url, int width, int height, long fileSize) {
        this.width = width;
        this.height = height;
        this.url = url;
        this.fileSize = fileSize;
        checkNullException(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.url);
        dest.writeString(this.surl);
        dest.writeString(this.format);
        dest.writeLong(this.fileSize);
    }

    /**
     * Reads in the same order writeToParcel writes: width, height, url, surl, format, fileSize.
     */
    protected CirImg(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.url = in.readString();
        this.surl = in.readString();
        this.format = in.readString();
        this.fileSize = in.readLong();
    }

    public static final Parcelable.Creator<CirImg> CREATOR = new Parcelable.Creator<CirImg>() {
        @Override
        public CirImg createFromParcel(Parcel source) {
            return new CirImg(source);
        }

        @Override
        public CirImg[] newArray(int size) {
            return new CirImg[size];
        }
    };
}
