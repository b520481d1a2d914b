/*
 * Carries a parsed link between screens as a Parcelable. writeToParcel writes the ten fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.module.base.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 外部链接(DeepLink / App Link / h5 referer)解析结果, 经 "extra_external_link_info" 在页面间传递。
 * type: 1 新闻详情, 2 圈子(circleId / postId)。
 */
public class DeepLinkInfo implements Parcelable {

    public String page;
    public int type;
    public String contentId;
    public int linkType;
    public int contentType;
    public String circleId;
    public String postId;
    public String uid;
    public String ltk;
    public boolean fromExternal;

    public DeepLinkInfo() {
    }

    /**
     * Each read must match writeToParcel field for field and type for type. A field added in one
     * place only shifts every later value read back.
     */
    protected DeepLinkInfo(Parcel in) {
        page = in.readString();
        type = in.readInt();
        contentId = in.readString();
        linkType = in.readInt();
        contentType = in.readInt();
        circleId = in.readString();
        postId = in.readString();
        uid = in.readString();
        ltk = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any non-zero byte reads back as
        // true.
        fromExternal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(page);
        dest.writeInt(type);
        dest.writeString(contentId);
        dest.writeInt(linkType);
        dest.writeInt(contentType);
        dest.writeString(circleId);
        dest.writeString(postId);
        dest.writeString(uid);
        dest.writeString(ltk);
        dest.writeByte((byte) (fromExternal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<DeepLinkInfo> CREATOR = new Creator<DeepLinkInfo>() {
        @Override
        public DeepLinkInfo createFromParcel(Parcel in) {
            return new DeepLinkInfo(in);
        }

        @Override
        public DeepLinkInfo[] newArray(int size) {
            return new DeepLinkInfo[size];
        }
    };
}
