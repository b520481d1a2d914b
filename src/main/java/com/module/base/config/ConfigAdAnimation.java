package com.module.base.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告点击动画配置（configName: adAnimation）：点击某个广告源的广告后，在窗口上方播放的动画。
 */
public class ConfigAdAnimation {
    public String adSource;
    public boolean enabled;
    // Ad space ids the animation applies to. Empty means every ad space of the source.
    public List<String> adSpaceIds = new ArrayList<>();
    public String animationUrl;
    // Side of the square animation window, in dp.
    public int animationSize;

    /**
     * True when the config names no ad spaces, or names adSpaceId.
     */
    public static boolean matchAdSpace(String adSpaceId, ConfigAdAnimation config) {
        if (config == null) {
            return false;
        }
        if (config.adSpaceIds.isEmpty()) {
            return true;
        }
        return adSpaceId != null && config.adSpaceIds.contains(adSpaceId);
    }

    public final static class Parser {
        /**
         * configData is an array with one entry per ad source. Returns null when it is missing;
         * entries that are not objects are skipped.
         */
        public static List<ConfigAdAnimation> parse(JSONObject jsonObject) {
            JSONArray configData = jsonObject != null ? jsonObject.optJSONArray("configData") : null;
            if (configData == null) {
                return null;
            }
            List<ConfigAdAnimation> ret = new ArrayList<>(configData.length());
            for (int i = 0; i < configData.length(); i++) {
                JSONObject item = configData.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ConfigAdAnimation animation = new ConfigAdAnimation();
                animation.adSource = item.optString("adSource");
                animation.enabled = item.optBoolean("enabled");
                JSONArray spaces = item.optJSONArray("adSpaceIds");
                int len = spaces != null ? spaces.length() : 0;
                for (int j = 0; j < len; j++) {
                    animation.adSpaceIds.add(spaces.optString(j));
                }
                animation.animationUrl = item.optString("animationUrl");
                animation.animationSize = item.optInt("animationSize");
                ret.add(animation);
            }
            return ret;
        }
    }
}
