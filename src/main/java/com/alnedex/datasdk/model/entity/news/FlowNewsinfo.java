/*
 * Holds one news feed item, filled either from a feed JSON object by the nested Parser or from an
 * Android Parcel, and passed between components as a Parcelable or Serializable value.
 * Parser.parse reads hex strings such as display and link_type into ints, then fillDefaults turns
 * null string fields into empty strings; the no-argument constructor does the same. The display
 * value then steers two methods. isValid decides whether the item has the images or video it needs
 * and can report a failure event. getCoverImageUrl builds a sized cover URL. getCoverImageUrl
 * reads the static sizes in AttsInitHelper, so AttsInitHelper.init must run first or those sizes
 * stay 0 and sizeQuery stays null.
 */
package com.alnedex.datasdk.model.entity.news;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.util.NewsDetailTools;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel hands
 * values back by position rather than by name.
 */
public class FlowNewsinfo extends BaseObj implements Serializable, Cloneable {
    private static final long serialVersionUID = 5471607912559474963L;
    public int title_line_count;
    public long id;
    public String desc;
    public int ifread;
    public String label;
    public String labelUrl;
    /**
     * Local favorite flag; isCollected and setCollected keep it in step with
     * newsDetailInfo.favorite whenever a detail object is attached.
     */
    private boolean isCollected = false;
    public String scenario;
    public String content_id;
    public int content_type;
    public String title;
    public String translationTitle;
    public String summary;
    public String publish_time;
    public long server_time;
    /**
     * Int form of displayStr, parsed as hex by Parser.parseHexInt; it selects the branch taken in
     * isValid and getCoverImageUrl, and it is 0 when the JSON value is missing or not hex.
     */
    public int display;
    public String displayStr;
    public ArrayList<Imgs> list_images;
    public String source;
    public String url;
    public String link;
    public String originalurl;
    /**
     * Hex-parsed form of linkType, read by isValid for items whose display is 0x1000.
     */
    public int link_type;
    public String linkType;
    public int flag;
    public int top;
    public int click_count;
    public int like_count;
    public int share_count;
    public int is_liked;
    public int comment_count;
    public String cpack;
    public String share_url;
    /**
     * Detail object whose favorite value overrides isCollected and whose share_url backs up an
     * empty share_url.
     */
    public NewsDetailInfo newsDetailInfo;
    public VideoInfo list_video;
    public String t_source;
    public String logourl;
    public int loading_list_page;
    public int is_folded;
    public int label_switch;
    public boolean isOffline = false;
    public boolean isPush;
    /**
     * Transient, so Java serialization drops it, yet writeToParcel still writes it and the Parcel
     * constructor reads it back.
     */
    public transient String scenarioTarget;
    public String videoId;
    public SubscriptionStatus subscriptionStatus;
    public int displayAdMalac;
    /**
     * Defaults to 1 when the JSON has no is_display_ad key.
     */
    public int displayDetailAd;
    public int impression_count;

    /**
     * Rebuilds items through the protected Parcel constructor, so that constructor's read order
     * decides which value lands in which field.
     */
    public static final Parcelable.Creator<FlowNewsinfo> CREATOR = new Parcelable.Creator<FlowNewsinfo>() {
        @Override
        public FlowNewsinfo createFromParcel(Parcel source) {
            return new FlowNewsinfo(source);
        }

        @Override
        public FlowNewsinfo[] newArray(int size) {
            return new FlowNewsinfo[size];
        }
    };

