package com.module.base.config;

import android.content.Context;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能引导配置（configName: featuresGuide）：引导图预先下载到 getDir 目录。
 */
public class ConfigGuide {
    public List<GuideItem> items;

    public static class GuideItem {
        public String imageUrl;
    }

    /**
     * <filesDir>/guide/, ending with a separator.
     */
    public static String getDir(Context context) {
        return context.getFilesDir().getPath() + "/guide/";
    }

    /**
     * Local file of a guide image: the guide directory plus the MD5 of the url.
     */
    public static String getImagePath(Context context, String url) {
        return getDir(context) + MD5Util.getMD5(url);
    }

    public final static class Parser {
        /**
         * configData holds an "items" array. Returns null when configData is missing; entries
         * that are not objects are skipped.
         */
        public static ConfigGuide parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigGuide ret = new ConfigGuide();
            JSONArray itemsJA = configData.optJSONArray("items");
            int len = itemsJA != null ? itemsJA.length() : 0;
            ret.items = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject itemJO = itemsJA.optJSONObject(i);
                if (itemJO == null) {
                    continue;
                }
                GuideItem item = new GuideItem();
                item.imageUrl = itemJO.optString("imageUrl");
                ret.items.add(item);
            }
            return ret;
        }
    }
}
