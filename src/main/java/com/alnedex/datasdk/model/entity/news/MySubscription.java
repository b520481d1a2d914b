/*
 * Holds the followed sources for one card row and carries them through a Parcel. The constructor
 * sets the row type. The Parcel constructor reads the base fields first and then the list, so
 * writeToParcel must keep that order. The list is rebuilt with Subscription's own CREATOR.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The "My Subscription" card at the head of the subscriptions channel (item_type 117): the
 * followed sources, led by the "more" entry.
 */
public class MySubscription extends BaseObj {

    public ArrayList<Subscription> subscriptionArrayList;

    public MySubscription() {
        item_type = 117;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a marker, and createTypedArrayList reads it back as null.
        dest.writeTypedList(this.subscriptionArrayList);
    }

    protected MySubscription(Parcel in) {
        super(in);
        this.subscriptionArrayList = in.createTypedArrayList(Subscription.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MySubscription> CREATOR = new Parcelable.Creator<MySubscription>() {
        @Override
        public MySubscription createFromParcel(Parcel source) {
            return new MySubscription(source);
        }

        @Override
        public MySubscription[] newArray(int size) {
            return new MySubscription[size];
        }
    };
}
