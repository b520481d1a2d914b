/*
 * Holds one chat message with its sender details, send state, text and optional image or video,
 * plus nested types for video, image and a two-user notice. An instance comes from one of three
 * paths: the Builder, which copies its fields and stamps a token; the public no-arg constructor
 * followed by setters; or a Parcel read through CREATOR. The Parcel read must mirror writeToParcel
 * field for field. clone and deepCopy give a copy whose image and video are separate objects from
 * the original's.
 */
package com.module.base.message.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.VideoUtil;
import com.module.base.share.ShareCircle;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * document:消息实体
 */
public class MessageEntity implements Parcelable, Cloneable{

    /**
     * Column name strings. This class defines them but reads none of them, so changing a value
     * only affects code outside this class.
     */
    public static final String MSG_COLUMN_NAME_USER_ID = "user_id";
    public static final String MSG_COLUMN_MSG_TYPE = "msg_type";
    public static final String MSG_COLUMN_NAME_SEND_TIME = "send_time";
    public static final String MSG_COLUMN_NAME_MSG_CONTENT = "content";
    public static final String MSG_COLUMN_NAME_STATE = "state";
    public static final String MSG_COLUMN_NAME_ICON = "icon";
    public static final String MSG_COLUMN_ROLE_ID = "roleId";
    public static final String MSG_COLUMN_NAME_USERNAME = "username";
    public static final String MSG_COLUMN_NAME_MSG_ID = "msgId";
    public static final String MSG_COLUMN_NAME_MEDIA = "media";
    public static final String MSG_COLUMN_NAME_ISSELF = "isSelf";
    public static final String MSG_COLUMN_MSG_OPPSID = "oppsids";
    public static final String MSG_COLUMN_MSG_TOKEN = "token";
    public static final String MSG_COLUMN_SHARE = "share";


    /**
     * Message type codes kept in msgType. They run from 1 to 8, so 0, which a Builder leaves when
     * setType is never called, matches none of them.
     */
    public static final int MSG_TYPE_TXT = 1;//文本消息
    public static final int MSG_TYPE_IMG = 2;//图片消息
    public static final int MSG_TYPE_VID = 3;//视频消息
    public static final int MSG_TYPE_TXT_MOUSE = 4;//小老鼠
    public static final int MSG_TYPE_TXT_INVITE = 5;//进群消息
    public static final int MSG_TYPE_SHARE_NEWS = 6;//分享新闻
    public static final int MSG_TYPE_SHARE_POST = 7;//分享帖子
    public static final int MSG_TYPE_SHARE_CIRCLE = 8;//分享圈子

    //0:别人发的，1：自己发的，2：系统通知，目的是区别是否是自己发送的消息
    public static final int MSG_DIRE_OTHER = 0;
    public static final int MSG_DIRE_ME = 1;
    public static final int MSG_DIRE_SYSTEM = 2;

    //1：发送失败，2：发送成功，3：发送中
    public static final int MSG_STATE_FAILED = 1;
    /**
     * Send state codes. A state of 0 matches none of them.
     */
    public static final int MSG_STATE_SUCCED = 2;
    public static final int MSG_STATE_PENDDING = 3;


    /**
     * msgId is a long, but the Builder stores an int id, so Builder-made ids stay within int range
     * after widening.
     */
    private long msgId;
    private int isSelf;
    /**
     * Only the public no-arg constructor keeps this default of 2. The Builder path overwrites it
     * with _state, which is 0 unless setState was called, and the Parcel path overwrites it with
     * the stored value.
     */
    private int state = MessageEntity.MSG_STATE_SUCCED;
    private String icon;
    private int roleId;
    private String userName;
    private long sendTime;
    private int msgType;
    private long userId;
    private String text;
    private VideoModel video;
    private ImageModel image;
    private String opposingIds;

