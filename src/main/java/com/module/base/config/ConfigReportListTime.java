package com.module.base.config;

import org.json.JSONObject;

/**
 * 列表停留时长上报配置（基础配置集 reportListTime）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigReportListTime {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigReportListTime parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigReportListTime();
        }
    }
}
