package com.module.base.config;

import org.json.JSONObject;

/**
 * 刷新 UID 配置（configName: updateUID）。update 为 1 时需要重新申请 UID。
 */
public class ConfigRefreshUid {
    public int update;

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigRefreshUid parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigRefreshUid ret = new ConfigRefreshUid();
            ret.update = configData.optInt("update");
            return ret;
        }
    }
}