    /**
     * acMessage and the three share objects are never set by the Builder. They are reached only
     * through their accessors or, for the share objects, directly as public fields.
     */
    private AcMessageObject acMessage;
    public ShareNews shareNews;
    public SharePost sharePost;
    public ShareCircle shareCircle;
    /**
     * transient only affects Java serialization, not Parcel. writeToParcel still writes the token
     * and the Parcel constructor reads it back.
     */
    public transient long token;

    /**
     * Copies the Builder's values one to one, with the int _msgId widening to long. Only
     * Builder.build calls this, and it sets the token afterwards.
     */
    private MessageEntity(Builder builder) {
        icon = builder._icon;
        image = builder._image;
        isSelf = builder._isSelf;
        msgId = builder._msgId;
        msgType = builder._msgType;
        roleId = builder._roleId;
        sendTime = builder._sendTime;
        state = builder._state;
        text = builder._text;
        userId = builder._userId;
        userName = builder._userName;
        video = builder._video;
        opposingIds = builder._opposingIds;
    }

    public String getOpposingIds() {
        return opposingIds;
    }

    public void setOpposingIds(String opposingIds) {
        this.opposingIds = opposingIds;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Fluent builder. Each setter stores one value and returns this so calls can chain. Any field
     * left unset keeps its Java default of 0 or null in the built entity.
     */
    public static class Builder {
        static long lastMessageEntityMs = 0;
        /**
         * Shared by every Builder across threads. getAndAdd is atomic, so concurrent build calls
         * each get a distinct offset.
         */
        static AtomicInteger ai = new AtomicInteger();
        private int _msgId;
        private int _isSelf;
        private int _state;
        private String _icon;
        private int _roleId;
        private String _userName;
        private long _sendTime;
        private int _msgType;
        private long _userId;
        private String _text;
        private VideoModel _video;
        private ImageModel _image;
        private String _opposingIds;

        public Builder() {
        }

        public Builder setId(int id) {
            _msgId = id;
            return this;
        }

        public Builder setIsSelf(int isSelf) {
            _isSelf = isSelf;
            return this;
        }

        public Builder setState(int state) {
            _state = state;
            return this;
        }

        public Builder setIcon(String icon) {
            _icon = icon;
            return this;
        }

        public Builder setRoleId(int roleId) {
            _roleId = roleId;
            return this;
        }

        public Builder setUserName(String userName) {
            _userName = userName;
            return this;
        }

        public Builder setSendTime(long sendTime) {
            _sendTime = sendTime;
            return this;
        }

        public Builder setType(int type) {
            _msgType = type;
            return this;
        }

        public Builder setUserId(long userId) {
            _userId = userId;
            return this;
        }

        public Builder setText(String text) {
            _text = text;
            return this;
        }

        public Builder setVideo(VideoModel video) {
            _video = video;
            return this;
        }

        public Builder setImage(ImageModel image) {
            _image = image;
            return this;
        }

        public Builder setOpposingIds(String ids) {
            _opposingIds = ids;
            return this;
        }


        public MessageEntity build() {
            MessageEntity ret = new MessageEntity(this);
            // The offset grows by 10 on each build. For example, two builds that both read
            // nanoTime 5000 get tokens 5000 and 5010, so entities built in the same nanosecond
            // still differ. nanoTime values are only comparable within one process run.
            ret.token = System.nanoTime()+ai.getAndAdd(10);
            // Logs every token under a fixed tag, once per build.
            LogFactory.createLog("alnedex").i("ret.token"+ret.token );
            return ret;
        }
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public VideoModel getVideo() {
        return video;
    }

    public void setVideo(VideoModel video) {
        this.video = video;
    }

    public ImageModel getImage() {
        return image;
    }

    public void setImage(ImageModel image) {
        this.image = image;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public AcMessageObject getAcMessageObject() {
        return acMessage;
    }

    public void setAcMessageObject(AcMessageObject acMessageObject) {
        this.acMessage = acMessageObject;
    }

    /**
     * Keeps the field defaults, so state starts as MSG_STATE_SUCCED, token as 0, and every
     * reference as null.
     */
    public MessageEntity() {
    }

    /**
     * super.clone copies all fields shallowly. image and video are then replaced by their own
     * clones, so editing the copy's media leaves the original unchanged. acMessage, shareNews,
     * sharePost and shareCircle stay shared between the two objects. Returns null if cloning
     * throws.
     */
    @Override
    protected Object clone() {
        MessageEntity ret = null;
        try {
            ret = (MessageEntity)super.clone();
            if (ret.image != null){
                ret.image = (ImageModel)ret.image.clone();
            }
            if (ret.video != null){
                ret.video = (VideoModel)ret.video.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Public entry to the protected clone, cast back to MessageEntity. It returns null whenever
     * clone does.
     */
    public MessageEntity deepCopy() {
        return (MessageEntity)clone();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes thirteen values in a fixed order that the Parcel constructor reads back in the
        // same order and type. Adding or moving a field means changing both methods together.
        dest.writeLong(this.msgId);
        dest.writeInt(this.isSelf);
        dest.writeInt(this.state);
        dest.writeString(this.icon);
        dest.writeInt(this.roleId);
        dest.writeString(this.userName);
        dest.writeLong(this.sendTime);
        dest.writeInt(this.msgType);
        dest.writeLong(this.userId);
        dest.writeString(this.text);
        // writeParcelable records the class name and also accepts null, so an absent video or
        // image comes back as null.
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.image, flags);
        dest.writeLong(this.token);
    }

    /**
     * Reads exactly the sequence writeToParcel wrote. Any field not in that sequence stays at its
     * Java default here.
     */
    protected MessageEntity(Parcel in) {
        this.msgId = in.readLong();
        this.isSelf = in.readInt();
        this.state = in.readInt();
        this.icon = in.readString();
        this.roleId = in.readInt();
        this.userName = in.readString();
        this.sendTime = in.readLong();
        this.msgType = in.readInt();
        this.userId = in.readLong();
        this.text = in.readString();
        // Each nested type's class loader is passed so the Parcel can locate that type's CREATOR
        // when rebuilding it.
        this.video = in.readParcelable(VideoModel.class.getClassLoader());
        this.image = in.readParcelable(ImageModel.class.getClassLoader());
        this.token = in.readLong();
    }

    /**
     * Android looks up this static CREATOR to rebuild single entities and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<MessageEntity> CREATOR = new Parcelable.Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel source) {
            return new MessageEntity(source);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };

    /**
     * Video attachment holding an address, a duration, a cover image and a size in bytes. The
     * cover is cloned and parceled along with the video.
     */
    public static class VideoModel implements Parcelable, Cloneable{
        private String url;
        private int duration;
        private ImageModel image;
        private long fileSize;//文件的大小，单位字节

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Never returns null. A missing cover is replaced by a zero-sized image with empty strings
         * and stored in the field, so later calls return the same object and writeToParcel then
         * writes it.
         */
        public ImageModel getImage() {
            if (image==null){
                image = new ImageModel();
                image.setHeight(0);
                image.setWidth(0);
                image.setFileSize(0);
                image.setFormat("");
                image.setSurl("");
                image.setUrl("");
            }
            return image;
        }

        public void setImage(ImageModel image) {
            this.image = image;
        }

        /**
         * Reads the field directly, not through getImage, so a null cover stays null in the copy
         * instead of getting a placeholder.
         */
        @Override
        public Object clone() {
            VideoModel ret = null;
            try {
                ret = (VideoModel)super.clone();
                if (ret.image != null){
                    ret.image = (ImageModel)ret.image.clone();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return ret;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is url, duration, image, fileSize, and the Parcel constructor reads in that
            // same order.
            dest.writeString(this.url);
            dest.writeInt(this.duration);
            dest.writeParcelable(this.image, flags);
            dest.writeLong(this.fileSize);
        }

        public VideoModel() {
        }

        protected VideoModel(Parcel in) {
            this.url = in.readString();
            this.duration = in.readInt();
            this.image = in.readParcelable(ImageModel.class.getClassLoader());
            this.fileSize = in.readLong();
        }

        public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
            @Override
            public VideoModel createFromParcel(Parcel source) {
                return new VideoModel(source);
            }

            @Override
            public VideoModel[] newArray(int size) {
                return new VideoModel[size];
            }
        };
    }

    /**
     * Two user ids with their names and a message text. The outer clone shares this object instead
     * of copying it.
     */
    public static class AcMessageObject implements Parcelable, Cloneable{
        private int bUserId;
        private String bName;
        private int aUserId;
        private String aName;
        private String msg;

        public int getbUserId() {
            return bUserId;
        }

        public void setbUserId(int bUserId) {
            this.bUserId = bUserId;
        }

        public String getbName() {
            return bName;
        }

        public void setbName(String bName) {
            this.bName = bName;
        }

        public int getaUserId() {
            return aUserId;
        }

        public void setaUserId(int aUserId) {
            this.aUserId = aUserId;
        }

        public String getaName() {
            return aName;
        }

        public void setaName(String aName) {
            this.aName = aName;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Five values in the order bUserId, bName, aUserId, aName, msg, read back in the same
            // order by the Parcel constructor.
            dest.writeInt(this.bUserId);
            dest.writeString(this.bName);
            dest.writeInt(this.aUserId);
            dest.writeString(this.aName);
            dest.writeString(this.msg);
        }

        public AcMessageObject() {
        }

        protected AcMessageObject(Parcel in) {
            this.bUserId = in.readInt();
            this.bName = in.readString();
            this.aUserId = in.readInt();
            this.aName = in.readString();
            this.msg = in.readString();
        }

        public static final Parcelable.Creator<AcMessageObject> CREATOR = new Parcelable.Creator<AcMessageObject>() {
            @Override
            public AcMessageObject createFromParcel(Parcel source) {
                return new AcMessageObject(source);
            }

            @Override
            public AcMessageObject[] newArray(int size) {
                return new AcMessageObject[size];
            }
        };
    }

    /**
     * Image metadata: pixel width and height, format, two address strings and size in bytes.
     */
    public static class ImageModel implements Parcelable, Cloneable{
        private int width;
        private int height;
        private String format;
        private String url;
        private String surl;
        private long fileSize;//文件的大小，单位字节

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public ImageModel() {
        }

        /**
         * Builds a new instance through the setters. The result has the same field values clone
         * gives, but this method never returns null.
         */
        public ImageModel copy() {
            ImageModel clone = new ImageModel();
            clone.setUrl(url);
            clone.setWidth(width);
            clone.setHeight(height);
            clone.setFormat(format);
            clone.setSurl(surl);
            clone.setFileSize(fileSize);
            return clone;

        }

        /**
         * Stores the given address as surl, leaving url null, and asks VideoUtil for dimensions,
         * reading index 0 as width and index 1 as height. The returned array must have at least
         * two elements.
         */
        public static ImageModel extractImage(String url){
            ImageModel ret = new ImageModel();
            ret.setSurl(url);
            int[] ints = VideoUtil.getVideoWidthHeight(url);
            ret.setWidth(ints[0]);
            ret.setHeight(ints[1]);
            return ret;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSurl() {
            return surl;
        }

        public void setSurl(String surl) {
            this.surl = surl;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is width, height, format, url, surl, fileSize, and the Parcel constructor
            // reads in that same order.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.format);
            dest.writeString(this.url);
            dest.writeString(this.surl);
            dest.writeLong(this.fileSize);
        }

        protected ImageModel(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.format = in.readString();
            this.url = in.readString();
            this.surl = in.readString();
            this.fileSize = in.readLong();
        }

        public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
            @Override
            public ImageModel createFromParcel(Parcel source) {
                return new ImageModel(source);
            }

            @Override
            public ImageModel[] newArray(int size) {
                return new ImageModel[size];
            }
        };
    }

}
