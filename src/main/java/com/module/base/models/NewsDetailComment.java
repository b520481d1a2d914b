/*
 * A comment record that moves between screens as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in exactly the same order, after BaseObj's own fields, or
 * every later field is read wrong. Nested replies in subCommentList and the single childComment
 * are parcelled recursively through the same CREATOR, so a whole reply tree passes through intact.
 */
package com.module.base.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

/**
 * 新闻/帖子的一条评论。一级评论的回复在 subCommentList 中; 评论回复推送(及其本地存储)用 childComment
 * 带上对这条评论的回复, flowNewsinfo 是被评论的新闻。评论与新闻等一起放在详情列表中, item_type
 * (BaseObj) 标记列表里的非评论项(如 26 底部项)。
 */
public class NewsDetailComment extends BaseObj {

    /** 评论 id */
    public String commId;
    /** 评论内容 */
    public String commContent;
    /** 评论时间(毫秒) */
    public long commInsertTime;
    /** 点赞数 */
    public int commLike;
    /** 当前用户是否赞过 */
    public boolean isUserPointLikeComment;
    /** 第一次点赞操作前的点赞状态: -1 未操作, 1 已赞, 0 未赞 */
    public int originalPraiseType = -1;

    public String uid;
    public String userId;
    public String userName;
    public String userSimpleName;
    public String userPhoto;
    public String userAddress;

    /** 被评论内容的 id 与类型 */
    public String contentId;
    public String contentType;

    /** 上级评论 id(回复时) */
    public String parentCommentId;
    /** 评论层级, 1 为对评论的直接回复 */
    public int level;
    /** 回复数 */
    public int childCommentCount;
    /** 回复列表 */
    public ArrayList<NewsDetailComment> subCommentList;
    /** 回复列表是否展开 */
    private boolean expanded;

    /** 推送的评论回复: 被评论的新闻、回复本身、统计包与已读状态 */
    public FlowNewsinfo flowNewsinfo;
    public NewsDetailComment childComment;
    public String cpack;
    public String upack;
    public String readStatus;

    /**
     * Left empty for the JSON parser, which fills the public fields one by one; originalPraiseType
     * still starts at -1.
     */
    public NewsDetailComment() {
    }

    /**
     * The flag is private and has only this getter, but it is parcelled, so the expanded state is
     * carried along when the object is passed on.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 评论回复是否完整: 需有新闻、评论 id 和回复。
     */
    public boolean isValid() {
        // Example: news content_id "n1", commId "c1" and a childComment with commId "c2" pass. A
        // missing news item, an empty commId or an empty child id each fail. TextUtils.isEmpty
        // treats null and "" alike.
        return flowNewsinfo != null && !TextUtils.isEmpty(flowNewsinfo.content_id)
                && !TextUtils.isEmpty(commId)
                && childComment != null && !TextUtils.isEmpty(childComment.commId);
    }

    protected NewsDetailComment(Parcel in) {
        // Reads BaseObj's fields first, matching super.writeToParcel at the top of writeToParcel.
        super(in);
        commId = in.readString();
        commContent = in.readString();
        commInsertTime = in.readLong();
        commLike = in.readInt();
        // Booleans are stored as one byte; any non-zero value means true.
        isUserPointLikeComment = in.readByte() != 0;
        originalPraiseType = in.readInt();
        uid = in.readString();
        userId = in.readString();
        userName = in.readString();
        userSimpleName = in.readString();
        userPhoto = in.readString();
        userAddress = in.readString();
        contentId = in.readString();
        contentType = in.readString();
        parentCommentId = in.readString();
        level = in.readInt();
        childCommentCount = in.readInt();
        // writeTypedList writes a null list as length -1, and it comes back as null, not as an
        // empty list.
        subCommentList = in.createTypedArrayList(CREATOR);
        expanded = in.readByte() != 0;
        flowNewsinfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
        // The class loader lets readParcelable find this class's CREATOR for the nested reply.
        childComment = in.readParcelable(NewsDetailComment.class.getClassLoader());
        cpack = in.readString();
        upack = in.readString();
        readStatus = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commId);
        dest.writeString(commContent);
        dest.writeLong(commInsertTime);
        dest.writeInt(commLike);
        dest.writeByte((byte) (isUserPointLikeComment ? 1 : 0));
        dest.writeInt(originalPraiseType);
        dest.writeString(uid);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userSimpleName);
        dest.writeString(userPhoto);
        dest.writeString(userAddress);
        dest.writeString(contentId);
        dest.writeString(contentType);
        dest.writeString(parentCommentId);
        dest.writeInt(level);
        dest.writeInt(childCommentCount);
        // Must stay in step with the Parcel constructor; a new field goes at the same position in
        // both.
        dest.writeTypedList(subCommentList);
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeParcelable(flowNewsinfo, flags);
        dest.writeParcelable(childComment, flags);
        dest.writeString(cpack);
        dest.writeString(upack);
        dest.writeString(readStatus);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Required by the Parcelable contract, and also used here for subCommentList.
     */
    public static final Creator<NewsDetailComment> CREATOR = new Creator<NewsDetailComment>() {
        @Override
        public NewsDetailComment createFromParcel(Parcel in) {
            return new NewsDetailComment(in);
        }

        @Override
        public NewsDetailComment[] newArray(int size) {
            return new NewsDetailComment[size];
        }
    };
}