    /**
     * Returns whatever copy returns, so a clone gets its own image list and is null when the base
     * clone throws.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Sets item_type to 101 and replaces the null string fields listed in fillDefaults with empty
     * strings before any caller sees the item.
     */
    public FlowNewsinfo() {
        item_type = 101;
        Parser.fillDefaults(this);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, after the base class reads its
     * own part; item_type is set to 101 after super(source), overriding whatever the base class
     * assigned.
     */
    protected FlowNewsinfo(Parcel source) {
        super(source);
        item_type = 101;
        id = source.readLong();
        desc = source.readString();
        ifread = source.readInt();
        label = source.readString();
        labelUrl = source.readString();
        isCollected = source.readByte() != 0;
        scenario = source.readString();
        content_id = source.readString();
        content_type = source.readInt();
        title = source.readString();
        translationTitle = source.readString();
        summary = source.readString();
        publish_time = source.readString();
        server_time = source.readLong();
        display = source.readInt();
        displayStr = source.readString();
        // createTypedArrayList gives null back when writeTypedList wrote a null list, so a null
        // list_images stays null across the round trip.
        list_images = source.createTypedArrayList(Imgs.CREATOR);
        this.source = source.readString();
        url = source.readString();
        link = source.readString();
        originalurl = source.readString();
        link_type = source.readInt();
        linkType = source.readString();
        flag = source.readInt();
        top = source.readInt();
        click_count = source.readInt();
        like_count = source.readInt();
        share_count = source.readInt();
        is_liked = source.readInt();
        comment_count = source.readInt();
        cpack = source.readString();
        share_url = source.readString();
        newsDetailInfo = (NewsDetailInfo) source.readParcelable(NewsDetailInfo.class.getClassLoader());
        list_video = (VideoInfo) source.readParcelable(VideoInfo.class.getClassLoader());
        t_source = source.readString();
        logourl = source.readString();
        loading_list_page = source.readInt();
        is_folded = source.readInt();
        label_switch = source.readInt();
        isOffline = source.readByte() != 0;
        isPush = source.readByte() != 0;
        videoId = source.readString();
        subscriptionStatus = (SubscriptionStatus) source.readParcelable(SubscriptionStatus.class.getClassLoader());
        displayAdMalac = source.readInt();
        scenarioTarget = source.readString();
        displayDetailAd = source.readInt();
        impression_count = source.readInt();
    }

    /**
     * Uses this item's own share_url unless it is null or empty and a detail object is attached;
     * only then is the detail object's share_url returned.
     */
    public String getShareUrl() {
        if ((TextUtils.isEmpty(this.share_url)) && (newsDetailInfo != null)) {
            return newsDetailInfo.share_url;
        } else {
            return share_url;
        }
    }

    /**
     * The attached detail object wins: a favorite of 1 sets the local flag to true and any other
     * value sets it to false. Without a detail object the local flag is returned as stored.
     */
    public boolean isCollected() {
        if (newsDetailInfo != null) {
            isCollected = newsDetailInfo.favorite == 1;
        }
        return isCollected;
    }

    /**
     * Writes both the local flag and, when present, the detail object's favorite as 1 or 0, so
     * later isCollected calls agree.
     */
    public void setCollected(boolean collected) {
        isCollected = collected;
        if (newsDetailInfo != null)
            newsDetailInfo.favorite = collected ? 1 : 0;
    }


    public boolean isVideoOrBigImage() {
        return display == 0x8 || (display == 0x1000);
    }

    /**
     * Returns url unless it is null or empty, in which case originalurl (origin_url in the JSON)
     * is returned.
     */
    public String getPreferredUrl() {
        if (TextUtils.isEmpty(url)) {
            return originalurl;
        } else {
            return url;
        }
    }

    /**
     * Checks that the item carries what its display value needs, and can report a NewsInfo_Invalid
     * event with the content id. Display 0 always fails; 1 needs a title; 2, 8 and 0x400 need one
     * image with a URL; 4 needs three; 0x1000 needs list_video with a URL or id; 0x80000 needs one
     * image that is not a GIF. Any other display value passes. For example, display 4 with two
     * images returns false and, with report set, sends an img lost event.
     */
    boolean isValid(boolean report) {
        switch (display) {
            case 0x0: {
                if (report) {
                    String msg = String.format("contentId:%s,error:title lost", content_id);
                    XZReportAgent.reportEvent("NewsInfo_Invalid", msg, null);
                }
                return false;
            }
            case 0x0001:
            {
                boolean valid = true;
                if (TextUtils.isEmpty(title)) {
                    valid = false;
                    if (report) {
                        String msg = String.format("contentId:%s,error:title" + " lost", content_id);
                        XZReportAgent.reportEvent("NewsInfo_Invalid", msg, null);
                    }
                }
                return valid;
            }
            case 0x0002:
            case 0x8:
            case 0x0400: {
                boolean valid = hasImages(1);
                if (!valid && report) {
                    String msg = String.format("contentId:%s," + "error:img lost,display:%s", content_id, StringUtils.intToHexString(display, 8));
                    XZReportAgent.reportEvent("NewsInfo_Invalid", msg, null);
                }
                return valid;
            }
            case 0x0004: {
                boolean valid = hasImages(3);
                if (!valid && report) {
                    String msg = String.format("contentId:%s," + "error:img lost,display:%s", content_id, StringUtils.intToHexString(display, 8));
                    XZReportAgent.reportEvent("NewsInfo_Invalid", msg, null);
                }
                return valid;
            }
            case 0x1000: {
                // link type 0x8000 needs a video url, all others a video id
                boolean valid = list_video != null && (link_type == 0x8000 ? !TextUtils.isEmpty(list_video.url) : !TextUtils.isEmpty(list_video.video_id));
                if (!valid && report) {
                    String msg = String.format("contentId:%s," + "error:videoId lost", content_id);
                    XZReportAgent.reportEvent("NewsInfo_Invalid", msg, null);
                }
                return valid;

            }

            // 0x0080000 equals 0x80000, the same value getCoverImageUrl tests.
            case 0x0080000: {

                boolean valid = hasImages(1);
                if (!valid && report) {
                    String msg = String.format("contentId:%s," + "error:img lost,display:%s", content_id, StringUtils.intToHexString(display, 8));
                    XZReportAgent.reportEvent("NewsInfo_Invalid", msg, null);
                    // Returns early so a missing image is reported once and the GIF check below is
                    // skipped.
                    return valid;
                }
                // A first image in GIF format, matched case-insensitively, fails validation, but
                // unlike a missing image it is not reported.
                if (valid) {
                    Imgs img = list_images.get(0);
                    if (null != img && "gif".equalsIgnoreCase(img.format)) {
                        valid = false;
                    }
                }
                return valid;
            }
            default:
                return true;
        }
    }

    /**
     * True when count is zero or negative. Otherwise the list must hold at least count entries,
     * and each of the first count entries must have a non-empty img_url; later entries are not
     * checked. For example, count 3 with image URLs a, b and an empty one fails at index 2.
     */
    private boolean hasImages(int count) {
        if (count > 0) {
            if (list_images == null || list_images.size() < count)
                return false;
            int index = 0;
            for (; index < count; index++) {
                Imgs img = list_images.get(index);
                if (TextUtils.isEmpty(img.img_url)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * The ArrayList of images is cloned, so adding or removing entries on the copy leaves this
     * item's list alone. Both lists still hold the same Imgs objects, and no other reference field
     * is copied here. Returns null when the base clone throws.
     */
    public FlowNewsinfo copy() {
        try {
            FlowNewsinfo newsinfo = (FlowNewsinfo) super.clone();
            if (list_images != null)
                newsinfo.list_images = (ArrayList<Imgs>) list_images.clone();
            return newsinfo;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Write order must mirror the Parcel constructor field by field; a new field has to be added
     * at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.desc);
        dest.writeInt(this.ifread);
        dest.writeString(this.label);
        dest.writeString(this.labelUrl);
        dest.writeByte(this.isCollected ? (byte) 1 : (byte) 0);
        dest.writeString(this.scenario);
        dest.writeString(this.content_id);
        dest.writeInt(this.content_type);
        dest.writeString(this.title);
        dest.writeString(this.translationTitle);
        dest.writeString(this.summary);
        dest.writeString(this.publish_time);
        dest.writeLong(this.server_time);
        dest.writeInt(this.display);
        dest.writeString(this.displayStr);
        dest.writeTypedList(this.list_images);
        dest.writeString(this.source);
        dest.writeString(this.url);
        dest.writeString(this.link);
        dest.writeString(this.originalurl);
        dest.writeInt(this.link_type);
        dest.writeString(this.linkType);
        dest.writeInt(this.flag);
        dest.writeInt(this.top);
        dest.writeInt(this.click_count);
        dest.writeInt(this.like_count);
        dest.writeInt(this.share_count);
        dest.writeInt(this.is_liked);
        dest.writeInt(this.comment_count);
        dest.writeString(this.cpack);
        dest.writeString(this.share_url);
        dest.writeParcelable(this.newsDetailInfo, flags);
        dest.writeParcelable(this.list_video, flags);
        dest.writeString(this.t_source);
        dest.writeString(this.logourl);
        dest.writeInt(this.loading_list_page);
        dest.writeInt(this.is_folded);
        dest.writeInt(this.label_switch);
        dest.writeByte(this.isOffline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPush ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoId);
        dest.writeParcelable(this.subscriptionStatus, flags);
        dest.writeInt(this.displayAdMalac);
        dest.writeString(this.scenarioTarget);
        dest.writeInt(this.displayDetailAd);
        dest.writeInt(this.impression_count);
    }


    @Override
    public String toString() {
        return "FlowNewsinfo{" + "id=" + id + ", desc='" + desc + '\'' + ", ifread=" + ifread + ", label='" + label + '\'' + ", labelUrl='" + labelUrl + '\'' + ", isCollected=" + isCollected + ", scenario='" + scenario + '\'' + ", content_id='" + content_id + '\'' + ", content_type=" + content_type + ", title='" + title + '\'' + ", translationTitle='" + translationTitle + '\'' + ", summary='" + summary + '\'' + ", publish_time='" + publish_time + '\'' + ", server_time=" + server_time + ", display=" + display + ", displayStr='" + displayStr + '\'' + ", list_images=" + list_images + ", source='" + source + '\'' + ", url='" + url + '\'' + ", link='" + link + '\'' + ", originalurl='" + originalurl + '\'' + ", link_type=" + link_type + ", linkType='" + linkType + '\'' + ", flag=" + flag + ", top=" + top + ", click_count=" + click_count + ", like_count=" + like_count + ", share_count=" + share_count + ", is_liked=" + is_liked + ", comment_count=" + comment_count + ", cpack='" + cpack + '\'' + ", share_url='" + share_url + '\'' + ", newsDetailInfo=" + newsDetailInfo + ", list_video=" + list_video + ", t_source='" + t_source + '\'' + ", logourl='" + logourl + '\'' + ", loading_list_page=" + loading_list_page + ", is_folded=" + is_folded + ", label_switch=" + label_switch + ", displayCount=" + displayCount + ", isOffline=" + isOffline + ", isPush=" + isPush + ", scenario_target='" + scenarioTarget + '\'' + ", videoId='" + videoId + '\'' + ", subscriptionStatus=" + subscriptionStatus + ", displayAdMalac=" + displayAdMalac + '}';
    }

    /**
     * Builds the cover image URL for the current display value and returns an empty string when no
     * usable image is found. Sizes come either from the image's own width and height or from
     * AttsInitHelper.
     */
    public String getCoverImageUrl() {
        String url = "";
        // For these three display values the first image is used without resizing. The URL is its
        // surl if non-empty; otherwise it is empty for mp4 or gif formats (exact lowercase match),
        // and img_url for anything else. The branch yields nothing when the first image has no
        // img_url.
        if (display == 0x00080000 || display == 0x0400 || display == 2097152) {
            if (list_images != null && list_images.size() > 0 && !TextUtils.isEmpty(list_images.get(0).img_url)) {
                Imgs img = list_images.get(0);
                url = img.surl.length() > 0 ? img.surl : "mp4".equals(img.format) || "gif".equals(img.format) ? "" : img.img_url;
            }
        } else if (display == 0x0001000) {
            String _url = "";
            int width = 0, height = 0;
            // The video thumbnail takes precedence over list_images; with neither present, _url
            // stays empty and the sizes stay 0.
            if (list_video != null && list_video.thumbnail != null) {
                _url = list_video.thumbnail.img_url;
                width = list_video.thumbnail.width;
                height = list_video.thumbnail.height;
            } else if (list_images != null && list_images.size() > 0) {
                Imgs img = list_images.get(0);
                if (img != null) {
                    _url = !TextUtils.isEmpty(img.surl) ? img.surl : img.img_url;
                    width = img.width;
                    height = img.height;
                }
            }

            // Width and height above 1 count as known. A known size keeps the source width and
            // derives the height as width times 0.565, rounded: a 1280-wide thumbnail gives
            // (int)(723.2 + 0.5) = 723. Otherwise the device width less edgePadding on both sides
            // is used in the same way.
            if (width > 1 && height > 1) {
                url = ImageUtils.composeImgUrl(_url,
                        width,
                        (int) (width * 0.565f + 0.5f));
            } else {
                int deviceWidth = DeviceConfig.getDeviceWidth() - AttsInitHelper.edgePadding * 2;
                url = ImageUtils.composeImgUrl(_url,
                        deviceWidth,
                        (int) (deviceWidth * 0.565f + 0.5f));
            }
        } else if (display == 0x8) {
            String _url = "";
            int width = 0;
            int height = 0;
            if (list_images != null && list_images.size() > 0) {
                _url = !TextUtils.isEmpty(list_images.get(0).surl) ? list_images.get(0).surl : list_images.get(0).img_url;
                width = list_images.get(0).width;
                height = list_images.get(0).height;
            }

            // The width is capped at the device width and the height scaled to keep the aspect
            // ratio. A 2000x1000 image on a 1080-wide device gives 1080x540, while a 600x400 image
            // keeps 600x400.
            if (width > 1 && height > 1) {
                int deviceWith = Math.min(width, DeviceConfig.getDeviceWidth());
                url = ImageUtils.composeImgUrl(_url,
                        deviceWith,
                        (int) ((float) (height *
                                deviceWith) / width));
            } else {
                // Without a known size, falls back to the full-width size computed in
                // initDeviceSizes.
                url = ImageUtils.composeImgUrl(_url,
                        AttsInitHelper.deviceWidth,
                        AttsInitHelper.deviceWidthHeight);
            }
        } else if (display == 0x00000004) {
            // Uses the first image, preferring surl, at the grid cell size from initGridSizes
            // through composeLargeImgUrl.
            if (list_images != null && list_images.size() > 0) {
                String _url = !TextUtils.isEmpty(list_images.get(0).surl) ? list_images.get(0).surl : list_images.get(0).img_url;
                url = ImageUtils.composeLargeImgUrl(_url,
                        AttsInitHelper.gridWidth,
                        AttsInitHelper.gridHeight);
            }
        } else {
            // Any other display value gets the shared sizeQuery suffix built once in
            // initSizeQuery.
            if (list_images != null && list_images.size() > 0 &&
                    !TextUtils.isEmpty(list_images.get(0).img_url)) {
                url = ImageUtils.composeImgUrl(
                        list_images.get(0).surl.length() > 0 ? list_images.get(0).surl : list_images.get(0).img_url,
                        AttsInitHelper.sizeQuery);
            }
        }

        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Process-wide image sizes shared by every FlowNewsinfo. Each guarded initializer computes its
     * values only while they are still 0, or null for sizeQuery. The first call fixes them, and
     * later calls with other arguments leave them unchanged.
     */
    public static final class AttsInitHelper {
        public static int deviceWidth;
        public static int deviceWidthHeight;
        public static int gridWidth;
        public static int gridHeight;
        public static int spacedGridWidth;
        public static int spacedGridHeight;
        public static int fullWidth;
        public static int fullHeight;

        public static int largeWidth;
        public static int largeHeight;

        public static int edgePadding;

        public static String sizeQuery;

        public static int sampleWidth;
        public static int sampleHeight;

        /**
         * sampleWidth, sampleHeight and edgePadding are overwritten on every call, unlike the
         * guarded sizes computed by the initializers that follow.
         */
        public static void init(Context c, int screenWidth, int screenHeight, int gridPadding, int edgePadding) {
            sampleWidth = screenWidth;
            sampleHeight = screenHeight;
            AttsInitHelper.edgePadding = edgePadding;
            initSizeQuery(c, screenWidth, screenHeight);
            initDeviceSizes(c);
            initGridSizes(c, gridPadding);
            initSpacedGridSizes(c, edgePadding);
            initFullSizes(c);
            initPaddedSizes(c);
            initLargeSizes(c, edgePadding);
        }

        /**
         * Builds a suffix of the form &width=W&height=H by multiplying both screen sides by the
         * ratio ImageUtils.Geometric returns for 200 and the screen width. Each product is
         * truncated to int.
         */
        public static void initSizeQuery(Context c, int screenWidth, int screenHeight) {
            if (sizeQuery == null) {
                int miniSide = 200;
                double ratio = ImageUtils.Geometric(miniSide, screenWidth);
                sizeQuery = new StringBuilder(35).append("&width=")
                        .append((int) ((double) screenWidth * ratio))
                        .append("&height=")
                        .append((int) ((double) screenHeight * ratio)).toString();
            }
        }

        /**
         * Full device width, with a height of width times 0.562, rounded: 1080 gives (int)(606.96
         * + 0.5) = 607.
         */
        public static void initDeviceSizes(Context c) {
            if (deviceWidth == 0) {
                deviceWidth = DeviceConfig.getDeviceWidth();
                deviceWidthHeight = (int) (deviceWidth * 0.562f + 0.5f);
            }
        }

        /**
         * Splits the width left after padding on both sides into three 4:3 cells using integer
         * division. A 1080 device with padding 30 gives (1080 - 60) / 3 = 340 wide and 255 high.
         */
        public static void initGridSizes(Context c, int _padding) {
            if (gridWidth == 0) {
                int paddingLeft = _padding, paddingRight = _padding;
                gridWidth = (DeviceConfig.getDeviceWidth() - paddingLeft - paddingRight) / 3;
                gridHeight = (int) (gridWidth * 0.75d);
            }
        }

        /**
         * Three cells after side padding and two 3dp gaps, then widened by a ninth of the cell
         * width spread over three. With a 1080 device, padding 30 and a 9 px gap: (1080 - 60 - 18)
         * / 3 = 334, then (1002 + 37) / 3 = 346 wide and (int)(259.5) = 259 high.
         */
        public static void initSpacedGridSizes(Context c, int _padding) {
            if (spacedGridWidth == 0) {
                int dPad = DensityUtils.dp2px(c, 3);
                spacedGridWidth = (DeviceConfig.getDeviceWidth() - _padding - _padding - dPad - dPad) / 3;
                spacedGridWidth = (spacedGridWidth * 3 + (spacedGridWidth / 9)) / 3;
                spacedGridHeight = (int) (spacedGridWidth * 0.75d);
            }
        }

        /**
         * Full device width and three quarters of the device height.
         */
        public static void initFullSizes(Context c) {
            if (fullWidth == 0) {
                fullWidth = DeviceConfig.getDeviceWidth();
                fullHeight = (int) (DeviceConfig.getDeviceHeight() * 0.75d);
            }
        }

        public static void initPaddedSizes(Context c) {
            if (fullWidth == 0) {
                fullWidth = DeviceConfig.getDeviceWidth() - DensityUtils.dp2px(c, 16) * 2;
                fullHeight = (int) (DeviceConfig.getDeviceHeight() * 0.75d);
            }
        }

        /**
         * Seventy percent of the padded width at a 0.5625 ratio. With 1080 and padding 30,
         * (int)(1020 * 0.7) = 714 wide and (int)(714 * 0.5625) = 401 high.
         */
        public static void initLargeSizes(Context c, int _padding) {
            if (largeWidth == 0) {
                largeWidth = (int) ((DeviceConfig.getDeviceWidth() - _padding - _padding) * 0.7f);
                largeHeight = (int) (largeWidth * 0.5625f);
            }
        }

    }


    public static final class Parser {
        /**
         * Reads all fields inside one try block, so a JSON error stops parsing at that point and
         * keeps what was read so far. For example, a list_images value that is not an array makes
         * getJSONArray throw. Each call returns a new item and never null.
         */
        public static FlowNewsinfo parse(JSONObject obj) {

            FlowNewsinfo newsInfo = new FlowNewsinfo();

            try {
                // content_id falls back from content_id to contentId, then to the numeric form of
                // content_id, which yields "0" when neither key is present.
                newsInfo.content_id = obj.optString("content_id", "");
                if (StringUtils.isEmpty(newsInfo.content_id)) {
                    newsInfo.content_id = obj.optString("contentId");
                }
                if (StringUtils.isEmpty(newsInfo.content_id)) {
                    newsInfo.content_id = obj.optLong("content_id") + "";
                }
                // content_type accepts either key as hex; contentType is used only when
                // content_type parses to 0.
                newsInfo.content_type = parseHexInt(obj.optString("content_type", ""));
                if (newsInfo.content_type == 0) {
                    newsInfo.content_type = parseHexInt(obj.optString("contentType", ""));
                }
                newsInfo.title = obj.optString("title", "");
                newsInfo.translationTitle = obj.optString("translation_title", "");
                newsInfo.summary = obj.optString("summary", "");
                newsInfo.publish_time = obj.optString("publish_time", "");
                newsInfo.server_time = obj.optLong("server_time");
                newsInfo.displayStr = obj.optString("display", "");
                newsInfo.display = parseHexInt(newsInfo.displayStr);

                if (obj.has("list_images")) {
                    JSONArray imgArr = obj.getJSONArray("list_images");
                    int len = imgArr.length();
                    // An empty array leaves list_images null rather than empty, and entries for
                    // which Imgs.Parser returns null are dropped.
                    if (len > 0) {
                        newsInfo.list_images = new ArrayList<>(len);
                        for (int i = 0; i < len; i++) {
                            Imgs img = Imgs.Parser.parse(imgArr.getJSONObject(i));
                            if (img != null)
                                newsInfo.list_images.add(img);
                        }
                    }
                }

                newsInfo.source = obj.optString("source", "");
                newsInfo.url = obj.optString("url", "");
                newsInfo.link = obj.optString("link", "");
                newsInfo.originalurl = obj.optString("origin_url", "");

                newsInfo.linkType = obj.optString("link_type", "");
                newsInfo.link_type = parseHexInt(newsInfo.linkType);

                newsInfo.flag = obj.optInt("flag");
                newsInfo.top = obj.optInt("top");
                newsInfo.click_count = obj.optInt("click_count");
                newsInfo.like_count = obj.optInt("like_count");
                newsInfo.share_count = obj.optInt("share_count");
                newsInfo.is_liked = obj.optInt("is_liked");
                newsInfo.comment_count = obj.optInt("comment_count");
                newsInfo.cpack = obj.optString("cpack", "");
                newsInfo.share_url = obj.optString("share_url", "");
                newsInfo.label_switch = parseHexInt(obj.optString("label_switch", ""));

                newsInfo.t_source = obj.optString("t_source", "");
                newsInfo.logourl = obj.optString("logourl", "");
                newsInfo.newsDetailInfo = NewsDetailTools.parseNewsDetailInfo(null, obj);
                newsInfo.list_video = VideoInfo.Parser.fromJson(obj.optJSONObject("list_video"));
                newsInfo.scenario = obj.optString("scenario", "");

                if (obj.has("subscription_info")) {
                    newsInfo.subscriptionStatus = SubscriptionStatus.fromJson(obj.optJSONObject("subscription_info"));
                }
                newsInfo.displayDetailAd = obj.optInt("is_display_ad", 1);
                newsInfo.impression_count = obj.optInt("impression_count", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // id is the numeric content id: "12345" gives 12345, while a non-numeric
                // content_id throws here and leaves id at 0.
                newsInfo.id = Long.valueOf(newsInfo.content_id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Ensures none of the string fields listed in fillDefaults is null, whatever the JSON
            // held or wherever parsing stopped.
            fillDefaults(newsInfo);

            return newsInfo;
        }

        // Parses a hex value with or without a 0x prefix; 0 when empty or invalid.
        public static int parseHexInt(String str) {
            // Example: "0x1000" becomes "1000" and then 4096, "8" gives 8, and "zz" or a value
            // above 7FFFFFFF throws inside the try and leaves 0.
            int result = 0;
            if (!TextUtils.isEmpty(str)) {
                try {
                    // Removes every occurrence of 0x or 0X in the string, not just a leading one.
                    str = str.replace("0x", "").replace("0X", "");
                    result = Integer.valueOf(str, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * Does nothing for a null item and touches only the string fields named below; displayStr
         * and linkType are not among them.
         */
        public static void fillDefaults(FlowNewsinfo newsInfo) {
            if (newsInfo == null) {
                return;
            }

            if (newsInfo.scenario == null) {
                newsInfo.scenario = "";
            }
            if (newsInfo.content_id == null) {
                newsInfo.content_id = "";
            }
            if (newsInfo.title == null) {
                newsInfo.title = "";
            }
            if (newsInfo.translationTitle == null) {
                newsInfo.translationTitle = "";
            }
            if (newsInfo.summary == null) {
                newsInfo.summary = "";
            }
            if (newsInfo.publish_time == null) {
                newsInfo.publish_time = "";
            }
            if (newsInfo.source == null) {
                newsInfo.source = "";
            }
            if (newsInfo.url == null) {
                newsInfo.url = "";
            }
            if (newsInfo.link == null) {
                newsInfo.link = "";
            }
            if (newsInfo.originalurl == null) {
                newsInfo.originalurl = "";
            }
            if (newsInfo.cpack == null) {
                newsInfo.cpack = "";
            }
            if (newsInfo.desc == null) {
                newsInfo.desc = "";
            }
            if (newsInfo.label == null) {
                newsInfo.label = "";
            }
            if (newsInfo.labelUrl == null) {
                newsInfo.labelUrl = "";
            }
            if (newsInfo.share_url == null) {
                newsInfo.share_url = "";
            }
            if (newsInfo.t_source == null) {
                newsInfo.t_source = "";
            }
            if (newsInfo.logourl == null) {
                newsInfo.logourl = "";
            }
            if (newsInfo.scenarioTarget == null) {
                newsInfo.scenarioTarget = "";
            }
            if (newsInfo.videoId == null) {
                newsInfo.videoId = "";
            }
        }
    }
}
