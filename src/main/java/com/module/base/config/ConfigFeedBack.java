package com.module.base.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负反馈选项配置（基础配置集 feedBack / secondFeedBack）。
 */
public class ConfigFeedBack {
    public ArrayList<FeedBackCfgItem> items;

    /**
     * One option: id and type come from the config, content is what the user typed for it.
     */
    public static class FeedBackCfgItem {
        public int id;
        public String text;
        public int type;
        public String content;
    }

    public final static class Parser {
        /**
         * configData holds an "items" array. Returns null when configData is missing; entries
         * that are not objects are skipped.
         */
        public static ConfigFeedBack parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigFeedBack ret = new ConfigFeedBack();
            JSONArray itemsJA = configData.optJSONArray("items");
            int len = itemsJA != null ? itemsJA.length() : 0;
            ret.items = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject itemJO = itemsJA.optJSONObject(i);
                if (itemJO == null) {
                    continue;
                }
                FeedBackCfgItem item = new FeedBackCfgItem();
                item.id = itemJO.optInt("id");
                item.text = itemJO.optString("text");
                item.type = itemJO.optInt("type");
                ret.items.add(item);
            }
            return ret;
        }
    }
}
