/*
 * Models one feed item as an integer item_type, a display count and a long token, and classifies
 * items by item_type through static predicates that accept null. The readable predicates
 * (isFlowNews, isAdNews and the rest) each delegate to a numeric check, so a code change goes in
 * the isTypeN method. The class can be written to a Parcel and read back by the protected Parcel
 * constructor, which reads the same fields in the same order. Subclasses extend this by writing
 * and reading the base fields first, then their own.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseObj implements Parcelable,Serializable {
    /**
     * Discriminator read by every predicate below; 0 marks a bare slot, and subclasses such as
     * ExchangeInfo set their own code in their constructor.
     */
    public int item_type;
    public int displayCount;
    /**
     * Filled by the two-argument constructor and carried through parcelling, but left out of
     * toString.
     */
    public long token;

    /**
     * Like every isTypeN check, a null item gives false rather than throwing.
     */
    public static boolean isType101(BaseObj obj) {
        return obj != null && obj.item_type == 101;
    }

    /**
     * Matches any one of three codes, so an item with type 12 gives true just as one with 103
     * does.
     */
    public static boolean isType103Or12Or14(BaseObj obj) {
        return obj != null && (
                obj.item_type == 103
                        || obj.item_type == 12
                        || obj.item_type == 14
        );
    }

    public static boolean isType107(BaseObj obj) {
        return obj != null && obj.item_type == 107;
    }

    public static boolean isType113(BaseObj obj) {
        return obj != null && obj.item_type == 113;
    }

    public static boolean isType125(BaseObj obj) {
        return obj != null && obj.item_type == 125;
    }

    public static boolean isType117(BaseObj obj) {
        return obj != null && obj.item_type == 117;
    }

    public static boolean isType115(BaseObj obj) {
        return obj != null && obj.item_type == 115;
    }

    public static boolean isType133(BaseObj obj) {
        return obj != null && obj.item_type == 133;
    }

    public static boolean isType137(BaseObj obj) {
        return obj != null && obj.item_type == 137;
    }

    public static boolean isType129(BaseObj obj) {
        return obj != null && obj.item_type == 129;
    }

    public static boolean isType131(BaseObj obj) {
        return obj != null && obj.item_type == 131;
    }

    public static boolean isType135(BaseObj obj) {
        return obj != null && obj.item_type == 135;
    }

    public static boolean isType127(BaseObj obj) {
        return obj != null && obj.item_type == 127;
    }

    public static boolean isType2(BaseObj obj) {
        return obj != null && obj.item_type == 2;
    }

    /**
     * The only check that gives true for null, so callers treat a missing item the same as an
     * untyped one.
     */
    public static boolean isNullOrZeroType(BaseObj obj) {
        return obj == null || obj.item_type == 0;
    }

    /**
     * The four codes shared by isNonCacheable and isNoDivider; editing this set changes both
     * answers at once.
     */
    public static boolean isType113Or121Or123Or107(BaseObj obj) {
        return obj != null && (
                obj.item_type == 113
                        || obj.item_type == 121
                        || obj.item_type == 123
                        || obj.item_type == 107
        );
    }

    /**
     * Matches the five consecutive codes 30 to 34, for example 32 gives true and 35 gives false.
     */
    public static boolean isType30To34(BaseObj obj) {
        return obj != null && (
                obj.item_type == 30
                        || obj.item_type == 31
                        || obj.item_type == 32
                        || obj.item_type == 33
                        || obj.item_type == 34
        );
    }

    /**
     * The feed's names for the type checks above: 101 news (FlowNewsinfo), 103/12/14 ads
     * (AdNews), 137 short video card, 129 circle card, 131 circle post card, 133 hot word card,
     * 113 the "last read here" line, 117 the "My Subscription" card, 115 a subscription source,
     * 107 the interest keyword row.
     */
    public static boolean isFlowNews(BaseObj obj) {
        return isType101(obj);
    }

    public static boolean isAdNews(BaseObj obj) {
        return isType103Or12Or14(obj);
    }

    public static boolean isShortVideoCard(BaseObj obj) {
        return isType137(obj);
    }

    public static boolean isCircleCard(BaseObj obj) {
        return isType129(obj);
    }

    public static boolean isCirclePostCard(BaseObj obj) {
        return isType131(obj);
    }

    public static boolean isHotWordCard(BaseObj obj) {
        return isType133(obj);
    }

    public static boolean isArticleLine(BaseObj obj) {
        return isType113(obj);
    }

    public static boolean isMySubscription(BaseObj obj) {
        return isType117(obj);
    }

    public static boolean isSubscription(BaseObj obj) {
        return isType115(obj);
    }

    public static boolean isInterestTag(BaseObj obj) {
        return isType107(obj);
    }

    /**
     * A bare slot with no type of its own (item_type 0); null counts too.
     */
    public static boolean isAdSpaceItem(BaseObj obj) {
        return isNullOrZeroType(obj);
    }

    /**
     * Rows made for one screen only (last read line, 121, offline guide, interest keywords): they
     * are not kept in the cache and get no divider.
     */
    public static boolean isNonCacheable(BaseObj obj) {
        return isType113Or121Or123Or107(obj);
    }

    /**
     * Uses the same set as isNonCacheable, so any row that is kept out of the cache also gets no
     * divider.
     */
    public static boolean isNoDivider(BaseObj obj) {
        return isType113Or121Or123Or107(obj);
    }

    @Override
    public String toString() {
        // Shows only item_type and displayCount; token is not printed.
        return "BaseObj{" +
                "item_type=" + item_type +
                ", displayCount=" + displayCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order item_type, displayCount, token must match the reads in the Parcel
        // constructor, or the fields would be read back shifted.
        dest.writeInt(this.item_type);
        dest.writeInt(this.displayCount);
        dest.writeLong(token);
    }

    public BaseObj() {
    }

    /**
     * displayCount keeps its default of 0 here.
     */
    public BaseObj(int item_type, long token) {
        this.item_type = item_type;
        this.token = token;
    }

    /**
     * Protected so that subclass Parcel constructors can read the base fields first, before
     * reading their own.
     */
    protected BaseObj(Parcel in) {
        this.item_type = in.readInt();
        this.displayCount = in.readInt();
        token = in.readLong();
    }

    /**
     * Rebuilds a plain BaseObj; subclasses declare their own CREATOR so that their extra fields
     * are read too.
     */
    public static final Creator<BaseObj> CREATOR = new Creator<BaseObj>() {
        @Override
        public BaseObj createFromParcel(Parcel source) {
            return new BaseObj(source);
        }

        @Override
        public BaseObj[] newArray(int size) {
            return new BaseObj[size];
        }
    };
}
