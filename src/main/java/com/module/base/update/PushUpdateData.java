package com.module.base.update;

import org.json.JSONObject;

/**
 * An update push (cmd 2001): the offered version, the text to show and where to get it
 * (updateType VersionData.TYPE_GOOGLE_PLAY: the store page, else downloadUrl).
 */
public class PushUpdateData {
    public int versionCode;
    public String versionName;
    public String title;
    public String content;
    public int updateType;
    public String downloadUrl;

    /**
     * Returns null for data that is not a JSON object.
     */
    public static PushUpdateData parse(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            PushUpdateData update = new PushUpdateData();
            update.versionCode = obj.optInt("versionCode");
            update.versionName = obj.optString("versionName");
            update.title = obj.optString("title");
            update.content = obj.optString("content");
            update.updateType = obj.optInt("updateType");
            update.downloadUrl = obj.optString("downloadUrl");
            return update;
        } catch (Exception e) {
            return null;
        }
    }
}
