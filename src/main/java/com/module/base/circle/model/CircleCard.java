package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.BaseObj;

/**
 * Feed card showing a circle (item type 129). A placeholder card has no circle yet: the list
 * fills it from the repository's circles by index when it is shown. Its parcel form is the base
 * fields followed by scenario, index and the circle.
 */
public class CircleCard extends BaseObj {

    public String scenario;
    public int index;
    public CirCircleModel circleModel;

    /**
     * index takes the same opetype value that is passed to the base constructor.
     */
    public CircleCard(String scenario, int opetype) {
        super(129, opetype);
        this.scenario = scenario;
        this.index = opetype;
    }

    /**
     * Must write after the base fields, in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(scenario);
        dest.writeInt(index);
        dest.writeParcelable(this.circleModel, flags);
    }

    protected CircleCard(Parcel in) {
        super(in);
        scenario = in.readString();
        index = in.readInt();
        circleModel = in.readParcelable(CirCircleModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<CircleCard> CREATOR = new Parcelable.Creator<CircleCard>() {
        @Override
        public CircleCard createFromParcel(Parcel in) {
            return new CircleCard(in);
        }

        @Override
        public CircleCard[] newArray(int size) {
            return new CircleCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
