package com.module.base.config;

import android.content.Context;

import org.json.JSONObject;

/**
 * 首页悬浮按钮配置（configName: suspendButtonConfig）：悬浮图标 imageUrl，点击后展示 detail。
 */
public class ConfigFlv {
    public String imageUrl;
    // How many times the button may be shown to a logged-out user.
    public long maxShowCount;
    public Detail detail;

    public static class Detail {
        public String imageUrl;
    }

    /**
     * <filesDir>/flv/, ending with a separator.
     */
    public static String getDir(Context context) {
        return context.getFilesDir().getPath() + "/flv/";
    }

    @Override
    public String toString() {
        return "ConfigFlv{" +
                "imageUrl='" + imageUrl + '\'' +
                ", maxShowCount=" + maxShowCount +
                ", detailImageUrl='" + (detail != null ? detail.imageUrl : null) + '\'' +
                '}';
    }

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing. detail stays null
         * when configData has no "detail" object.
         */
        public static ConfigFlv parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigFlv ret = new ConfigFlv();
            ret.imageUrl = configData.optString("imageUrl", null);
            ret.maxShowCount = configData.optLong("maxShowCount");
            JSONObject detailJO = configData.optJSONObject("detail");
            if (detailJO != null) {
                ret.detail = new Detail();
                ret.detail.imageUrl = detailJO.optString("imageUrl", null);
            }
            return ret;
        }
    }
}
