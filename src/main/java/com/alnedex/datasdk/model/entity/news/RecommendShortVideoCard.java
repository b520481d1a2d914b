/*
 * Holds a recommendation card with a scenario string, a position and a list of FlowNewsinfo items,
 * and parcels these after the state written by BaseObj.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecommendShortVideoCard extends BaseObj{

    public String scenario;

    public int index;
    /**
     * Not set by the constructor, so it is 0 until assigned.
     */
    public int lastReadIndex;

    public ArrayList<FlowNewsinfo> arrayList;

    /**
     * @param index 长视频在单列流中的位置
     */
    public RecommendShortVideoCard(String scenario, int index) {
        // index is passed to the superclass and also kept in this class's own field.
        super(137, index);
        this.scenario = scenario;
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the Parcel constructor calls super(in) before
        // reading scenario, index, the list and lastReadIndex in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.scenario);
        dest.writeInt(this.index);
        dest.writeTypedList(this.arrayList);
        dest.writeInt(this.lastReadIndex);
    }

    protected RecommendShortVideoCard(Parcel in) {
        super(in);
        this.scenario = in.readString();
        this.index = in.readInt();
        this.arrayList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
        this.lastReadIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RecommendShortVideoCard> CREATOR = new Parcelable.Creator<RecommendShortVideoCard>() {
        @Override
        public RecommendShortVideoCard createFromParcel(Parcel source) {
            return new RecommendShortVideoCard(source);
        }

        @Override
        public RecommendShortVideoCard[] newArray(int size) {
            return new RecommendShortVideoCard[size];
        }
    };
}
