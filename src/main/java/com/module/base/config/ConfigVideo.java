package com.module.base.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放配置（configName: videoConfig）。playerTypes 的第一项为 1 时使用原生 YouTube 播放器。
 */
public class ConfigVideo {
    // Never null, so callers may read its size directly.
    public List<Integer> playerTypes = new ArrayList<>();

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing. Entries that are not
         * numbers are read as 0.
         */
        public static ConfigVideo parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigVideo ret = new ConfigVideo();
            JSONArray types = configData.optJSONArray("playerTypes");
            int len = types != null ? types.length() : 0;
            for (int i = 0; i < len; i++) {
                ret.playerTypes.add(types.optInt(i));
            }
            return ret;
        }
    }
}
