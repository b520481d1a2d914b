package com.alnedex.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user page's configured entries (getSettingList): the scrolling banners and the feature
 * rows.
 */
public class SettingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<SettingListItemInfo> bannerList;
    public ArrayList<SettingListItemInfo> featureList;

    public static class Parser {
        /**
         * Reads "bannerList" and "featureList" from the response's "data" object. Returns null
         * when there is no "data"; a missing list becomes an empty one.
         */
        public static SettingInfo parse(JSONObject obj) {
            JSONObject data = obj != null ? obj.optJSONObject("data") : null;
            if (data == null) {
                return null;
            }
            SettingInfo info = new SettingInfo();
            info.bannerList = parseList(data.optJSONArray("bannerList"));
            info.featureList = parseList(data.optJSONArray("featureList"));
            return info;
        }

        private static ArrayList<SettingListItemInfo> parseList(JSONArray array) {
            int len = array != null ? array.length() : 0;
            ArrayList<SettingListItemInfo> list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                SettingListItemInfo item = SettingListItemInfo.Parser.parse(array.optJSONObject(i));
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
    }
}
