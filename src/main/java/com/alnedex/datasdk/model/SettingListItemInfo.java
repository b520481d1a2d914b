package com.alnedex.datasdk.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of the user page's banner or feature list (task setting list).
 */
public class SettingListItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 1: a feature row that opens url.
     */
    public int type;
    public String title;
    public String imageUrl;
    public String rightIconUrl;
    /**
     * "1" opens url without sign-in; any other value needs a signed-in user first.
     */
    public String openType;
    public String url;
    /**
     * Analytics event id reported when the page opens.
     */
    public String eventId;

    public static class Parser {
        /**
         * Returns null for a null object; missing fields become empty strings or 0.
         */
        public static SettingListItemInfo parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            SettingListItemInfo item = new SettingListItemInfo();
            item.type = obj.optInt("type");
            item.title = obj.optString("title");
            item.imageUrl = obj.optString("imageUrl");
            item.rightIconUrl = obj.optString("rightIconUrl");
            item.openType = obj.optString("openType");
            item.url = obj.optString("url");
            item.eventId = obj.optString("eventId");
            return item;
        }
    }
}
