/*
 * One ad platform entry of an ad position, filled from a JSON object by Parser.parse;
 * getProviderId and getSourceName both return providerName.
 */
package com.misadex.setting;

import org.json.JSONObject;

/**
 * Ad配置：版位下的一个广告平台
 */
public class AdProvider {
    /**
     * 平台名称，如 "Google"、"Xiaomi"
     */
    public String providerName;
    /**
     * 平台坑位id
     */
    public String adUnitId;
    /**
     * 实际投放的平台，如 "DoubleClick"；空时即 providerName
     */
    public String platform;
    /**
     * 平台版位id
     */
    public String placementId;
    /**
     * 1 原生，2 横幅
     */
    public int adType;
    public int displayType;
    /**
     * 平台广告样式
     */
    public int style;
    /**
     * 1 表示加载后预取图片
     */
    public int preload;
    /**
     * 平台附加参数
     */
    public int extra;
    /**
     * 广告有效时长（ms）
     */
    public long intervalMs;
    /**
     * 宽高比，如 "16:9"
     */
    public String ratio;

    public String getProviderId() {
        return providerName;
    }

    public String getSourceName() {
        return providerName;
    }

    @Override
    public String toString() {
        // Lists only the ids, types and display value; platform, style, preload, extra, intervalMs
        // and ratio are left out.
        return "AdProvider{" +
                "providerName='" + providerName + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", placementId='" + placementId + '\'' +
                ", adType=" + adType +
                ", displayType=" + displayType +
                '}';
    }

    public static final class Parser {
        /**
         * Returns null on null input, on a missing provider name or on any parse error.
         */
        public static AdProvider parse(JSONObject module) {
            if (module == null) {
                return null;
            }
            try {
                AdProvider data = new AdProvider();
                // getString throws when the key is absent, so a missing name lands in the catch
                // and parse returns null.
                data.providerName = module.getString("adProviderName");
                data.adUnitId = module.optString("adUnitId", "");
                // Falls back to adUnitId, which is already set, so an entry without placementId
                // uses the unit id, or "" when both are absent.
                data.placementId = module.optString("placementId", data.adUnitId);
                data.platform = module.optString("platform", "");
                // optInt and optLong give 0 for a missing or non-numeric key, so absent numbers
                // mean 0.
                data.adType = module.optInt("adType");
                // Keys differ from field names here: "display" fills displayType and, below,
                // "interval" fills intervalMs.
                data.displayType = module.optInt("display");
                data.style = module.optInt("style");
                data.preload = module.optInt("preload");
                data.extra = module.optInt("extra");
                data.intervalMs = module.optLong("interval");
                data.ratio = module.optString("ratio", "");
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
