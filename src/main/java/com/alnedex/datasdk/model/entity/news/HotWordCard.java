/*
 * Holds a hot-word card with its scenario, id, cpack, position and a list of strings, and passes
 * it between components as a Parcelable. writeToParcel and the Parcel constructor handle these
 * fields in the same order after the base class part.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotWordCard extends BaseObj {

    public String scenario;
    public String hotWordId;
    public String cpack;
    public int index;
    public ArrayList<String> arrayList;

    public HotWordCard() {
    }

    /**
     * Passes 133 and the index to the base constructor and also keeps index locally; the local
     * copy is what gets parceled here.
     */
    public HotWordCard(String scenario, int index) {
        super(133, index);
        this.scenario = scenario;
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.scenario);
        dest.writeString(this.hotWordId);
        dest.writeString(this.cpack);
        dest.writeInt(this.index);
        dest.writeStringList(this.arrayList);
    }

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    protected HotWordCard(Parcel in) {
        super(in);
        this.scenario = in.readString();
        this.hotWordId = in.readString();
        this.cpack = in.readString();
        this.index = in.readInt();
        this.arrayList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<HotWordCard> CREATOR = new Parcelable.Creator<HotWordCard>() {
        @Override
        public HotWordCard createFromParcel(Parcel source) {
            return new HotWordCard(source);
        }

        @Override
        public HotWordCard[] newArray(int size) {
            return new HotWordCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
