package com.module.base.config;

import org.json.JSONObject;

/**
 * 通知栏配置（基础配置集 notificationBar）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigNotificationBar {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigNotificationBar parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigNotificationBar();
        }
    }
}
