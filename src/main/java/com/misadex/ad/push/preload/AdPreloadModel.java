package com.misadex.ad.push.preload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad position that a push (its "ad_preload" section) asks to have loaded in advance, with the
 * scenario the ads will be shown in.
 */
public class AdPreloadModel {
    public String position;
    public String scenario;

    /**
     * Entries without a position are skipped.
     */
    public static List<AdPreloadModel> parseList(JSONArray array) {
        List<AdPreloadModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null || obj.optString("position").isEmpty()) {
                continue;
            }
            AdPreloadModel model = new AdPreloadModel();
            model.position = obj.optString("position");
            model.scenario = obj.optString("scenario");
            list.add(model);
        }
        return list;
    }
}
