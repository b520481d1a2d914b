package com.module.base.config;

import org.json.JSONObject;

/**
 * 活跃上报配置（基础配置集 reportAlive）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigReportAlive {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigReportAlive parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigReportAlive();
        }
    }
}
