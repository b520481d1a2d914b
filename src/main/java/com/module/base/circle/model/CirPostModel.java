/*
 * Holds one circle post, filled from a server JSON object through the parse overloads and create,
 * refreshed in place from a newer copy of the same post through updateModel, or rebuilt from an
 * Android Parcel. The static parse methods build a fresh model and hand it to create. create reads
 * every key with org.json's opt getters, so a missing string becomes empty and a missing number
 * zero instead of throwing. Flags such as isTop, isFine and isLike are kept as ints where 1 means
 * true, with both boolean and int accessors. writeToParcel and the Parcel constructor must keep
 * the same field order, since a Parcel carries no field names.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.JsonUtil;
import com.alnedex.datasdk.model.entity.news.VideoInfo;
import com.module.base.circle.widget.AtUserInfo;
import com.module.base.share.ShareCircle;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CirPostModel implements Parcelable, Serializable {

    private String            circleId;
    private String            postId;
    private String            userName;
    private String            icon;
    private String            text;
    /**
     * Kept as the raw server int; isTop() treats only 1 as true. isFine and isLike follow the same
     * convention.
     */
    private int               isTop;
    private int               isFine;
    private int               shareCount;
    private int               likeCount;
    private int               commentCount;
    private List<CirImg>      images;
    private String            cpack;
    private CirVideo          video;
    private int               postTime;
    private int               isLike;
    private String            shareUrl;

    private long              serverTime;  // 服务端时间
    /**
     * create fills this from the idNameMap JSON array and leaves it null on a fresh model when
     * that array is missing or empty, so readers must check for null.
     */
    public ArrayList<AtUserInfo> idNameMap;
    private String        userId;
    private int           updateTime;
    private String        title;
    private CoverBean     cover;
    private int           coverType;
    private int           postCount;
    private int           fansCount;
    private List<String>  iconList;
    /**
     * create reads only the values 1 and 2, which pick shareNews or sharePost; for any other value
     * none of the three share fields is touched.
     */
    public int             shareType;
    public ShareNews       shareNews;
    public SharePost       sharePost;
    public ShareCircle     shareCircle;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CirVideo getVideo() {
        return video;
    }

    public void setVideo(CirVideo video) {
        this.video = video;
    }

    /**
     * Returns null without calling JsonUtil when no video is set; otherwise it returns the JSON
     * form of the current video.
     */
    public String getVideoJson() {
        if(video == null)
            return null;
        return JsonUtil.toJson(video);
    }

    /**
     * A video object whose url is null or empty counts as no video, so a parsed but empty video
     * entry returns false.
     */
    public boolean hasVideo(){
        return (video != null) && (video.getUrl() != null) && (video.getUrl().length() > 0);
    }

    public void setVideoJson(String json) {
        this.video = JsonUtil.fromJson(json, CirVideo.class);
    }

    /**
     * Any value other than 1 reads as false, for example a stored 2.
     */
    public boolean isTop() {
        return isTop == 1;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop ? 1 : 0;
    }

    public int getIsTop() {
        return isTop;
    }

    /**
     * Stores the raw value as given, with no normalising to 0 or 1, unlike setIsTop(boolean).
     */
    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isFine() {
        return isFine == 1;
    }

    public void setIsFine(boolean isFine) {
        this.isFine = isFine ? 1 : 0;
    }

    public int getIsFine() {
        return isFine;
    }

    public void setIsFine(int isFine) {
        this.isFine = isFine;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Negative counts are clamped, so setLikeCount(-1) stores 0; setShareCount and setCommentCount
     * store their argument unchanged.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount < 0 ? 0 : likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<CirImg> getImages() {
        return images;
    }

    public void setImages(List<CirImg> images) {
        this.images = images;
    }

    /**
     * Goes through setImages, so the list from JsonUtil.fromJsons replaces the current images
     * outright.
     */
    public void setImagesJson(String json) {
        List<CirImg> list = JsonUtil.fromJsons(json, CirImg.class);
        setImages(list);
    }

    public String getImagesJson() {
        return JsonUtil.toJson(this.images);
    }

    public String getCpack() {
        return cpack;
    }

    public void setCpack(String cpack) {
        this.cpack = cpack;
    }

    public int getPostTime() {
        return postTime;
    }

    public void setPostTime(int postTime) {
        this.postTime = postTime;
    }

    public boolean isLike() {
        return isLike == 1;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike ? 1 : 0;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Nothing changes unless this postId is non-null and equals model's postId ignoring case, so a
     * model without an id never updates. model must be non-null whenever this postId is set,
     * because its postId is read directly. Lists and nested objects are then shared by reference
     * with model, not copied.
     */
    public void updateModel(CirPostModel model) {
        if (this.postId != null && this.postId.equalsIgnoreCase(model.postId)) {
            // An empty incoming circleId keeps the one already held here; every other field is
            // overwritten, even with empty or null values.
            if(!TextUtils.isEmpty(model.circleId)){
                this.circleId = model.circleId;
            }
            this.userName = model.userName;
            this.icon = model.icon;
            this.text = model.text;
            this.video = model.video;
            this.images = model.images;
            this.cpack = model.cpack;
            this.isLike = model.isLike;
            this.isTop = model.isTop;
            this.isFine = model.isFine;
            this.commentCount = model.commentCount;
            this.likeCount = model.likeCount;
            this.shareCount = model.shareCount;
            this.shareUrl = model.shareUrl;
            this.postTime = model.postTime;
            this.userId = model.userId;
            serverTime = model.serverTime;
            this.updateTime = model.updateTime;
            this.title = model.title;
            this.coverType = model.coverType;
            this.cover = model.cover;
            this.iconList = model.iconList;
            this.idNameMap = model.idNameMap;
            this.postCount = model.postCount;
            this.fansCount = model.fansCount;
            this.shareType = model.shareType;
            this.shareNews = model.shareNews;
            this.sharePost = model.sharePost;
            this.shareCircle = model.shareCircle;
        }
    }

    @Override
    public String toString() {
        return "CirPostModel{" + "circleId='" + circleId + "'" + "postId='" + postId + '\'' + ", userName='" + userName + '\'' +
                ", icon='" + icon + '\'' + ", text='" + text + '\'' + ", video=" + video + ", isTop=" + isTop + ", isFine=" + isFine +
                ", shareCount=" + shareCount + ", likeCount=" + likeCount + ", commentCount=" + commentCount + ", images=" + images +
                ", cpack='" + cpack + '\'' + ", postTime='" + postTime + '\'' + ", isLike='" + isLike + '\'' + ", serverTime='" +
                serverTime + '\'' + '}';
    }

    /**
     * Returns null for a null or empty array. Otherwise the list skips entries that are not
     * objects and posts whose postId is missing or empty, so it can come back empty: [{}, 5]
     * yields an empty list, because {} parses to postId "" and 5 is not an object. Every post gets
     * the same serverTime.
     */
    public static ArrayList<CirPostModel> parse(JSONArray jsonArray, long serverTime) {
        if (jsonArray != null && jsonArray.length() != 0) {
            int size = jsonArray.length();
            ArrayList<CirPostModel> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    CirPostModel model = parse(jsonObject, serverTime);
                    if (!TextUtils.isEmpty(model.getPostId())) {
                        list.add(model);
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * obj must be non-null because create calls its getters directly; parse(JSONObject) is the
     * overload that returns null for null input.
     */
    public static CirPostModel parse(JSONObject obj, long serverTime) {
        CirPostModel model = new CirPostModel();
        model.create(obj, serverTime);
        return model;
    }

    /**
     * Overwrites the fields below; optString gives "" and optInt gives 0 for an absent key, so a
     * missing postId becomes "" rather than null. Fields not read here keep their previous values.
     */
    public void create(JSONObject object, long serverTime) {
        circleId = object.optString("circleId");
        postId = object.optString("postId");
        userName = object.optString("userName");
        icon = object.optString("icon");
        text = object.optString("text");
        isTop = object.optInt("isTop", 0);
        isFine = object.optInt("isFine", 0);
        shareCount = object.optInt("shareCount", 0);
        likeCount = object.optInt("likeCount", 0);
        commentCount = object.optInt("commentCount", 0);
        cpack = object.optString("cpack");
        // Absent or non-object values reach these nested parsers as null, and the result is
        // whatever CirVideo.parse and CirImg.parse return for that input.
        video = CirVideo.parse(object.optJSONObject("video"));
        images = CirImg.parse(object.optJSONArray("images"));
        isLike = object.optInt("isLike", 0);
        postTime = object.optInt("postTime", 0);
        shareUrl = object.optString("shareUrl");
        userId = object.optString("userId");
        cover = CoverBean.parse(object.optJSONObject("cover"));
        coverType = object.optInt("coverType");
        fansCount = object.optInt("fansCount");
        postCount = object.optInt("postCount");
        title = object.optString("title");
        updateTime = object.optInt("updateTime");
        iconList = parseIconList(object.optJSONArray("iconList"));

        // The list is replaced only when the array has entries, and non-object entries are
        // skipped, so the list can be shorter than the array.
        JSONArray array = object.optJSONArray("idNameMap");
        int size = array != null ? array.length() : 0;
        if (size > 0) {
            idNameMap = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    AtUserInfo idName = new AtUserInfo();
                    idName.id = item.optString("id");
                    idName.name = item.optString("name");
                    // start and end become 0 when absent.
                    idName.start = item.optInt("start");
                    idName.end = item.optInt("end");
                    idNameMap.add(idName);
                }
            }
        }

        // A missing key gives 0, which parses neither payload; each payload is read from its own
        // key.
        shareType = object.optInt("shareType");
        if (shareType == 1) {
            shareNews = ShareNews.parse(object.optJSONObject("shareNews"));
        } else if (shareType == 2){
            sharePost = SharePost.parse(object.optJSONObject("sharePost"));
        }

        // serverTime comes from the caller, not the JSON, so a whole batch can carry one
        // timestamp.
        this.serverTime = serverTime;
    }

    public CirPostModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A post parsed without circleId holds "" here and returns false, as does a null circleId.
     */
    public boolean isCircleInfoExist(){
        return !TextUtils.isEmpty(getCircleId());
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CoverBean getCover() {
        return cover;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public List<String> getIconList() {
        return iconList;
    }

    public void setIconList(List<String> iconList) {
        this.iconList = iconList;
    }

    /**
     * Returns null rather than an empty list for a null or empty array; otherwise each position is
     * read with optString in array order.
     */
    public static List<String> parseIconList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Null or empty input gives null. Non-object entries are dropped because parse(JSONObject)
     * returns null for them, but unlike parse(JSONArray, long) posts with an empty postId are
     * kept.
     */
    public static List<CirPostModel> parse(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<CirPostModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CirPostModel model = parse(array.optJSONObject(i));
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    public static CirPostModel parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        CirPostModel model = new CirPostModel();
        // Here serverTime is the device clock in milliseconds since the epoch, not a value sent by
        // the server.
        model.create(object, System.currentTimeMillis());
        return model;
    }


    /**
     * Rebuilds each model through the protected Parcel constructor.
     */
    public static final Creator<CirPostModel> CREATOR = new Creator<CirPostModel>() {
        @Override
        public CirPostModel createFromParcel(Parcel in) {
            return new CirPostModel(in);
        }

        @Override
        public CirPostModel[] newArray(int size) {
            return new CirPostModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the Parcel format. The constructor reads in exactly this order, so
     * adding, removing or moving a field here needs the same change there, or every later read is
     * shifted. userId sits after commentCount, not in declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.circleId);
        dest.writeString(this.postId);
        dest.writeString(this.userName);
        dest.writeString(this.icon);
        dest.writeString(this.text);
        dest.writeInt(this.isTop);
        dest.writeInt(this.isFine);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeString(this.userId);
        dest.writeParcelable(this.video, flags);
        dest.writeTypedList(this.images);
        dest.writeString(this.cpack);
        dest.writeInt(this.postTime);
        dest.writeInt(this.isLike);
        dest.writeString(this.shareUrl);
        dest.writeLong(this.serverTime);
        dest.writeInt(this.updateTime);
        dest.writeString(this.title);
        // CoverBean is Serializable, not Parcelable, so it is written through Java serialization.
        dest.writeSerializable(this.cover);
        dest.writeInt(this.coverType);
        dest.writeInt(this.postCount);
        dest.writeInt(this.fansCount);
        dest.writeStringList(this.iconList);
        // A null list is written as a null marker, and createTypedArrayList turns it back into
        // null on reading.
        dest.writeTypedList(this.idNameMap);
        dest.writeInt(this.shareType);
        dest.writeParcelable(this.shareNews, flags);
        dest.writeParcelable(this.sharePost, flags);
        dest.writeParcelable(this.shareCircle, flags);
    }

    /**
     * Reads in the same order writeToParcel writes. The class loaders let the nested Parcelables
     * be resolved, and the cast on cover is needed because readSerializable returns Serializable.
     */
    protected CirPostModel(Parcel in) {
        this.circleId = in.readString();
        this.postId = in.readString();
        this.userName = in.readString();
        this.icon = in.readString();
        this.text = in.readString();
        this.isTop = in.readInt();
        this.isFine = in.readInt();
        this.shareCount = in.readInt();
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.userId = in.readString();
        this.video = in.readParcelable(CirVideo.class.getClassLoader());
        this.images = in.createTypedArrayList(CirImg.CREATOR);
        this.cpack = in.readString();
        this.postTime = in.readInt();
        this.isLike = in.readInt();
        this.shareUrl = in.readString();
        this.serverTime = in.readLong();
        this.updateTime = in.readInt();
        this.title = in.readString();
        this.cover = (CoverBean) in.readSerializable();
        this.coverType = in.readInt();
        this.postCount = in.readInt();
        this.fansCount = in.readInt();
        this.iconList = in.createStringArrayList();
        this.idNameMap = in.createTypedArrayList(AtUserInfo.CREATOR);
        this.shareType = in.readInt();
        this.shareNews = in.readParcelable(ShareNews.class.getClassLoader());
        this.sharePost = in.readParcelable(SharePost.class.getClassLoader());
        this.shareCircle = in.readParcelable(ShareCircle.class.getClassLoader());
    }

    /**
     * Cover image metadata. It is Serializable so it can travel in the Parcel through
     * writeSerializable and inside the enclosing model's own Serializable form.
     */
    public static class CoverBean implements Serializable {
        public long   fileSize;
        public String format;
        public int    height;
        public String url;
        public int    width;

        /**
         * Null input gives null; absent keys become 0 or "".
         */
        public static CoverBean parse(JSONObject object) {
            if (object == null) {
                return null;
            }
            CoverBean bean = new CoverBean();
            bean.fileSize = object.optLong("fileSize");
            bean.format = object.optString("format");
            bean.height = object.optInt("height");
            bean.url = object.optString("url");
            bean.width = object.optInt("width");
            return bean;
        }

        /**
         * Prefers the video thumbnail when the cover has a video with a thumbnail, and otherwise
         * falls back to the image. Returns null when the cover is null or has neither.
         */
        public static CoverBean shiftFromCircleCover(CirCircleModel.Cover cover) {
            if (cover == null) {
                return null;
            }
            CoverBean bean = null;
            if (cover.getVideo() != null && cover.getVideo().getThumbnail() != null) {
                bean = new CoverBean();
                bean.url = cover.getVideo().getThumbnail().getUrl();
                bean.width = cover.getVideo().getThumbnail().getWidth();
                bean.height = cover.getVideo().getThumbnail().getHeight();
                bean.format = cover.getVideo().getThumbnail().getFormat();
                bean.fileSize = cover.getVideo().getThumbnail().getFileSize();
            } else if (cover.getImage() != null) {
                bean = new CoverBean();
                bean.url = cover.getImage().getUrl();
                bean.width = cover.getImage().getWidth();
                bean.height = cover.getImage().getHeight();
                bean.format = cover.getImage().getFormat();
                bean.fileSize = cover.getImage().getFileSize();
            }
            return bean;
        }
    }
}
