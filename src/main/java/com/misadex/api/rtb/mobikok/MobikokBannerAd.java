/*
 * Represents a banner ad taken from the first entry of a response's "ads" array. It keeps that
 * entry's "adm" markup, and its dimensions come from the requested AdSize.
 */
package com.misadex.api.rtb.mobikok;

import android.text.TextUtils;

import com.misadex.api.ad.IBannerAd;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobikokBannerAd implements IBannerAd {

    private int width = 0;
    private int height = 0;

    private String markup = null;

    /**
     * For example, a 320:50 request gives width 320 and height 58.
     */
    public MobikokBannerAd(AdSize adSize) {
        this.width = adSize.getWidth();
        // reported height is the requested height plus 8
        this.height = adSize.getHeight() + 8;
    }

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
     * Returns null when "ads" is missing or empty, when its first entry is not an object, or when
     * "adm" is empty. Entries after the first are ignored. resultData must be non-null.
     */
    public static IBannerAd parse(JSONObject resultData, AdSize adSize) {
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

        MobikokBannerAd mobikokBannerAd = new MobikokBannerAd(adSize);
        mobikokBannerAd.markup = markup;

        return mobikokBannerAd;
    }
}
