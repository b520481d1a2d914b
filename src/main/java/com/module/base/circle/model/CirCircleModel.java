/*
 * Holds one circle as a mutable data record that is filled from server JSON, copied between
 * components as a Parcel and combined with other copies of the same circle. parse reads each JSON
 * object field by field, builds the nested Cover from the cover type and derives the "group" sort
 * key from the first letter of the title. update overwrites almost every field from a newer full
 * copy, while merge fills only fields that are still empty or hold INVALID_VALUE. Sorting with
 * compareTo depends on that derived group. The Parcel constructor and writeToParcel must list the
 * same fields in the same order.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alnedex.core.utils.JsonUtil;
import com.alnedex.core.utils.ListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CirCircleModel implements Parcelable, Comparable<CirCircleModel> {
    /**
     * Marks an int or long field as "not yet known". merge relies on it to tell unset fields from
     * real values, so a field that starts at 0 instead (such as isOpen) is never filled by merge.
     */
    private static final int INVALID_VALUE = -1;

    private String circleId; //圈子Id
    private int updateTime = INVALID_VALUE; //更新时间
    // 圈主名字
    private String userName;
    // 圈主头像
    private String icon;
    // 圈子名字
    private String title;
    // 圈子描述
    private String description;
    // 封面
    private Cover cover;
    /**
     * 1 means an image cover and 2 a video cover (see CoverType). It decides which part of Cover
     * parse fills.
     */
    private int coverType = INVALID_VALUE;
    // 转发数
    private int shareCount = INVALID_VALUE;
    // 点赞数
    private int likeCount = INVALID_VALUE;
    private String userId;
    private String ownerUserId;
    // 评论数
    private int commentCount = INVALID_VALUE;
    /**
     * Holds 1 when liked and 0 when not, or INVALID_VALUE while unknown; isLike() treats only 1 as
     * liked.
     */
    private int isLike = INVALID_VALUE;
    // 圈子创建时间
    private int createTime = INVALID_VALUE;
    /**
     * Kept only for the Parcel layout. isAttention() and setIsAttention work on roleId, not on
     * this field.
     */
    @Deprecated
    private int isAttention = INVALID_VALUE;
    // 是否为新圈子(注意不是是否已读)
    private int isNew = INVALID_VALUE;
    //打包Id
    private String cpack;
    //分享连接
    private String shareUrl;
    //角色  0：游客 1:圈主 2：管理员 3：粉丝（可追踪动态）
    private int roleId = INVALID_VALUE;
    //标签
    private List<String> tags;
    //文章列表
    private List<CirPostModel> posts;
    // 用户总数；
    private int userSum = INVALID_VALUE;

    // 创建时间(为用户进入圈子时刻的时间);
    private long serverTime = INVALID_VALUE;
    /**
     * A ";"-separated list of avatar entries; transformIconList splits it.
     */
    private String avaterTeam;
    private int status = INVALID_VALUE;
    private int postCount = INVALID_VALUE;
    private int fansCount = INVALID_VALUE;
    private String msg;
    /**
     * Has no INVALID_VALUE default, so it starts at 0; isOpen() counts only the value 2 as open.
     */
    private int isOpen;
    private List<String> iconList;

    /**
     * Sort bucket set by parse: the upper-cased first letter of the title when that is A–Z,
     * otherwise "#". compareTo reads it.
     */
    public String group;

    /**
     * Cover type constants. Source retention means they exist only at compile time and are inlined
     * as plain ints.
     */
    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    public @interface CoverType {
        int IMAGE = 1;
        int VIDEO = 2;
    }

    /**
     * Every int and long field keeps its INVALID_VALUE default (except isOpen), so merge can fill
     * a model built this way.
     */
    public CirCircleModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding one field on
     * only one side shifts every later read.
     */
    protected CirCircleModel(Parcel in) {
        circleId = in.readString();
        updateTime = in.readInt();
        userName = in.readString();
        icon = in.readString();
        title = in.readString();
        description = in.readString();
        cover = in.readParcelable(Cover.class.getClassLoader());
        coverType = in.readInt();
        shareCount = in.readInt();
        likeCount = in.readInt();
        userId = in.readString();
        ownerUserId = in.readString();
        commentCount = in.readInt();
        isLike = in.readInt();
        createTime = in.readInt();
        isAttention = in.readInt();
        isNew = in.readInt();
        cpack = in.readString();
        shareUrl = in.readString();
        roleId = in.readInt();
        tags = in.createStringArrayList();
        posts = in.createTypedArrayList(CirPostModel.CREATOR);
        userSum = in.readInt();
        serverTime = in.readLong();
        avaterTeam = in.readString();
        status = in.readInt();
        postCount = in.readInt();
        fansCount = in.readInt();
        msg = in.readString();
        isOpen = in.readInt();
        iconList = in.createStringArrayList();
        group = in.readString();
    }

    /**
     * Lets Android rebuild models, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<CirCircleModel> CREATOR = new Creator<CirCircleModel>() {
        @Override
        public CirCircleModel createFromParcel(Parcel in) {
            return new CirCircleModel(in);
        }

        @Override
        public CirCircleModel[] newArray(int size) {
            return new CirCircleModel[size];
        }
    };

    /**
     * Returns "" instead of null, so callers such as parse(JSONArray) can test emptiness without a
     * null check.
     */
    public String getCircleId() {
        return circleId == null ? "" : circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Cover getCover() {
        return cover;
    }

    /**
     * Assigns the same field as setCover.
     */
    public void setcover(Cover cover) {
        this.cover = cover;
    }

    /**
     * Serialises the cover through JsonUtil; setCoverJson reverses this by reading the text back
     * into a Cover.
     */
    public String getCoverJson() {
        return JsonUtil.toJson(cover);
    }

    public void setCoverJson(String coverJson) {
        this.cover = JsonUtil.fromJson(coverJson, Cover.class);
    }

    public int getCoverType() {
        return coverType;
    }

    /**
     * True only for 1 (image) or 2 (video); the INVALID_VALUE default and the 0 that a missing
     * JSON key gives both return false.
     */
    public boolean isCoverTypeEnable() {
        return coverType >= CoverType.IMAGE && coverType <= CoverType.VIDEO;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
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

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getIsLike() {
        return isLike;
    }

    /**
     * Only 1 counts as liked; 0, INVALID_VALUE and any other number give false.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * Stores the boolean as 1 or 0, so getIsLike no longer returns INVALID_VALUE afterwards.
     */
    public void setIsLike(boolean isLike) {
        this.isLike = isLike ? 1 : 0;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Only the value 2 counts as open; the default 0 and 1 both give false.
     */
    public boolean isOpen() {
        return isOpen == 2;
    }

    /**
     * Derives following from the role: owner (1), admin (2) and fan (3) all count as following,
     * guest (0) and INVALID_VALUE do not.
     */
    public boolean isAttention() {
        switch (roleId) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps an existing role of 1–3 when following is set and drops it to 0 when it is cleared;
     * any other role becomes 3 (fan) or 0. Example: roleId 2 with false gives 0, roleId -1 with
     * true gives 3.
     */
    public void setIsAttention(boolean isAttention) {
        if (roleId == 1 || roleId == 2 || roleId == 3) {
            roleId = isAttention ? roleId : 0;
        } else {
            roleId = isAttention ? 3 : 0;
        }
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    /**
     * Only 1 counts as new. Both update and merge copy isNew from the incoming model only when
     * this returns true for it.
     */
    public boolean isNew() {
        return isNew == 1;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
    }

    public String getCpack() {
        return cpack;
    }

    public void setCpack(String cpack) {
        this.cpack = cpack;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<CirPostModel> getPosts() {
        return posts;
    }

    public void setPosts(List<CirPostModel> posts) {
        this.posts = posts;
    }

    public int getUserSum() {
        return userSum;
    }

    public void setUserSum(int userSum) {
        this.userSum = userSum;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    /**
     * True when any of circleId, cover, avaterTeam or ownerUserId is missing or roleId is still
     * INVALID_VALUE. A model from parse has roleId 0 when the key is absent, so only the other
     * checks can flag it.
     */
    public boolean isNotComplete() {
        return TextUtils.isEmpty(circleId) || cover == null || TextUtils.isEmpty(getAvaterTeam()) || TextUtils.isEmpty
                (getOwnerUserId()) || roleId == -1;
    }

    /**
     * Returns null for an empty avaterTeam; otherwise splits on ";", so "a;b" gives ["a", "b"].
     * The list from Arrays.asList is fixed-size, so callers cannot add or remove entries.
     */
    public List<String> transformIconList() {
        if (TextUtils.isEmpty(getAvaterTeam())) {
            return null;
        }
        return Arrays.asList(getAvaterTeam().split(";"));
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getTagsJson() {
        return JsonUtil.toJson(tags);
    }

    public void setTagsJson(String tags) {
        this.tags = JsonUtil.fromJsons(tags, new TypeToken<List<String>>() {
        }.getType());
    }

    public String getIconListJson() {
        return JsonUtil.toJson(iconList);
    }

    public void setIconListJson(String iconList) {
        this.iconList = JsonUtil.fromJsons(iconList, new TypeToken<List<String>>() {
        }.getType());
    }

    public List<String> getIconList() {
        return iconList;
    }

    public String getPostsJson() {
        return JsonUtil.toJson(posts);
    }

    /**
     * Parses the JSON text through JsonUtil and then stamps this model's circleId on each post, so
     * circleId must already be set; parse assigns it before calling this.
     */
    public void setPostsJson(String posts) {
        this.posts = JsonUtil.fromJsons(posts, new TypeToken<List<CirPostModel>>() {
        }.getType());
        // Skips the loop when parsing produced null or an empty list.
        if (this.posts != null && this.posts.size() > 0) {
            for (CirPostModel model : this.posts) {
                model.setCircleId(circleId);
            }
        }
    }

    /**
     * Counts the posts held in memory, 0 when there are none; this is separate from the postCount
     * field read from the server.
     */
    public int getPostSum() {
        if (posts == null) {
            return 0;
        }
        return posts.size();
    }

    /**
     * Owner (1) and admin (2) both count as managers; fans (3) and guests (0) do not.
     */
    public boolean isCircleManager() {
        return roleId == 1 || roleId == 2;
    }

    /**
     * Only roleId 1 is the owner; admins return false here but true from isCircleManager.
     */
    public boolean isCircleOwner() {
        return roleId == 1;
    }

    /**
     * 全部更新当前数据
     * 一般用于圈子信息全量获取
     *
     * @param circleModel 新的圈子数据
     */
    public void update(CirCircleModel circleModel) {
        // A null argument leaves the model unchanged. circleId, msg, group and the deprecated
        // isAttention are never copied, so the model keeps its identity and sort key.
        if (circleModel == null) {
            return;
        }
        title = circleModel.title;
        cover = circleModel.cover;
        coverType = circleModel.coverType;
        userName = circleModel.userName;
        icon = circleModel.icon;
        createTime = circleModel.createTime;
        updateTime = circleModel.updateTime;
        description = circleModel.description;
        shareCount = circleModel.shareCount;
        likeCount = circleModel.likeCount;
        commentCount = circleModel.commentCount;
        isLike = circleModel.isLike;
        cpack = circleModel.cpack;
        tags = circleModel.tags;
        shareUrl = circleModel.shareUrl;
        roleId = circleModel.roleId;
        userSum = circleModel.userSum;
        fansCount = circleModel.fansCount;
        postCount = circleModel.postCount;
        status = circleModel.status;
        isOpen = circleModel.isOpen;
        iconList = circleModel.iconList;
        // Copies isNew only when the incoming copy says new (1), so a fresh copy cannot clear a
        // "new" flag already held.
        if (circleModel.isNew()) {
            isNew = circleModel.isNew;
        }
        // Keeps the current posts when the incoming list is null or empty, so a circle-info
        // response without posts does not wipe a loaded list.
        if (circleModel.posts != null && circleModel.posts.size() > 0) {
            posts = circleModel.posts;
        }
        serverTime = circleModel.serverTime;
        userId = circleModel.userId;
        ownerUserId = circleModel.ownerUserId;
        // An empty incoming avaterTeam keeps the current value.
        if (!TextUtils.isEmpty(circleModel.avaterTeam)) {
            avaterTeam = circleModel.avaterTeam;
        }
    }

    /**
     * 部分更新当前数据
     *
     * @param circleModel circleModel
     */
    public void merge(CirCircleModel circleModel) {
        // A null argument leaves the model unchanged. Each field is taken from the argument only
        // while this model's value is still empty or INVALID_VALUE, so values already held always
        // win; circleId, isOpen, msg and group are never touched.
        if (circleModel == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = circleModel.title;
        }
        if (TextUtils.isEmpty(ownerUserId)) {
            ownerUserId = circleModel.ownerUserId;
        }
        if (cover == null) {
            cover = circleModel.cover;
        }
        // Numeric fields count as missing only at INVALID_VALUE. A 0 from a parsed response counts
        // as a real value and is not replaced.
        if (coverType == INVALID_VALUE) {
            coverType = circleModel.coverType;
        }
        if (TextUtils.isEmpty(userName)) {
            userName = circleModel.userName;
        }
        if (TextUtils.isEmpty(icon)) {
            icon = circleModel.icon;
        }
        if (createTime == INVALID_VALUE) {
            createTime = circleModel.createTime;
        }
        if (updateTime == INVALID_VALUE) {
            updateTime = circleModel.updateTime;
        }
        if (TextUtils.isEmpty(description)) {
            description = circleModel.description;
        }
        if (shareCount == INVALID_VALUE) {
            shareCount = circleModel.shareCount;
        }
        if (likeCount == INVALID_VALUE) {
            likeCount = circleModel.likeCount;
        }
        if (commentCount == INVALID_VALUE) {
            commentCount = circleModel.commentCount;
        }
        if (isLike == INVALID_VALUE) {
            isLike = circleModel.isLike;
        }
        if (TextUtils.isEmpty(cpack)) {
            cpack = circleModel.cpack;
        }
        if (ListUtils.isEmpty(tags)) {
            tags = circleModel.tags;
        }
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = circleModel.shareUrl;
        }
        if (roleId == INVALID_VALUE) {
            roleId = circleModel.roleId;
        }
        if (userSum == INVALID_VALUE) {
            userSum = circleModel.userSum;
        }
        if (fansCount == INVALID_VALUE) {
            fansCount = circleModel.fansCount;
        }
        if (postCount == INVALID_VALUE) {
            postCount = circleModel.postCount;
        }
        if (status == INVALID_VALUE) {
            status = circleModel.status;
        }
        // As in update, isNew is taken from the argument whenever the argument is new, whatever
        // this model already holds.
        if (circleModel.isNew()) {
            isNew = circleModel.isNew;
        }
        if (ListUtils.isEmpty(posts)) {
            posts = circleModel.posts;
        }
        if (serverTime == INVALID_VALUE) {
            serverTime = circleModel.serverTime;
        }
        if (TextUtils.isEmpty(userId)) {
            userId = circleModel.userId;
        }
        if (TextUtils.isEmpty(avaterTeam)) {
            avaterTeam = circleModel.avaterTeam;
        }
        if (ListUtils.isEmpty(iconList)) {
            iconList = circleModel.iconList;
        }
    }

    @Override
    public String toString() {
        return "CirCircleModel{" +
                "circleId='" + circleId + '\'' +
                ", updateTime=" + updateTime +
                ", userName='" + userName + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", cover='" + cover + '\'' +
                ", coverType=" + coverType +
                ", shareCount=" + shareCount +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", isLike=" + isLike +
                ", createTime=" + createTime +
                ", tags=" + tags +
                ", posts=" + posts +
                ", cpack=" + cpack +
                ", shareUrl=" + shareUrl +
                ", roleId=" + roleId +
                ", serverTime=" + serverTime +
                '}';
    }

    /**
     * Returns null rather than an empty list for a null or empty array. Non-object entries are
     * skipped, and so are objects whose circleId is empty or absent, so the result can be shorter
     * than the input.
     */
    public static ArrayList<CirCircleModel> parse(JSONArray jsArr, long serverTime) {
        if (jsArr == null || jsArr.length() == 0) {
            return null;
        }
        ArrayList<CirCircleModel> models = new ArrayList<>(jsArr.length());
        for (int i = 0, N = jsArr.length(); i < N; i++) {
            JSONObject jsObj = jsArr.optJSONObject(i);
            if (jsObj != null) {
                CirCircleModel model = parse(jsObj, serverTime);
                // getCircleId never returns null, and optString gives "" for a missing key, so
                // this drops entries without an id.
                if (!TextUtils.isEmpty(model.getCircleId())) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Missing int keys come back from optInt as 0, not INVALID_VALUE, so a parsed model counts as
     * "known" for merge even where the server sent nothing.
     */
    public static CirCircleModel parse(JSONObject jsObj, long serverTime) {
        CirCircleModel model = new CirCircleModel();
        model.circleId = jsObj.optString("circleId");
        model.updateTime = jsObj.optInt("updateTime");
        model.userName = jsObj.optString("userName");
        model.icon = jsObj.optString("icon");
        model.title = jsObj.optString("title");
        model.description = jsObj.optString("description");
        // coverType must be read first, because Cover.parse uses it to decide whether to build an
        // image or a video cover.
        model.coverType = jsObj.optInt("coverType");
        model.cover = Cover.parse(jsObj.optJSONObject("cover"), model.coverType);
        model.shareCount = jsObj.optInt("shareCount");
        model.likeCount = jsObj.optInt("likeCount");
        model.commentCount = jsObj.optInt("commentCount");
        model.isLike = jsObj.optInt("isLike");
        model.createTime = jsObj.optInt("createTime");
        model.cpack = jsObj.optString("cpack");
        model.shareUrl = jsObj.optString("shareUrl");
        model.roleId = jsObj.optInt("roleId");
        model.userSum = jsObj.optInt("usersum");
        model.setTagsJson(jsObj.optString("tags"));
        model.setPostsJson(jsObj.optString("posts"));
        model.setOwnerUserId(jsObj.optString("ownerUserId"));
        model.setUserId(jsObj.optString("userId"));
        model.setPostCount(jsObj.optInt("postCount"));
        model.setFansCount(jsObj.optInt("fansCount"));
        model.setStatus(jsObj.optInt("status"));
        model.setIconListJson(jsObj.optString("iconList"));
        model.setIsOpen(jsObj.optInt("isOpen"));
        // serverTime comes from the caller, so every model in one parse(JSONArray) call shares the
        // same value.
        model.serverTime = serverTime;
        // Derives the sort group from the title: "apple" gives "A", while an empty title or one
        // starting with a digit or a non-Latin character gives "#".
        String title = model.getTitle();
        if (title == null || title.length() <= 0) {
            model.group = "#";
        } else {
            String ch = title.substring(0, 1).toUpperCase();
            if (ch.matches("[A-Z]")) model.group = ch.toUpperCase();
            else model.group = "#";
        }
        return model;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getAvaterTeam() {
        return avaterTeam;
    }

    public void setAvaterTeam(String avaterTeam) {
        this.avaterTeam = avaterTeam;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    @Override
    public int compareTo(CirCircleModel b) {
        // Replaces a null title or group with "" on both objects before comparing, so comparing
        // changes the models as a side effect.
        if (this.title == null) this.title = "";
        if (b.title == null) b.title = "";
        if (group == null) group = "";
        if (b.group == null) b.group = "";

        // "#" group sorts after letter groups; within the same kind, by title
        if (b.group.equals("#") && !group.equals("#"))
            return -1;
        else if (group.equals("#") && !b.group.equals("#"))
            return 1;
        else
            return this.title.compareToIgnoreCase(b.title);
    }

    /**
     * 生成只带圈子Id和角色的CirCircleModel
     *
     * @param circleId 圈子Id
     * @param userRole 用户角色
     * @return 生成的CirCircleModel
     */
    public static CirCircleModel forSetting(String circleId, int userRole) {
        // Every other field keeps its INVALID_VALUE default, so a later merge can fill in the rest
        // of the circle.
        return new CirCircleModel(circleId, userRole);
    }

    /**
     * All other int and long fields stay at INVALID_VALUE (isOpen stays 0), so isNotComplete
     * reports true until a cover, owner and avatar list arrive.
     */
    public CirCircleModel(String circleId, int userRole) {
        this.circleId = circleId;
        this.roleId = userRole;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract with the Parcel constructor; both sides must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(circleId);
        dest.writeInt(updateTime);
        dest.writeString(userName);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(cover, flags);
        dest.writeInt(coverType);
        dest.writeInt(shareCount);
        dest.writeInt(likeCount);
        dest.writeString(userId);
        dest.writeString(ownerUserId);
        dest.writeInt(commentCount);
        dest.writeInt(isLike);
        dest.writeInt(createTime);
        dest.writeInt(isAttention);
        dest.writeInt(isNew);
        dest.writeString(cpack);
        dest.writeString(shareUrl);
        dest.writeInt(roleId);
        dest.writeStringList(tags);
        dest.writeTypedList(posts);
        dest.writeInt(userSum);
        dest.writeLong(serverTime);
        dest.writeString(avaterTeam);
        dest.writeInt(status);
        dest.writeInt(postCount);
        dest.writeInt(fansCount);
        dest.writeString(msg);
        dest.writeInt(isOpen);
        dest.writeStringList(iconList);
        dest.writeString(group);
    }

    /**
     * Holds either an image or a video cover, filled by parse according to the circle's cover
     * type. It is written into the parent Parcel as a nested Parcelable.
     */
    public static class Cover implements Parcelable {

        public CirImg image;
        public CirVideo video;

        /**
         * Type 1 fills only image and type 2 only video; any other type returns a Cover with both
         * left null.
         */
        public static Cover parse(JSONObject jsObj, int type) {
            Cover cover = new Cover();
            switch (type) {
                case CoverType.IMAGE:
                    cover.image = CirImg.parse(jsObj);
                    break;
                case CoverType.VIDEO:
                    cover.video = CirVideo.parse(jsObj);
                    break;
                default:
                    break;
            }

            return cover;
        }

        public Cover() {
        }


        public CirImg getImage() {
            return image;
        }

        public void setImage(CirImg image) {
            this.image = image;
        }

        public CirVideo getVideo() {
            return video;
        }

        public void setVideo(CirVideo video) {
            this.video = video;
        }

        /**
         * Derives the type from the fields rather than from the parent's coverType: any cover
         * without a video reports 1 (image), even when image is also null.
         */
        public int getCoverType() {
            if (video == null) {
                return 1;
            }
            return 2;
        }

        @Override
        public String toString() {
            return "Cover{" +
                    "image=" + image +
                    ", video=" + video +
                    "}";
        }

        /**
         * For an image, returns null when the image is null. For a video, the URL of its thumbnail
         * image is used.
         */
        public String getCoverUrl() {
            switch (getCoverType()) {
                case CoverType.IMAGE:
                    return image == null ? null : image.getUrl();
                case CoverType.VIDEO:
                    return video.getThumbnail().getUrl();
                default:
                    return null;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * image is written before video, and the Parcel constructor reads them back in that same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(image, flags);
            dest.writeParcelable(video, flags);
        }

        /**
         * Each part is read with its own class loader, so nested Parcelables resolve their
         * CREATOR.
         */
        protected Cover(Parcel in) {
            image = in.readParcelable(CirImg.class.getClassLoader());
            video = in.readParcelable(CirVideo.class.getClassLoader());
        }

        public static final Creator<Cover> CREATOR = new Creator<Cover>() {
            @Override
            public Cover createFromParcel(Parcel in) {
                return new Cover(in);
            }

            @Override
            public Cover[] newArray(int size) {
                return new Cover[size];
            }
        };
    }
}
