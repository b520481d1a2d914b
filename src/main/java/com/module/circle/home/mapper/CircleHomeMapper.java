/*
 * Turns home-screen circle cards and post models into CirCircleModel objects for shared circle
 * views. Covers for sort cards and popular cards are rebuilt through toCover. Null input gives
 * null, and the list methods return null rather than an empty list.
 */
package com.module.circle.home.mapper;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CirVideo;
import com.module.circle.home.model.CircleCard;
import com.module.circle.home.model.CirclePopularCard;
import com.module.circle.home.model.CircleSortCard;

import java.util.ArrayList;
import java.util.List;

public class CircleHomeMapper {

    /**
     * Copies the id, cover, cover type, title and description, and stores the owner id as the user
     * id.
     */
    public static CirCircleModel toCircleModel(CircleSortCard circle) {
        if (circle == null) {
            return null;
        }
        CirCircleModel model = new CirCircleModel();
        model.setCircleId(circle.circleId);
        model.setCover(toCover(circle.coverType, circle.cover));
        model.setCoverType(circle.coverType);
        model.setUserId(circle.ownerUserId);
        model.setTitle(circle.title);
        model.setDescription(circle.description);

        return model;
    }

    /**
     * A null or empty input gives null, not an empty list, so callers must check for null; the
     * loop drops null elements, so three cards with one null give two models.
     */
    public static List<CirCircleModel> toCircleModelList(List<CircleSortCard> circles) {
        if (circles == null || circles.size() == 0) {
            return null;
        }
        List<CirCircleModel> list = new ArrayList<>();
        for (CircleSortCard model : circles) {
            CirCircleModel copy = toCircleModel(model);
            if (copy != null) {
                list.add(copy);
            }
        }
        return list;
    }

    public static List<CirCircleModel> toPopularModelList(List<CirclePopularCard> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<CirCircleModel> models = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CirCircleModel model = toPopularModel(list.get(i));
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Besides the fields that toCircleModel copies, this also copies the update time, user name
     * and icon.
     */
    public static CirCircleModel toPopularModel(CirclePopularCard card) {
        if (card == null) {
            return null;
        }
        CirCircleModel model = new CirCircleModel();
        model.setCircleId(card.circleId);
        model.setUpdateTime(card.updateTime);
        model.setUserId(card.userId);
        model.setUserName(card.userName);
        model.setIcon(card.icon);
        model.setTitle(card.title);
        model.setDescription(card.description);
        model.setCover(toCover(card.coverType, card.cover));
        model.setCoverType(card.coverType);
        return model;
    }

    /**
     * Takes only the id, title, update time, counts and cover type from the post; no cover object
     * is built, so the model's cover is left as the new model leaves it.
     */
    public static CirCircleModel toCircleModelFromPost(CirPostModel posts) {
        if (posts == null) {
            return null;
        }
        CirCircleModel model = new CirCircleModel();
        model.setCircleId(posts.getCircleId());
        model.setTitle(posts.getTitle());
        model.setUpdateTime(posts.getUpdateTime());
        model.setPostCount(posts.getPostCount());
        model.setFansCount(posts.getFansCount());
        model.setCoverType(posts.getCoverType());

        return model;
    }

    /**
     * type 1 builds an image cover, type 2 a video cover; other types give an empty cover.
     */
    public static CirCircleModel.Cover toCover(int type, CircleCard.CoverBean cover) {
        // A null cover gives null whatever the type, while a type other than 1 or 2 with a cover
        // gives a Cover that has neither an image nor a video.
        if (cover == null) {
            return null;
        }
        CirCircleModel.Cover convertCover = new CirCircleModel.Cover();
        if (type == 1) {
            convertCover.image = new CirImg();
            convertCover.image.setFileSize(cover.fileSize);
            convertCover.image.setHeight(cover.height);
            convertCover.image.setWidth(cover.width);
            convertCover.image.setUrl(cover.url);
        } else if (type == 2) {
            // For video, one url serves both the thumbnail and the video, and the size fields fill
            // only the thumbnail; type 2 with width 720 and height 1280 gives a 720 by 1280
            // thumbnail.
            convertCover.video = new CirVideo();
            CirImg img = new CirImg();
            img.setFileSize(cover.fileSize);
            img.setHeight(cover.height);
            img.setWidth(cover.width);
            img.setUrl(cover.url);
            convertCover.video.setThumbnail(img);
            convertCover.video.setUrl(cover.url);
        }
        return convertCover;
    }
}
