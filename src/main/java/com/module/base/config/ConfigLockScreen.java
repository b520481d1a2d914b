package com.module.base.config;

import org.json.JSONObject;

/**
 * 锁屏配置（configName: screenSaver）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigLockScreen {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigLockScreen parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigLockScreen();
        }
    }
}
