package com.module.base.config;

import org.json.JSONObject;

/**
 * 锁屏来源卡片配置（configName: screenSaverSourceCard）。
 * No caller reads its content yet, so only its presence is kept.
 */
public class ConfigLockScreenSourceCard {

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing.
         */
        public static ConfigLockScreenSourceCard parse(JSONObject jsonObject) {
            if (jsonObject == null || jsonObject.optJSONObject("configData") == null) {
                return null;
            }
            return new ConfigLockScreenSourceCard();
        }
    }
}
