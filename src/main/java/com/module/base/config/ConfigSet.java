package com.module.base.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础配置集：由 getConfigSet 接口返回，整体存储在 language + "_cfgs" 中。
 * The response carries "ver" and a "data" array whose entries each have a "configName" and a
 * "configData", the same layout as the incremental config.
 */
public class ConfigSet {
    public String ver;
    public ConfigFeedBack feedBack;
    public ConfigFeedBack secondFeedBack;
    public ConfigReportAlive reportAlive;
    public ConfigSplash splash;
    public ConfigIcon icon;
    public ConfigReportListTime reportListTime;
    public ConfigNotificationBar notificationBar;
    public ConfigFlag flag;

    public final static class Parser {
        /**
         * Returns null for null input. Unknown section names are ignored. A response without
         * "ver" gives a set with an empty ver, which callers treat as "nothing new".
         */
        public static ConfigSet parse(JSONObject root) {
            if (root == null) {
                return null;
            }
            ConfigSet set = new ConfigSet();
            set.ver = root.optString("ver", "");
            JSONArray dataArray = root.optJSONArray("data");
            int len = dataArray != null ? dataArray.length() : 0;
            for (int i = 0; i < len; i++) {
                JSONObject data = dataArray.optJSONObject(i);
                if (data == null) {
                    continue;
                }
                String name = data.optString("configName", "default");
                if ("feedBack".equalsIgnoreCase(name)) {
                    set.feedBack = ConfigFeedBack.Parser.parse(data);
                } else if ("secondFeedBack".equalsIgnoreCase(name)) {
                    set.secondFeedBack = ConfigFeedBack.Parser.parse(data);
                } else if ("reportAlive".equalsIgnoreCase(name)) {
                    set.reportAlive = ConfigReportAlive.Parser.parse(data);
                } else if ("splash".equalsIgnoreCase(name)) {
                    set.splash = ConfigSplash.Parser.parse(data);
                } else if ("icon".equalsIgnoreCase(name)) {
                    set.icon = ConfigIcon.Parser.parse(data);
                } else if ("reportListTime".equalsIgnoreCase(name)) {
                    set.reportListTime = ConfigReportListTime.Parser.parse(data);
                } else if ("notificationBar".equalsIgnoreCase(name)) {
                    set.notificationBar = ConfigNotificationBar.Parser.parse(data);
                } else if ("flag".equalsIgnoreCase(name)) {
                    set.flag = ConfigFlag.Parser.parse(data);
                }
            }
            return set;
        }
    }
}
