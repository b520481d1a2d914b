package com.module.base.config;

import org.json.JSONObject;

/**
 * GCM 推送配置（configName: gcm）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigGcm {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigGcm parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigGcm();
        }
    }
}
