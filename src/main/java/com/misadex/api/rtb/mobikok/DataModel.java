/*
 * Parses one native-ad data asset into a type and a value. It returns null unless the type is
 * between 1 and 12 and the value is non-empty.
 */
package com.misadex.api.rtb.mobikok;

import android.text.TextUtils;

import org.json.JSONObject;

public class DataModel {
    private int type = 0;
    private String value = null;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public static DataModel parse(JSONObject json) {
        if (json == null || !json.has("type")) {
            return null;
        }

        // only data type codes 1..12 are accepted
        int type = json.optInt("type");
        if (type < 1 || type > 12) {
            return null;
        }

        // A missing "value" key reads as an empty string here, so the asset is rejected.
        String value = json.optString("value");
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        DataModel dataModel = new DataModel();
        dataModel.type = type;
        dataModel.value = value;

        return dataModel;
    }
}
