package com.module.circle.home.model;

import org.json.JSONObject;

/**
 * The fields a circle card of the circle home shows: id, name, description and cover.
 */
public class CircleCard {

    public String circleId;
    public String title;
    public String description;
    /** 1 image, 2 video (CirCircleModel.CoverType) */
    public int coverType;
    public CoverBean cover;

    protected void parseCard(JSONObject object) {
        circleId = object.optString("circleId");
        title = object.optString("title");
        description = object.optString("description");
        coverType = object.optInt("coverType");
        cover = CoverBean.parse(object.optJSONObject("cover"));
    }

    /**
     * A card's cover: an image, or a video's first frame, by its url.
     */
    public static class CoverBean {
        public String url;
        public int width;
        public int height;
        public long fileSize;

        /**
         * @return the cover, or null for a null object
         */
        public static CoverBean parse(JSONObject object) {
            if (object == null) {
                return null;
            }
            CoverBean cover = new CoverBean();
            cover.url = object.optString("url");
            cover.width = object.optInt("width");
            cover.height = object.optInt("height");
            cover.fileSize = object.optLong("fileSize");
            return cover;
        }
    }
}
