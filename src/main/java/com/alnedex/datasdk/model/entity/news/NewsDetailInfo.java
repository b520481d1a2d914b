/*
 * Models one news article's detail as public fields that can travel between Android components as
 * a Parcel, be Java-serialized or be shallow-cloned. writeToParcel and the Parcel constructor walk
 * the fields in one fixed order, nesting a typed list of NewsDetailParagraph and a
 * SubscriptionStatus. CREATOR rebuilds an instance through that constructor.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class NewsDetailInfo implements Parcelable,Serializable,Cloneable {
    public String server_time;
    public String upack;
    public String cpack;
    public String share_url;
    public int favorite;
    public String url;
    public int allow_comment;
    public List<NewsDetailParagraph> paragraphs;
    public String headimage;
    public String publish_time;
    public String t_source;
    public String source_type;
    public String logourl;
    public String title;
    public String source;
    public String comment_count;
    public int link_type;
    public String summary;
    public int share_count;
    public int like_count;

    public String html_paragraphs;

    /**
     * Java serialization accepts a stream only when this value matches, so changing it makes
     * instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 128863941801985030L;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy shares the paragraphs list and the
        // SubscriptionStatus object with the original; because the class implements Cloneable, the
        // catch that would leave null in place is not taken.
        NewsDetailInfo o = null;
        try {
            o = (NewsDetailInfo) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    @Override
    public String toString() {
        // summary, share_count and like_count are not part of this text.
        return "NewsDetailInfo{" +
                "server_time='" + server_time + '\'' +
                ", upack='" + upack + '\'' +
                ", cpack='" + cpack + '\'' +
                ", share_url='" + share_url + '\'' +
                ", favorite=" + favorite +
                ", url='" + url + '\'' +
                ", allow_comment=" + allow_comment +
                ", paragraphs=" + paragraphs +
                ", headimage='" + headimage + '\'' +
                ", publish_time='" + publish_time + '\'' +
                ", t_source='" + t_source + '\'' +
                ", source_type='" + source_type + '\'' +
                ", logourl='" + logourl + '\'' +
                ", title='" + title + '\'' +
                ", source='" + source + '\'' +
                ", comment_count='" + comment_count + '\'' +
                ", link_type='" + link_type + '\'' +
                ", html_paragraphs='" + html_paragraphs + '\'' +
                ", subscriptionStatus=" + subscriptionStatus +
                ", displayDetailAd=" + displayDetailAd +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, so these writes must stay in exactly the order the
        // Parcel constructor reads them; adding or moving a field on only one side shifts every
        // later value.
        dest.writeString(this.server_time);
        dest.writeString(this.upack);
        dest.writeString(this.cpack);
        dest.writeString(this.share_url);
        dest.writeInt(this.favorite);
        dest.writeString(this.url);
        dest.writeInt(this.allow_comment);
        // A null list is written as a marker and comes back as null from createTypedArrayList, not
        // as an empty list.
        dest.writeTypedList(this.paragraphs);
        dest.writeString(this.headimage);
        dest.writeString(this.publish_time);
        dest.writeString(this.t_source);
        dest.writeString(this.source_type);
        dest.writeString(this.logourl);
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeString(this.comment_count);
        dest.writeInt(this.link_type);
        dest.writeString(this.summary);
        dest.writeInt(this.share_count);
        dest.writeInt(this.like_count);
        dest.writeString(this.html_paragraphs);
        // Writes the class name before the contents so the reader can find
        // SubscriptionStatus.CREATOR; a null status is read back as null.
        dest.writeParcelable(this.subscriptionStatus, flags);
        dest.writeInt(this.displayDetailAd);
    }

    /**
     * Leaves every field null or zero.
     */
    public NewsDetailInfo() {
    }

    protected NewsDetailInfo(Parcel in) {
        this.server_time = in.readString();
        this.upack = in.readString();
        this.cpack = in.readString();
        this.share_url = in.readString();
        this.favorite = in.readInt();
        this.url = in.readString();
        this.allow_comment = in.readInt();
        this.paragraphs = in.createTypedArrayList(NewsDetailParagraph.CREATOR);
        this.headimage = in.readString();
        this.publish_time = in.readString();
        this.t_source = in.readString();
        this.source_type = in.readString();
        this.logourl = in.readString();
        this.title = in.readString();
        this.source = in.readString();
        this.comment_count = in.readString();
        this.link_type = in.readInt();
        this.summary = in.readString();
        this.share_count = in.readInt();
        this.like_count = in.readInt();
        this.html_paragraphs = in.readString();
        // The class loader is needed to resolve the class name that writeParcelable stored.
        this.subscriptionStatus = in.readParcelable(SubscriptionStatus.class.getClassLoader());
        this.displayDetailAd = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<NewsDetailInfo> CREATOR = new Parcelable.Creator<NewsDetailInfo>() {
        @Override
        public NewsDetailInfo createFromParcel(Parcel source) {
            return new NewsDetailInfo(source);
        }

        @Override
        public NewsDetailInfo[] newArray(int size) {
            return new NewsDetailInfo[size];
        }
    };

    // add subscription status
    public SubscriptionStatus subscriptionStatus;

    /**
     * Declared after CREATOR but still the last int written to and read from the parcel, right
     * after subscriptionStatus.
     */
    public int displayDetailAd; // 显示文章详情广告
}
