/*
 * Feed card that carries one circle post inside a BaseObj. It adds a scenario string, an index and
 * the post model, and passes these through a Parcel after the BaseObj fields.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.BaseObj;

public class CirclePostCard extends BaseObj {

    public String scenario;
    public int index;
    public CirPostModel cirPostCircleModel;

    /**
     * Passes 131 and opetype to the BaseObj constructor and also stores opetype as index. The post
     * model starts null and has to be assigned afterwards.
     */
    public CirclePostCard(String scenario, int opetype) {
        super(131, opetype);
        this.scenario = scenario;
        this.index = opetype;
    }

    /**
     * The superclass fields go first, then scenario, index and the post, and the Parcel
     * constructor reads them in that same order. A null post is written as a null marker and read
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(scenario);
        dest.writeInt(index);
        dest.writeParcelable(this.cirPostCircleModel, flags);
    }

    protected CirclePostCard(Parcel in) {
        super(in);
        scenario = in.readString();
        index = in.readInt();
        cirPostCircleModel = in.readParcelable(CirPostModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<CirclePostCard> CREATOR = new Parcelable.Creator() {
        @Override
        public CirclePostCard createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public CirclePostCard fromParcel(Parcel in) {
            return new CirclePostCard(in);
        }

        @Override
        public CirclePostCard[] newArray(int size) {
            return newCardArray(size);
        }

        public CirclePostCard[] newCardArray(int size) {
            return new CirclePostCard[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }
}
