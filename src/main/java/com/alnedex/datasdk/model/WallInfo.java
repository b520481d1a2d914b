/*
 * Holds account fields read from the data object of a JSON response, all as strings. Parser builds
 * the object from either a JSON string or a JSONObject.
 */
package com.alnedex.datasdk.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class WallInfo {

    public String gold;
    public String exp;
    public String level;
    public String invitationCode;
    public String urlGoldFlow;
    public String urlLevel;
    public String urlMain;

    public static class Parser {
        public static WallInfo parseObject(JSONObject obj) {
            WallInfo model = null;
            JSONObject data = null;
            if (obj != null) {
                // Returns null when obj or its data object is missing, and absent fields take
                // optString's default rather than null.
                data = obj.optJSONObject("data");
            }
            if (data != null) {
                model = new WallInfo();
                model.gold = data.optString("gold");
                model.exp = data.optString("exp");
                model.level = data.optString("level");
                model.invitationCode = data.optString("invitationCode");
                model.urlGoldFlow = data.optString("urlGoldFlow");
                // The JSON key is the lowercase urllevel, unlike the field name.
                model.urlLevel = data.optString("urllevel");
                model.urlMain = data.optString("urlMain");
            }
            return model;
        }

        public static WallInfo parseString(String objStr) {
            WallInfo model = null;
            try {
                // Empty input and malformed JSON both yield null, and the parse error is only
                // printed.
                if (!TextUtils.isEmpty(objStr)) {
                    JSONObject obj = new JSONObject(objStr);
                    model = parseObject(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
