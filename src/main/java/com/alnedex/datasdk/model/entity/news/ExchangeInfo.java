/*
 * Holds the gold, money and message strings of an exchange item, fixing item_type to 135 so that
 * isType135 matches it. It is parcelled by writing the base fields first and then the three
 * strings, and the protected constructor reads them back in that same order.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;

public class ExchangeInfo extends BaseObj {
    public String gold;
    public String money;
    public String message;

    public ExchangeInfo() {
        super();
        // Set after super() so that a newly built instance already carries code 135; the Parcel
        // constructor instead takes the value stored in the parcel.
        item_type = 135;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so that the reads at the Parcel constructor, which calls
        // super(in) before its own, line up.
        super.writeToParcel(dest, flags);
        dest.writeString(this.gold);
        dest.writeString(this.money);
        dest.writeString(this.message);
    }

    protected ExchangeInfo(Parcel in) {
        super(in);
        this.gold = in.readString();
        this.money = in.readString();
        this.message = in.readString();
    }

    public static final Creator<ExchangeInfo> CREATOR = new Creator<ExchangeInfo>() {
        @Override
        public ExchangeInfo createFromParcel(Parcel source) {
            return new ExchangeInfo(source);
        }

        @Override
        public ExchangeInfo[] newArray(int size) {
            return new ExchangeInfo[size];
        }
    };

    public static final class Parser {
    }
}
