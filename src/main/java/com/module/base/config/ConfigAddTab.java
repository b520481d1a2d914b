package com.module.base.config;

import org.json.JSONObject;

/**
 * 添加频道 tab 配置（configName: tabConfig）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigAddTab {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigAddTab parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigAddTab();
        }
    }
}
