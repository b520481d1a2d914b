package com.misadex.ad;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 广告 show/click 上报参数
 */
public class AdReportTool {

    /**
     * Joins the ad id and the user id, e.g. ("123", "u9") gives "123_u9". Without an ad id the
     * user id alone is used.
     */
    public static String buildAdId(String adId, String uid) {
        if (TextUtils.isEmpty(adId)) {
            return uid;
        }
        return adId + "_" + uid;
    }

    /**
     * The ad platform name in lower case, e.g. "Xiaomi" gives "xiaomi"; null gives "".
     */
    public static String getSourceType(String adSource) {
        return adSource == null ? "" : adSource.toLowerCase(Locale.US);
    }
}
