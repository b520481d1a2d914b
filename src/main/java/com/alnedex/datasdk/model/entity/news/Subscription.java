/*
 * Models a followable source whose follow state lives in a separate SubscriptionStatus object. The
 * getters and setters for logo, description, subscribed flag and follower count pass straight
 * through to that object. statusDetail is kept non-null in four places: the default constructor
 * creates one, setStatusDetail ignores null, parse stops when no status parses, and the Parcel
 * constructor replaces a missing one. parseList builds its list through parse and skips entries
 * that give null.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A news source one can follow (item_type 115 in lists; the media page header sets 127). The
 * server sends it as the subscription status JSON plus the source: the subscribed flag, logo,
 * description and follower count live in statusDetail.
 */
public class Subscription extends BaseObj {

    private String source;
    private String background;
    private SubscriptionStatus statusDetail;

    public Subscription() {
        item_type = 115;
        // Created here so that the pass-through getters also work on a source built without JSON.
        statusDetail = new SubscriptionStatus();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBackground() {
        return background;
    }

    public String getLogo() {
        return statusDetail.getLogoUrl();
    }

    public String getDescription() {
        return statusDetail.getDescription();
    }

    public boolean isSubscribed() {
        return statusDetail.isSubscribed();
    }

    public void setSubscribed(boolean subscribed) {
        statusDetail.setIsSubscribed(subscribed);
    }

    public int getFollowerCount() {
        return statusDetail.getFollowerCount();
    }

    public void setFollowerCount(int followerCount) {
        statusDetail.setFollowerCount(followerCount);
    }

    public SubscriptionStatus getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(SubscriptionStatus statusDetail) {
        // A null argument keeps the current status, so the delegating methods never meet a null
        // statusDetail.
        if (statusDetail != null) {
            this.statusDetail = statusDetail;
        }
    }

    /**
     * Items whose status does not parse (not subscribable) are left out.
     */
    public static ArrayList<Subscription> parseList(JSONArray array) {
        ArrayList<Subscription> list = new ArrayList<Subscription>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // A non-object entry reaches parse as null. It is kept out of the list whenever
            // SubscriptionStatus.fromJson returns null for it.
            Subscription subscription = parse(array.optJSONObject(i));
            if (subscription != null) {
                list.add(subscription);
            }
        }
        return list;
    }

    public static Subscription parse(JSONObject json) {
        // The status is parsed from the same object as the source fields, and a null status
        // rejects the whole item.
        SubscriptionStatus status = SubscriptionStatus.fromJson(json);
        if (status == null) {
            return null;
        }
        Subscription subscription = new Subscription();
        // optString gives "" for a missing key, so a missing source or background becomes ""
        // rather than null.
        subscription.source = json.optString("source");
        subscription.background = json.optString("background_url");
        subscription.statusDetail = status;
        return subscription;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These fields follow the base class's fields, in the order the Parcel constructor reads
        // them.
        super.writeToParcel(dest, flags);
        dest.writeString(this.source);
        dest.writeString(this.background);
        dest.writeParcelable(this.statusDetail, flags);
    }

    protected Subscription(Parcel in) {
        super(in);
        this.source = in.readString();
        this.background = in.readString();
        this.statusDetail = in.readParcelable(SubscriptionStatus.class.getClassLoader());
        // A null status written to the Parcel comes back as null, so a blank one is put in to keep
        // the getters from failing.
        if (this.statusDetail == null) {
            this.statusDetail = new SubscriptionStatus();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
