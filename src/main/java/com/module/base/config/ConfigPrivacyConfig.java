package com.module.base.config;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 隐私政策配置（configName: privacyConfig）。
 */
public class ConfigPrivacyConfig {
    public String url;

    public final static class Parser {
        /**
         * Returns null when there is no configData or no url, which ConfigMgr takes as the policy
         * being withdrawn and removes the stored copy.
         */
        public static ConfigPrivacyConfig parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            String url = configData.optString("url");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            ConfigPrivacyConfig ret = new ConfigPrivacyConfig();
            ret.url = url;
            return ret;
        }
    }
}
