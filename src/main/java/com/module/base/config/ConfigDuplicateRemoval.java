package com.module.base.config;

import org.json.JSONObject;

/**
 * 列表去重配置（configName: duplicateRemoval）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigDuplicateRemoval {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigDuplicateRemoval parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigDuplicateRemoval();
        }
    }
}
