/*
 * Converts a shared circle between the circle model and a flat share form, in both directions, and
 * also builds the share form from a JSON object or a Parcel. shiftFromCircle and shiftToCircle
 * copy the id, title, description, a single thumbnail image and the share link field by field.
 * parse reads the same fields from JSON keys. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order, with shareType first.
 */
package com.module.base.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;

import org.json.JSONObject;

public class ShareCircle implements Parcelable {

    public String circleId;

    public String circleName;

    public String desc;

    public CirImg thumbnail;

    public String link;

    /**
     * transient only keeps this out of Java serialization; it is still written to and read from
     * the Parcel. ShareNews defaults it to 1, SharePost to 2 and this class to 3.
     */
    public transient int shareType = 3;

    /**
     * The thumbnail always goes into the cover's image slot, even when it came from a video
     * thumbnail. A null thumbnail still yields a non-null Cover holding a null image.
     */
    public static CirCircleModel shiftToCircle(ShareCircle shareCircle) {
        CirCircleModel circle = new CirCircleModel();

        circle.setCircleId(shareCircle.circleId);
        circle.setTitle(shareCircle.circleName);
        circle.setDescription(shareCircle.desc);
        CirCircleModel.Cover cover = new CirCircleModel.Cover();
        cover.setImage(shareCircle.thumbnail);
        circle.setCover(cover);
        circle.setShareUrl(shareCircle.link);

        return circle;
    }

    public static ShareCircle shiftFromCircle(CirCircleModel circle){
        ShareCircle shareCircle = new ShareCircle();

        shareCircle.circleId = circle.getCircleId();
        shareCircle.circleName = circle.getTitle();
        shareCircle.desc = circle.getDescription();
        // With no cover the thumbnail stays null. Otherwise the cover image is the fallback
        // whenever the video or its thumbnail is missing.
        if(circle.getCover() != null) {
            // Video covers use the video's thumbnail when one is available
            if(circle.getCoverType() == 2 && circle.getCover().getVideo() != null
                    && circle.getCover().getVideo().getThumbnail() != null){
                shareCircle.thumbnail = circle.getCover().getVideo().getThumbnail();
            }else{
                shareCircle.thumbnail = circle.getCover().getImage();
            }
        }
        shareCircle.link = circle.getShareUrl();

        return shareCircle;
    }

    public static ShareCircle parse(JSONObject jsonData){
        if(jsonData == null){
            return null;
        }

        ShareCircle circle = new ShareCircle();

        // optString yields an empty string rather than null for a missing key, so these string
        // fields are never null after parsing.
        circle.circleId = jsonData.optString("circleId");
        circle.circleName = jsonData.optString("circleName");
        circle.desc = jsonData.optString("desc");
        circle.thumbnail = CirImg.parse(jsonData.optJSONObject("thumbnail"));
        circle.link = jsonData.optString("link");

        return circle;
    }

    public ShareCircle(){
    }

    protected ShareCircle(Parcel in) {
        // Parcel values are read by position, so shareType must be read first, just as
        // writeToParcel writes it first.
        shareType = in.readInt();
        circleId = in.readString();
        circleName = in.readString();
        desc = in.readString();
        thumbnail = in.readParcelable(CirImg.class.getClassLoader());
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shareType);
        dest.writeString(circleId);
        dest.writeString(circleName);
        dest.writeString(desc);
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareCircle> CREATOR = new Creator<ShareCircle>() {
        @Override
        public ShareCircle createFromParcel(Parcel in) {
            return new ShareCircle(in);
        }

        @Override
        public ShareCircle[] newArray(int size) {
            return new ShareCircle[size];
        }
    };
}
