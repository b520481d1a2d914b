/*
 * Carries one share request between components as a Parcelable: an int shareType, optional news,
 * circle and post models, and a description. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.module.base.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;

public class ShareInfo implements Parcelable {

    public int shareType;
    public FlowNewsinfo news;
    public CirCircleModel circle;
    public CirPostModel post;
    public String description;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.shareType);
        // A null model is written as a null marker and comes back as null, so any of the three
        // models may be absent.
        dest.writeParcelable(this.news, flags);
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.post, flags);
        dest.writeString(this.description);
    }

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        this.shareType = in.readInt();
        // Each nested model is read with its own class's loader so that its CREATOR can be
        // resolved.
        this.news = in.readParcelable(FlowNewsinfo.class.getClassLoader());
        this.circle = in.readParcelable(CirCircleModel.class.getClassLoader());
        this.post = in.readParcelable(CirPostModel.class.getClassLoader());
        this.description = in.readString();
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
