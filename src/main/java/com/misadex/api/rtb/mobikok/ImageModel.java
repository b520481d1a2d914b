/*
 * Parses one native-ad image asset into a type, a URL and an optional size. It returns null unless
 * both "type" and "url" are present, the type is 1 or 3, and the URL is non-empty.
 */
package com.misadex.api.rtb.mobikok;

import android.text.TextUtils;

import org.json.JSONObject;

public class ImageModel {
    private int type = 0;

    private String url = null;

    private int width = 0;
    private int height = 0;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public static ImageModel parse(JSONObject json) {
        if (json == null || !json.has("type") || !json.has("url")) {
            return null;
        }

        // 1 = icon, 3 = main image
        int type = json.optInt("type");
        if (type != 1 && type != 3) {
            return null;
        }

        String url = json.optString("url");
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        ImageModel imageModel = new ImageModel();
        imageModel.type = type;
        imageModel.url = url;
        // Width and height default to 0 when "w" or "h" is absent, and their absence does not
        // reject the asset.
        imageModel.width = json.optInt("w");
        imageModel.height = json.optInt("h");

        return imageModel;
    }
}
