package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An ad slot in a list. The feed inserts it empty (item_type 103); the detail pages set 12 or 14.
 * adKey holds the UUID of the ad shown in the slot, or "" while the slot has none.
 */
public class AdNews extends BaseObj {

    public String scenario;
    public String adHolder;
    public String adKey;
    public String adDemandToken;
    public long adBindTime;
    public int adspace_position;
    public int index;
    public String content_id;

    public AdNews() {
        item_type = 103;
    }

    /**
     * True while no ad has been put into this slot.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(adKey);
    }

    public int getAdIndex() {
        return index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.scenario);
        dest.writeString(this.adHolder);
        dest.writeString(this.adKey);
        dest.writeString(this.adDemandToken);
        dest.writeLong(this.adBindTime);
        dest.writeInt(this.adspace_position);
        dest.writeInt(this.index);
        dest.writeString(this.content_id);
    }

    protected AdNews(Parcel in) {
        super(in);
        this.scenario = in.readString();
        this.adHolder = in.readString();
        this.adKey = in.readString();
        this.adDemandToken = in.readString();
        this.adBindTime = in.readLong();
        this.adspace_position = in.readInt();
        this.index = in.readInt();
        this.content_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdNews> CREATOR = new Parcelable.Creator<AdNews>() {
        @Override
        public AdNews createFromParcel(Parcel source) {
            return new AdNews(source);
        }

        @Override
        public AdNews[] newArray(int size) {
            return new AdNews[size];
        }
    };
}
