/*
 * Converts a circle post between the post model and a flat share form, and builds the share form
 * from JSON or a Parcel. postType selects which single payload travels with the post: 4 means a
 * nested ShareNews, 3 a video, 2 an image list and 1 none. shiftFromPost assigns these values and
 * shiftToPost reads them back. The circle the post belongs to travels as an id, a name and a
 * CirImg thumbnail, mapped to and from the post's CoverBean. The Parcel constructor and
 * writeToParcel must keep the same field order, beginning with shareType.
 */
package com.module.base.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CirVideo;

import java.util.List;

import org.json.JSONObject;

public class SharePost implements Parcelable{

    public String postId;

    public String userId;

    public String userIcon;

    public String userName;

    public String desc;

    public int postType;

    public CirVideo video;

    public List<CirImg> images;

    public String link;

    public ShareNews shareNews;

    public String circleId;

    public String circleName;

    public CirImg circleThumbnail;

    /**
     * Parceled despite transient, so its value survives a Parcel round trip.
     */
    public transient int shareType = 2;

    public static CirPostModel shiftToPost(SharePost sharePost){
        CirPostModel post = new CirPostModel();

        post.setPostId(sharePost.postId);
        post.setUserId(sharePost.userId);
        post.setIcon(sharePost.userIcon);
        post.setUserName(sharePost.userName);
        post.setText(sharePost.desc);
        // Only the payload that postType selects is copied, and the other payload fields are
        // dropped even when set. A postType of 1, 0 or any other value copies no payload.
        if(sharePost.postType == 4){
            post.shareNews = sharePost.shareNews;
        }else if(sharePost.postType == 3){
            post.setVideo(sharePost.video);
        }else if(sharePost.postType == 2){
            post.setImages(sharePost.images);
        }
        post.setShareUrl(sharePost.link);

        post.setCircleId(sharePost.circleId);
        post.setTitle(sharePost.circleName);

        // Only url, width, height, format and file size reach the cover. The thumbnail's surl is
        // not copied.
        if(sharePost.circleThumbnail != null) {
            CirPostModel.CoverBean cover = new CirPostModel.CoverBean();
            cover.url = sharePost.circleThumbnail.getUrl();
            cover.width = sharePost.circleThumbnail.getWidth();
            cover.height = sharePost.circleThumbnail.getHeight();
            cover.format = sharePost.circleThumbnail.getFormat();
            cover.fileSize = sharePost.circleThumbnail.getFileSize();
            post.setCover(cover);
        }

        return post;
    }

    public static SharePost shiftFromPost(CirPostModel post){
        SharePost sharePost = new SharePost();

        sharePost.postId = post.getPostId();
        sharePost.userId = post.getUserId();
        sharePost.userIcon = post.getIcon();
        sharePost.userName = post.getUserName();
        sharePost.desc = post.getText();
        sharePost.postType = 1;
        // Priority order: a shared news item wins over a video, and a video wins over images. An
        // empty image list leaves the type at 1. The nested ShareNews object is shared with the
        // post, not copied.
        if(post.shareNews != null){
            sharePost.postType = 4;
            sharePost.shareNews = post.shareNews;
        }else if(post.getVideo() != null){
            sharePost.postType = 3;
            sharePost.video = post.getVideo();
        }else if(post.getImages() != null && post.getImages().size() > 0){
            sharePost.postType = 2;
            sharePost.images = post.getImages();
        }
        sharePost.link = post.getShareUrl();

        sharePost.circleId = post.getCircleId();
        sharePost.circleName = post.getTitle();

        CirPostModel.CoverBean cover = post.getCover();
        if(cover != null) {
            // A CirImg is built only when the post has a cover, so circleThumbnail stays null
            // otherwise.
            sharePost.circleThumbnail = new CirImg();
            sharePost.circleThumbnail.setUrl(cover.url);
            sharePost.circleThumbnail.setWidth(cover.width);
            sharePost.circleThumbnail.setHeight(cover.height);
            sharePost.circleThumbnail.setFormat(cover.format);
            sharePost.circleThumbnail.setFileSize(cover.fileSize);
        }

        return sharePost;
    }

    public static SharePost parse(JSONObject jsonData){
        if(jsonData == null){
            return null;
        }

        SharePost sharePost = new SharePost();

        sharePost.postId = jsonData.optString("postId");
        sharePost.userId = jsonData.optString("userId");
        sharePost.userIcon = jsonData.optString("userIcon");
        sharePost.userName = jsonData.optString("userName");
        sharePost.desc = jsonData.optString("desc");
        // optInt yields 0 when the key is missing or not numeric, and shiftToPost then copies no
        // payload.
        sharePost.postType = jsonData.optInt("postType");
        // All three payloads are parsed regardless of postType. shiftToPost later keeps only the
        // one that postType selects.
        sharePost.video = CirVideo.parse(jsonData.optJSONObject("video"));
        sharePost.images = CirImg.parse(jsonData.optJSONArray("images"));
        sharePost.link = jsonData.optString("link");
        sharePost.shareNews = ShareNews.parse(jsonData.optJSONObject("shareNews"));
        sharePost.circleId = jsonData.optString("circleId");
        sharePost.circleName = jsonData.optString("circleName");
        sharePost.circleThumbnail = CirImg.parse(jsonData.optJSONObject("circleThumbnail"));

        return sharePost;
    }

    public SharePost(){
    }

    protected SharePost(Parcel in) {
        shareType = in.readInt();
        postId = in.readString();
        userId = in.readString();
        userIcon = in.readString();
        userName = in.readString();
        desc = in.readString();
        postType = in.readInt();
        video = in.readParcelable(CirVideo.class.getClassLoader());
        // A null list is written as a -1 length and read back as null, so null and empty lists
        // stay distinct.
        images = in.createTypedArrayList(CirImg.CREATOR);
        link = in.readString();
        // writeParcelable stores the nested object's class name, which the given class loader
        // resolves before ShareNews reads its own fields.
        shareNews = in.readParcelable(ShareNews.class.getClassLoader());
        circleId = in.readString();
        circleName = in.readString();
        circleThumbnail = in.readParcelable(CirImg.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shareType);
        dest.writeString(postId);
        dest.writeString(userId);
        dest.writeString(userIcon);
        dest.writeString(userName);
        dest.writeString(desc);
        dest.writeInt(postType);
        dest.writeParcelable(video, flags);
        dest.writeTypedList(images);
        dest.writeString(link);
        dest.writeParcelable(shareNews, flags);
        dest.writeString(circleId);
        dest.writeString(circleName);
        dest.writeParcelable(circleThumbnail, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SharePost> CREATOR = new Creator<SharePost>() {
        @Override
        public SharePost createFromParcel(Parcel in) {
            return new SharePost(in);
        }

        @Override
        public SharePost[] newArray(int size) {
            return new SharePost[size];
        }
    };
}
