/*
 * Holds one article paragraph, which can be passed through a Parcel or through Java serialization.
 * The text, ad tag, image and video are written in a fixed order, and the Parcel constructor reads
 * them back in the same order. The image and video go in as nested Parcelables, so either may be
 * null on both sides. toString prints all four fields, including the nested objects' own toString
 * output.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One paragraph of an article: text (may hold html), and optionally an image or a video.
 * has_ad_tag 1 marks a paragraph after which an ad may be placed.
 */
public class NewsDetailParagraph implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String paragraph;
    public int has_ad_tag;
    public Imgs paragraph_image;
    public VideoInfo paragraph_video;

    public NewsDetailParagraph() {
    }

    protected NewsDetailParagraph(Parcel in) {
        paragraph = in.readString();
        has_ad_tag = in.readInt();
        // Each nested object is read with its own class's loader, to match writeParcelable on the
        // writing side; a null that was written comes back as null.
        paragraph_image = in.readParcelable(Imgs.class.getClassLoader());
        paragraph_video = in.readParcelable(VideoInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paragraph);
        dest.writeInt(has_ad_tag);
        dest.writeParcelable(paragraph_image, flags);
        dest.writeParcelable(paragraph_video, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsDetailParagraph> CREATOR = new Parcelable.Creator<NewsDetailParagraph>() {
        @Override
        public NewsDetailParagraph createFromParcel(Parcel source) {
            return new NewsDetailParagraph(source);
        }

        @Override
        public NewsDetailParagraph[] newArray(int size) {
            return new NewsDetailParagraph[size];
        }
    };

    @Override
    public String toString() {
        return "NewsDetailParagraph{" +
                "paragraph='" + paragraph + '\'' +
                ", has_ad_tag=" + has_ad_tag +
                ", paragraph_image=" + paragraph_image +
                ", paragraph_video=" + paragraph_video +
                '}';
    }
}
