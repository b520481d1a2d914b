/*
 * Describes whether a news source can be followed and whether it already is, along with its logo,
 * description and follower count. fromJson builds an instance from a JSON object only when the
 * source is subscribable. isValid checks that the result is complete enough to use. The Parcel
 * methods carry it between components with booleans stored as single bytes.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SubscriptionStatus implements Parcelable, Serializable {

    private boolean canBeSubscribed;
    private boolean isSubscribed;
    private String logoUrl;
    private String description;
    private int followerCount;

    public boolean getCanBeSubscribed() {
        return canBeSubscribed;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean status) {
        isSubscribed = status;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public static SubscriptionStatus fromJson(JSONObject jsonObject) {
        // A null object or one with no keys yields null rather than an empty status.
        if (jsonObject == null || jsonObject.length() == 0) {
            return null;
        }

        // The -1 default makes a missing key count as not subscribable, so every instance built
        // here has canBeSubscribed true; a value of 0 or an absent key returns null.
        int canBeSubscribed = jsonObject.optInt("can_be_subscribed", -1);
        if (canBeSubscribed != 1) {
            return null;
        }

        SubscriptionStatus subscriptionStatus = new SubscriptionStatus();
        subscriptionStatus.canBeSubscribed = (canBeSubscribed == 1);
        // Only the value 1 means subscribed; a missing key gives -1 and so false.
        subscriptionStatus.isSubscribed = (jsonObject.optInt("is_subscribed", -1) == 1);
        // optString without a fallback returns an empty string for a missing key, and
        // follower_count falls back to 0.
        subscriptionStatus.logoUrl = jsonObject.optString("logo_url");
        subscriptionStatus.description = jsonObject.optString("description");
        subscriptionStatus.followerCount = jsonObject.optInt("follower_count");
        return subscriptionStatus;
    }

    public boolean isValid() {
        // An instance from fromJson can still fail here: {"can_be_subscribed":1} with no logo_url
        // has an empty logoUrl and returns false.
        return canBeSubscribed
                && !TextUtils.isEmpty(logoUrl)
                && (followerCount >= 0);
    }

    private static final long serialVersionUID = 9153439732243156879L;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as bytes 1 or 0 and come back true for any nonzero byte; the five fields
        // must be read in this order.
        dest.writeByte(this.canBeSubscribed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
        dest.writeString(this.logoUrl);
        dest.writeString(this.description);
        dest.writeInt(this.followerCount);
    }

    public SubscriptionStatus() {
    }

    protected SubscriptionStatus(Parcel in) {
        this.canBeSubscribed = in.readByte() != 0;
        this.isSubscribed = in.readByte() != 0;
        this.logoUrl = in.readString();
        this.description = in.readString();
        this.followerCount = in.readInt();
    }

    @Override
    public String toString() {
        return "SubscriptionStatus{" +
                "canBeSubscribed=" + canBeSubscribed +
                ", isSubscribed=" + isSubscribed +
                ", logoUrl='" + logoUrl + '\'' +
                ", description='" + description + '\'' +
                ", followerCount=" + followerCount +
                '}';
    }

    public static final Parcelable.Creator<SubscriptionStatus> CREATOR = new Parcelable.Creator<SubscriptionStatus>() {
        @Override
        public SubscriptionStatus createFromParcel(Parcel source) {
            return new SubscriptionStatus(source);
        }

        @Override
        public SubscriptionStatus[] newArray(int size) {
            return new SubscriptionStatus[size];
        }
    };
}
