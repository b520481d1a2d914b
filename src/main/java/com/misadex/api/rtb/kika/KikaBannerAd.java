package com.misadex.api.rtb.kika;

import android.text.TextUtils;

import com.misadex.api.ad.IBannerAd;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner of a Kika answer: the first entry of "ads", with its markup "adm" and its size "w" x "h"
 * in dp.
 */
public class KikaBannerAd implements IBannerAd {

    private int width = 0;
    private int height = 0;
    private String markup = null;

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getAdMarkup() {
        return markup;
    }

    /**
     * Null when "ads" is missing or empty, its first entry is not an object, or "adm" is missing
     * or empty.
     */
    public static IBannerAd parse(JSONObject resultData) {
        JSONArray adsArray = resultData.optJSONArray("ads");
        if (adsArray == null || adsArray.length() == 0) {
            return null;
        }

        JSONObject adsObj = adsArray.optJSONObject(0);
        if (adsObj == null) {
            return null;
        }

        String markup = adsObj.optString("adm");
        if (TextUtils.isEmpty(markup)) {
            return null;
        }

        KikaBannerAd kikaBannerAd = new KikaBannerAd();
        kikaBannerAd.markup = markup;
        kikaBannerAd.width = adsObj.optInt("w");
        kikaBannerAd.height = adsObj.optInt("h");
        return kikaBannerAd;
    }
}
