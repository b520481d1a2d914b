/*
 * Parses the H5NativeStyle entry, whose configData is an array rather than an object, into a list
 * of style file descriptors, each with a type, fileName, md5 and url.
 */
package com.module.base.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5 详情页本地样式文件（configName: H5NativeStyle）：type 为 "css" 或 "js"，按 md5 校验后下载到本地。
 */
public class ConfigH5NativeStyle {
    public String type;
    public String fileName;
    public String md5;
    public String url;

    @Override
    public String toString() {
        return "ConfigH5NativeStyle{" +
                "type='" + type + '\'' +
                ", fileName='" + fileName + '\'' +
                ", md5='" + md5 + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public final static class Parser {
        /**
         * configData is an array of style files. Returns null when it is missing; entries that
         * are not objects are skipped.
         */
        public static List<ConfigH5NativeStyle> parse(JSONObject jsonObject) {
            // optJSONArray gives null when configData is an object or absent, so such an entry
            // yields null rather than an empty list.
            JSONArray configData = jsonObject != null ? jsonObject.optJSONArray("configData") : null;
            if (configData == null) {
                return null;
            }
            List<ConfigH5NativeStyle> ret = new ArrayList<>(configData.length());
            for (int i = 0; i < configData.length(); i++) {
                JSONObject item = configData.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // Example: [{"type":"css","fileName":"a.css"}, "x"] gives one style whose md5 and
                // url are empty strings, since optString falls back to "" here.
                ConfigH5NativeStyle style = new ConfigH5NativeStyle();
                style.type = item.optString("type");
                style.fileName = item.optString("fileName");
                style.md5 = item.optString("md5");
                style.url = item.optString("url");
                ret.add(style);
            }
            return ret;
        }
    }
}
