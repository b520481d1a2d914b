/*
 * Holds the whole ad configuration parsed from a JSON response: result code, message, version,
 * positions keyed by name, and bit flags for the interstitial loading dialog. Parser builds each
 * position through AdPosition.Parser. Along the way it merges every position's provider tags into
 * one tag-to-providers map.
 */
package com.misadex.setting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告版位数据
 */
public class AdConfigInfo {
    /**
     * 结果码
     */
    public int code;
    /**
     * 返回结果描述
     */
    public String msg;
    /**
     * 配置版本号
     */
    public String ver;

    /**
     * 版位ad
     */
    public Map<String, AdPosition> adPositionMap;


    /**
     * Union over all positions of each tag's providers, without duplicates; null when no position
     * carries tags.
     */
    public Map<String, List<String>> providerTagMap;


    /**
     * Bit flags for displaying the ad loading dialog
     */
    public int showInterstitialLoadingDialog = 0;


    @Override
    public String toString() {
        return "AdConfigInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", ver='" + ver + '\'' +
                ", adPositionList=" + adPositionMap +
                '}';
    }

    public static final class Parser {
        public static AdConfigInfo parse(JSONObject module) {
            if (module == null) {
                return null;
            }
            try {
                AdConfigInfo data = new AdConfigInfo();
                // optInt accepts numeric strings, so a code sent as "200" reads as 200; a missing
                // field gives 0.
                data.code = module.optInt("code");
                data.msg = module.optString("msg", "");
                data.ver = module.optString("ver");
                data.showInterstitialLoadingDialog = module.optInt("showInterstitialLoadingDialog");
                if (module.has("adPositionList")) {
                    JSONArray adPositionArray = module.getJSONArray("adPositionList");
                    data.adPositionMap = new HashMap<>();
                    for (int i = 0; i < adPositionArray.length(); i++) {
                        JSONObject obj = adPositionArray.getJSONObject(i);
                        AdPosition adPosition = AdPosition.Parser.parse(obj);
                        // Positions without a name are dropped, and a repeated name replaces the
                        // earlier entry.
                        if (adPosition != null && !TextUtils.isEmpty(adPosition.position)) {
                            data.adPositionMap.put(adPosition.position, adPosition);

                            if (adPosition.providerTags != null && adPosition.providerTags.size() > 0) {
                                if (data.providerTagMap == null) {
                                    data.providerTagMap = new HashMap<>();
                                }
                                for (String tag : adPosition.providerTags.keySet()) {
                                    // A set merges this position's providers with those already
                                    // gathered for the tag. For example, [a, b] followed by [b, c]
                                    // gives a, b and c once each, in set order rather than input
                                    // order.
                                    Set<String> providers = new HashSet<>();
                                    List<String> oldProviders = data.providerTagMap.get(tag);
                                    if (oldProviders != null) {
                                        providers.addAll(oldProviders);
                                    }
                                    providers.addAll(adPosition.providerTags.get(tag));
                                    data.providerTagMap.put(tag, new ArrayList<>(providers));
                                }
                            }
                        }

                    }
                }
                return data;
            } catch (Exception e) {
                // Any malformed element, such as a non-object inside adPositionList, discards the
                // whole config and returns null.
                e.printStackTrace();
            }
            return null;
        }
    }
}
