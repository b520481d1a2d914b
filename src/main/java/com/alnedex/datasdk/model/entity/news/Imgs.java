package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One image of a news item. img_url is the original image, surl a server-scaled copy ("" when
 * there is none). isForceLoad is set locally when the user asks to load an image that the
 * no-image mode would skip; it is not parcelled.
 */
public class Imgs implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String img_url = "";
    public String surl = "";
    public String format = "";
    public int width;
    public int height;
    public transient boolean isForceLoad;

    public Imgs() {
    }

    protected Imgs(Parcel in) {
        img_url = in.readString();
        surl = in.readString();
        format = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img_url);
        dest.writeString(surl);
        dest.writeString(format);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Imgs> CREATOR = new Parcelable.Creator<Imgs>() {
        @Override
        public Imgs createFromParcel(Parcel source) {
            return new Imgs(source);
        }

        @Override
        public Imgs[] newArray(int size) {
            return new Imgs[size];
        }
    };

    @Override
    public String toString() {
        return "Imgs{" +
                "img_url='" + img_url + '\'' +
                ", surl='" + surl + '\'' +
                ", format='" + format + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public static final class Parser {
        /**
         * Returns null for a null object. Missing strings become "", missing sizes 0.
         */
        public static Imgs parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            Imgs img = new Imgs();
            img.img_url = obj.optString("img_url", "");
            img.surl = obj.optString("surl", "");
            img.format = obj.optString("format", "");
            img.width = obj.optInt("width");
            img.height = obj.optInt("height");
            return img;
        }

        public static Imgs fromJson(JSONObject obj) {
            return parse(obj);
        }
    }
}
