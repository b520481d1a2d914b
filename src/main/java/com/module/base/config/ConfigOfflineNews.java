package com.module.base.config;

import org.json.JSONObject;

/**
 * 离线新闻配置（configName: offlineNews）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigOfflineNews {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigOfflineNews parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigOfflineNews();
        }
    }
}
