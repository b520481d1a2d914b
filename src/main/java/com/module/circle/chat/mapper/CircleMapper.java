package com.module.circle.chat.mapper;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.share.ShareCircle;

/**
 * Builds chat messages from what the user picks: a picture or video from the album or camera, or
 * a circle.
 */
public class CircleMapper {

    /**
     * A picked picture (type 2) or video (type 3) as the user's own message, pending (state 3) until
     * the list sends it; its url is the local file, replaced by the uploaded one when sent.
     *
     * @param icon the user's avatar shown on the message
     */
    public static MessageEntity fromLocalMedia(LocalMedia media, String icon) {
        long now = System.currentTimeMillis();
        MessageEntity.Builder builder = new MessageEntity.Builder()
                .setIsSelf(1)
                .setState(3)
                .setIcon(icon)
                .setSendTime(now / 1000);
        if (PictureMimeType.a(media.a()) == 2) {
            MessageEntity.VideoModel video = new MessageEntity.VideoModel();
            video.setUrl(media.b());
            video.setFileSize(media.n());
            builder.setType(3).setVideo(video);
        } else {
            MessageEntity.ImageModel image = new MessageEntity.ImageModel();
            image.setUrl(media.b());
            image.setWidth(media.h());
            image.setHeight(media.i());
            image.setFileSize(media.n());
            builder.setType(2).setImage(image);
        }
        MessageEntity entity = builder.build();
        entity.token = now;
        return entity;
    }

    /**
     * The circle as a shared-circle message (type 8), which opens its room in the messages list.
     */
    public static MessageEntity fromCircleModel(CirCircleModel circle) {
        ShareCircle shareCircle = new ShareCircle();
        shareCircle.circleId = circle.getCircleId();
        shareCircle.circleName = circle.getTitle();
        shareCircle.desc = circle.getDescription();
        if (circle.getCover() != null) {
            shareCircle.thumbnail = circle.getCover().image;
        }
        shareCircle.link = circle.getShareUrl();
        MessageEntity entity = new MessageEntity.Builder()
                .setType(8)
                .setState(2)
                .setIsSelf(0)
                .setIcon(circle.getIcon())
                .setUserName(circle.getTitle())
                .setText(circle.getDescription())
                .setSendTime(System.currentTimeMillis() / 1000)
                .build();
        entity.shareCircle = shareCircle;
        return entity;
    }
}
