/*
 * Maps a feed news item to a flat share form and back, and builds the share form from JSON or a
 * Parcel. Types are kept twice: as hex strings like "0x00000010" in contentType, displayType and
 * linkType, and as ints in content_type, display_type and link_type. shiftFromNews copies both
 * forms, while parse and typeToInt derive the ints from the strings, and shiftToNews rebuilds the
 * display and link ints from the strings. One CirImg thumbnail stands for the news images. For the
 * video display type it also carries the video URL and format, so that shiftToNews can recreate
 * the video info.
 */
package com.module.base.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.VideoInfo;
import com.module.base.circle.model.CirImg;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareNews implements Parcelable {

    public String content_id;

    public String scenario;

    public String title;

    public String summary;

    public CirImg thumbnail;

    public String contentType;

    public String displayType;
    public String linkType;

    /**
     * transient only affects Java serialization; these ints are still parceled next to their
     * strings.
     */
    public transient int content_type;

    public transient int display_type;

    public transient int link_type;

    public String source;

    public String source_logo;

    public String link;

    /**
     * Not parceled, so an instance rebuilt from a Parcel always has the initializer value 1.
     */
    public transient int shareType = 1;

    /**
     * Recomputes the int types from the hex strings. This is needed when only the string fields
     * were set, because nothing else keeps the two forms in step. parse already does the same
     * itself.
     */
    public void typeToInt(){
        content_type = FlowNewsinfo.Parser.parseHexInt(contentType);
        display_type = FlowNewsinfo.Parser.parseHexInt(displayType);
        link_type = FlowNewsinfo.Parser.parseHexInt(linkType);
    }

    /**
     * Returns null for null input. Otherwise it copies field by field, with surl mapping to surl
     * and img_url to url. cirImg2NewsImg below is the inverse mapping.
     */
    public static CirImg newsImg2CirImg(Imgs img){
        CirImg cirImg = null;
        if(img != null) {
            cirImg = new CirImg();
            cirImg.setWidth(img.width);
            cirImg.setHeight(img.height);
            cirImg.setSurl(img.surl);
            cirImg.setUrl(img.img_url);
            cirImg.setFormat(img.format);
        }

        return cirImg;
    }

    public static Imgs cirImg2NewsImg(CirImg cirImg){
        Imgs img = null;

        if(cirImg != null){
            img = new Imgs();
            img.width = cirImg.getWidth();
            img.height = cirImg.getHeight();
            img.surl = cirImg.getSurl();
            img.img_url = cirImg.getUrl();
            img.format = cirImg.getFormat();
        }

        return img;
    }

    public static ShareNews shiftFromNews(FlowNewsinfo news){
        ShareNews shareNews = new ShareNews();

        shareNews.content_id = news.content_id;
        shareNews.scenario = news.scenario;
        shareNews.title = news.title;
        shareNews.summary = news.summary;
        // Removes every CRLF pair, leaving lone \r or \n in place, and then trims. For example, "
        // a\r\nb " becomes "ab".
        if(shareNews.summary != null) {
            shareNews.summary = shareNews.summary.replace("\r\n", "");
            shareNews.summary = shareNews.summary.trim();
        }
        // Only the first list image is used. With no images the thumbnail stays null, even for a
        // video item.
        Imgs img = null;
        if(news.list_images != null && news.list_images.size() > 0) {
            img = news.list_images.get(0);
        }
        if(img != null){
            shareNews.thumbnail = newsImg2CirImg(img);
            // 0x200000: video display type
            if(news.display == 2097152 && news.list_video != null){
                // The thumbnail keeps the first image's width and height but points at the video.
                // Its url becomes the video URL, and its surl becomes the video thumbnail's surl
                // or, when that is empty, the video thumbnail's img_url.
                shareNews.thumbnail.setFormat("mp4");
                shareNews.thumbnail.setUrl(news.list_video.url);
                if(news.list_video.thumbnail != null) {
                    shareNews.thumbnail.setSurl(!TextUtils.isEmpty(news.list_video.thumbnail.surl)
                            ? news.list_video.thumbnail.surl : news.list_video.thumbnail.img_url);
                }
                // If the video thumbnail gave no preview, this falls back to the first image's
                // surl and then to its img_url.
                if(TextUtils.isEmpty(shareNews.thumbnail.getSurl())){
                    shareNews.thumbnail.setSurl(!TextUtils.isEmpty(img.surl) ? img.surl : img.img_url);
                }
            }
        }
        // Formats the int as "0x" plus eight lowercase hex digits. For example, 255 becomes
        // "0x000000ff" and -1 becomes "0xffffffff".
        shareNews.contentType = "0x" + String.format("%08x", news.content_type);
        shareNews.content_type = news.content_type;
        shareNews.displayType = news.displayStr;
        shareNews.display_type = news.display;
        shareNews.linkType = news.linkType;
        shareNews.link_type = news.link_type;
        shareNews.source = news.source;
        // An empty string rather than null when there is no subscription status.
        shareNews.source_logo = news.subscriptionStatus != null ? news.subscriptionStatus.getLogoUrl() : "";
        shareNews.link = news.share_url;

        return shareNews;
    }

    public static FlowNewsinfo shiftToNews(ShareNews shareNews){
        FlowNewsinfo news = new FlowNewsinfo();

        news.content_id = shareNews.content_id;
        news.scenario = shareNews.scenario;
        news.title = shareNews.title;
        news.summary = shareNews.summary;

        // content_type is copied as an int, while display and link_type are re-parsed from their
        // strings. If a string is out of step with its int field, the string decides the result.
        news.content_type = shareNews.content_type;
        news.displayStr = shareNews.displayType;
        news.display = FlowNewsinfo.Parser.parseHexInt(shareNews.displayType);
        news.linkType = shareNews.linkType;
        news.link_type = FlowNewsinfo.Parser.parseHexInt(shareNews.linkType);
        news.source = shareNews.source;
        news.share_url = shareNews.link;

        // list_images is always a non-null list, and it stays empty when there is no thumbnail.
        news.list_images = new ArrayList<Imgs>(1);
        if(shareNews.thumbnail != null){
            Imgs img = cirImg2NewsImg(shareNews.thumbnail);
            news.list_images.add(img);
            // 0x200000: video display type
            if(news.display == 2097152){
                // Reverses the video mapping of shiftFromNews: the thumbnail's url is taken as the
                // video URL, and the same Imgs object serves as both the list image and the video
                // thumbnail.
                news.list_video = new VideoInfo();
                news.list_video.url = shareNews.thumbnail.getUrl();
                news.list_video.thumbnail = img;
            }
        }

        return news;
    }

    public static ShareNews parse(JSONObject jsonData){
        if(jsonData == null){
            return null;
        }

        ShareNews news = new ShareNews();

        news.content_id = jsonData.optString("content_id");
        news.scenario = jsonData.optString("scenario");
        news.title = jsonData.optString("title");
        // optString gives "" for a missing key. The int types are derived right after their
        // strings, so no typeToInt call is needed after parsing.
        news.summary = jsonData.optString("summary");
        news.thumbnail = CirImg.parse(jsonData.optJSONObject("thumbnail"));
        news.contentType = jsonData.optString("contentType");
        news.content_type = FlowNewsinfo.Parser.parseHexInt(news.contentType);
        news.displayType = jsonData.optString("displayType");
        news.display_type = FlowNewsinfo.Parser.parseHexInt(news.displayType);
        news.linkType = jsonData.optString("linkType");
        news.link_type = FlowNewsinfo.Parser.parseHexInt(news.linkType);
        news.source = jsonData.optString("source");
        news.source_logo = jsonData.optString("source_logo");
        news.link = jsonData.optString("link");

        return news;
    }

    public ShareNews(){
    }

    protected ShareNews(Parcel in) {
        // Reads in exactly the order writeToParcel writes. shareType is not part of that sequence.
        content_id = in.readString();
        scenario = in.readString();
        title = in.readString();
        summary = in.readString();
        thumbnail = in.readParcelable(CirImg.class.getClassLoader());
        contentType = in.readString();
        content_type = in.readInt();
        displayType = in.readString();
        display_type = in.readInt();
        linkType = in.readString();
        link_type = in.readInt();
        source = in.readString();
        source_logo = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content_id);
        dest.writeString(scenario);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(contentType);
        dest.writeInt(content_type);
        dest.writeString(displayType);
        dest.writeInt(display_type);
        dest.writeString(linkType);
        dest.writeInt(link_type);
        dest.writeString(source);
        dest.writeString(source_logo);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareNews> CREATOR = new Creator<ShareNews>() {
        @Override
        public ShareNews createFromParcel(Parcel in) {
            return new ShareNews(in);
        }

        @Override
        public ShareNews[] newArray(int size) {
            return new ShareNews[size];
        }
    };
}
