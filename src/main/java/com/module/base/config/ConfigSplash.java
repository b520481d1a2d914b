package com.module.base.config;

import android.content.Context;

import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪屏图配置（基础配置集 splash）：每张图有展示时间窗口，图片预先下载到本地。
 */
public class ConfigSplash {
    public ArrayList<ConfigImageInfo> images;

    /**
     * Local file of a configured image: <filesDir>/config/<MD5 of the url>. The splash, icon and
     * flag images all live in that directory, which InitiateTask prunes against the config.
     */
    public static String getImageFilePath(Context context, String url) {
        return context.getFilesDir().getPath() + "/config/" + MD5Util.getMD5(url);
    }

    /**
     * One image with its display window. startTime and endTime are Unix times in seconds.
     */
    public static class ConfigImageInfo {
        public long startTime;
        public long endTime;
        public String imageUrl;
        public String name;
    }

    /**
     * Reads configData.images. Entries that are not objects are skipped.
     */
    static ArrayList<ConfigImageInfo> parseImages(JSONObject configData) {
        JSONArray imagesJA = configData.optJSONArray("images");
        int len = imagesJA != null ? imagesJA.length() : 0;
        ArrayList<ConfigImageInfo> images = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            JSONObject imageJO = imagesJA.optJSONObject(i);
            if (imageJO == null) {
                continue;
            }
            ConfigImageInfo info = new ConfigImageInfo();
            info.startTime = imageJO.optLong("startTime");
            info.endTime = imageJO.optLong("endTime");
            info.imageUrl = imageJO.optString("imageUrl");
            info.name = imageJO.optString("name");
            images.add(info);
        }
        return images;
    }

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigSplash parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigSplash ret = new ConfigSplash();
            ret.images = parseImages(configData);
            return ret;
        }
    }
}
