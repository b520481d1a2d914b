/*
 * Builds a native ad from the first entry of a response's "ads" array. The title, icon, main
 * image, description and call to action come from its "assets". The click URL comes from "link",
 * and the tracker URLs come from "imptrackers" and "clicktrackers". It returns null when "ads" or
 * "assets" is missing or empty, or when a title asset has an empty text. Values are stored through
 * the NativeAdImp setters, and the tracker and listener are attached last.
 */
package com.misadex.api.rtb.mobikok;

import android.text.TextUtils;

import com.misadex.api.NativeAd;
import com.misadex.api.ad.AdListener;
import com.misadex.api.ad.NativeAdImp;
import com.misadex.api.ad.TrackerImp;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobikokNativeAd extends NativeAdImp implements NativeAd {

    public static MobikokNativeAd parse(JSONObject resultData, AdListener<NativeAd> adListener) {
        JSONArray adsArray = resultData.optJSONArray("ads");
        if (adsArray == null || adsArray.length() == 0) {
            return null;
        } else {
            JSONObject adsObj = adsArray.optJSONObject(0);
            if (adsObj == null) {
                return null;
            }

            JSONArray assetsArray = adsObj.optJSONArray("assets");
            if (assetsArray == null || assetsArray.length() == 0) {
                return null;
            }

            MobikokNativeAd nativeAd = new MobikokNativeAd();

            // Each asset is classified by the first key it has, checked in the order title, img,
            // data. Assets with none of these keys are skipped. An empty title aborts the whole
            // ad, but a missing title asset does not.
            for (int i = 0; i < assetsArray.length(); i++) {
                JSONObject assetObj = assetsArray.optJSONObject(i);
                if (assetObj == null) {
                    continue;
                }
                if (assetObj.has("title")) {
                    nativeAd.setTitle(parseTitle(assetObj));
                    if (TextUtils.isEmpty(nativeAd.getTitle())) {
                        return null;
                    }
                } else if (assetObj.has("img")) {
                    ImageModel imageModel = ImageModel.parse(assetObj.optJSONObject("img"));
                    // An image that fails ImageModel.parse is dropped silently rather than
                    // rejecting the ad.
                    if (imageModel != null) {
                        switch (imageModel.getType()) {
                            case 1:
                                nativeAd.setIconUrl(imageModel.getUrl());
                                break;
                            case 3:
                                nativeAd.setImageUrl(imageModel.getUrl());
                                break;
                            default:
                                return null;
                        }
                    }
                } else if (assetObj.has("data")) {
                    DataModel dataModel = DataModel.parse(assetObj.optJSONObject("data"));
                    if (dataModel != null) {
                        // 2 = description, 12 = call to action
                        switch (dataModel.getType()) {
                            case 2:
                                nativeAd.setDescription(dataModel.getValue());
                                break;
                            case 12:
                                nativeAd.setCallToAction(dataModel.getValue());
                                break;
                        }
                    }
                }
            }

            // A missing "link" gives an empty click URL rather than null.
            String clickUrl = adsObj.optString("link");
            nativeAd.setClickUrl(clickUrl);

            String[] imptUrl = null;
            JSONArray imptUrlArray = adsObj.optJSONArray("imptrackers");
            if (imptUrlArray != null && imptUrlArray.length() > 0) {
                // The array is sized to the JSON length, and JSON null entries leave null slots.
                // For example, ["a", null] gives {"a", null}. The array stays null when the key is
                // absent or empty.
                imptUrl = new String[imptUrlArray.length()];
                for (int i = 0; i < imptUrlArray.length(); i++) {
                    if (!imptUrlArray.isNull(i)) {
                        imptUrl[i] = imptUrlArray.optString(i);
                    }
                }
            }

            String[] clickUrlArray = null;
            JSONArray clickUrlJsonArray = adsObj.optJSONArray("clicktrackers");
            if (clickUrlJsonArray != null && clickUrlJsonArray.length() > 0) {
                clickUrlArray = new String[clickUrlJsonArray.length()];
                for (int i = 0; i < clickUrlJsonArray.length(); i++) {
                    if (!clickUrlJsonArray.isNull(i)) {
                        clickUrlArray[i] = clickUrlJsonArray.optString(i);
                    }
                }
            }

            // The click trackers are passed first and the impression trackers second.
            nativeAd.setTracker(new TrackerImp(clickUrlArray, imptUrl));

            nativeAd.setAdListener(adListener);

            return nativeAd;
        }
    }

    /**
     * Returns null when there is no "title" object, and an empty string when "text" is missing.
     * parse rejects the ad in both cases.
     */
    private static String parseTitle(JSONObject json) {
        String result = null;

        JSONObject titleJson = json.optJSONObject("title");
        if (titleJson != null) {
            result = titleJson.optString("text");
        }

        return result;
    }
}
