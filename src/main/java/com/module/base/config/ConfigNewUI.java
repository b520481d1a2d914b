package com.module.base.config;

import org.json.JSONObject;

/**
 * 新版详情页 UI 配置（configName: newUI）：评论模块、评论提示与评论条数。
 */
public class ConfigNewUI {
    public boolean showCommentModule = true;
    public boolean showCommentHint = true;
    public int commentShowCount;

    public final static class Parser {
        /**
         * Returns null when the entry or its configData object is missing. Missing switches stay
         * on, and a missing count stays 0, which callers read as "use the built-in limit".
         */
        public static ConfigNewUI parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigNewUI ret = new ConfigNewUI();
            ret.showCommentModule = configData.optBoolean("showCommentModule", true);
            ret.showCommentHint = configData.optBoolean("showCommentHint", true);
            ret.commentShowCount = configData.optInt("commentShowCount");
            return ret;
        }
    }
}
