/*
 * Requests banner ads from a signed HTTP endpoint and passes the parsed result to the caller's
 * listener. init stores the app key and sign key in static fields and starts RequestManager, but
 * only on its first call. loadBannerAd goes through sendRequest, which builds a sorted map of app
 * and device fields, adds an MD5 "sign" computed over that map, and submits the request. The
 * success callback parses the JSON with KikaBannerAd.parse and wraps the result in a BannerAdView.
 */
package com.misadex.api.rtb.kika;

import android.content.Context;

import com.misadex.api.BannerView;
import com.misadex.api.ad.AdListener;
import com.misadex.api.ad.BannerAdView;
import com.misadex.api.ad.IBannerAd;
import com.misadex.api.request.RequestManager;
import com.misadex.api.request.Requester;
import com.misadex.api.rtb.RequesterListenerImp;
import com.misadex.api.util.CommonParamsUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class KikaAds {
    /**
     * Set before RequestManager.init runs, so every later init call is ignored, even one with
     * different keys.
     */
    private static boolean initialized = false;

    private static String logTag = "AdApi-KikaAds";
    private static String version = "1.0.0";
    private static String appKey = "";
    private static String signKey = "";
    /**
     * Sent as the "test" parameter: 1 when true, 0 when false.
     */
    private static boolean testMode = false;

    public static void init(Context context, String appKey, String signKey) {
        if (!initialized) {
            initialized = true;
            RequestManager.init(context);

            KikaAds.appKey = appKey;
            KikaAds.signKey = signKey;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The placementId is sent as "auid". The result arrives later through the listener, and the
     * captured context is used to build the view.
     */
    public static void loadBannerAd(final Context context, String placementId, AdListener<BannerView> listener) {
        sendRequest("banner", placementId,
                new RequesterListenerImp<BannerView>(listener) {
                    @Override
                    public void onSuccess(JSONObject resultData) {
                        if (RequestManager.isDebugEnabled()) {
                            LogFactory.createLog().d(logTag + " - loadBannerAd().onSuccess() ");
                        }

                        // If there is no listener, nothing is parsed and no callback fires. If
                        // parsing fails, the failure is reported through the inherited onFailure.
                        if (adListener != null) {
                            IBannerAd iBannerAd = KikaBannerAd.parse(resultData);
                            if (iBannerAd != null) {
                                BannerAdView bannerView = new BannerAdView(context, iBannerAd, adListener);
                                adListener.onAdLoaded(bannerView);
                            } else {
                                onFailure("Ad is null.");
                            }
                        }
                    }
                });
    }

    private static void sendRequest(String adType, String placementId, Requester.RequestListener listener) {
        // Only "banner" is handled. Any other adType sends no request, so the listener is never
        // called.
        if ("banner".equals(adType)) {
            Map<String, Object> params = buildParams(placementId);
            // The signature is computed before "sign" is added to the map, so it covers every
            // other parameter but not itself.
            String sign = signParams(params, signKey);
            params.put("sign", sign);

            RequestManager.request(new Requester.Builder().url("https://api.olaexbiz.com/v1/ads")
                    .params(params).listener(listener).build());
        }
    }

    private static Map<String, Object> buildParams(String placementId) {
        // A TreeMap keeps the keys in alphabetical order, so signParams concatenates them in a
        // fixed order, for example app_bundle, app_key, app_name, app_ver. An unordered map would
        // make the signature unpredictable.
        Map<String, Object> params = new TreeMap<>();

        params.put("app_key", appKey);
        params.put("rt", "api");
        params.put("auid", placementId);
        params.put("ts", System.currentTimeMillis() + "");
        params.put("ver", version);

        params.put("app_name", CommonParamsUtils.App.getAppName());
        params.put("app_ver", CommonParamsUtils.App.getAppVersion());
        params.put("app_bundle", CommonParamsUtils.App.getPackageName());

        params.put("os", CommonParamsUtils.Device.getPlatform());
        params.put("osv", CommonParamsUtils.Device.getOsVersion());
        params.put("ifa", CommonParamsUtils.Device.getGaid());
        params.put("ip", CommonParamsUtils.Device.getIpAddress());
        params.put("country", CommonParamsUtils.Device.getCountry());
        params.put("ua", CommonParamsUtils.Device.getUserAgent());

        params.put("carrier", CommonParamsUtils.Device.getCarrier());
        params.put("make", CommonParamsUtils.Device.getManufacturer());
        params.put("model", CommonParamsUtils.Device.getModel());
        params.put("network", CommonParamsUtils.Device.getNetType());
        params.put("device_type", CommonParamsUtils.Device.getDeviceType());

        params.put("dw", CommonParamsUtils.Device.getScreenWidth());
        params.put("dh", CommonParamsUtils.Device.getScreenHeight());

        params.put("lang", CommonParamsUtils.Device.getLanguage());

        // This value is an Integer, not a String, so signParams always includes it through
        // toString.
        params.put("test", testMode ? 1 : 0);

        return params;
    }

    /**
     * Walks the entries in key order and appends each key followed by its UTF-8 URL-encoded value.
     * Null values and empty strings are skipped. The sign key is appended last and the whole
     * string is hashed with MD5Util. For example, {"a":"x y","b":""} gives "ax+y" followed by the
     * key, because a space encodes as "+" and the empty "b" is skipped.
     */
    private static String signParams(Map<String, Object> params, String signKey) {
        StringBuilder sb = new StringBuilder();

        Set<Map.Entry<String, Object>> entrys = params.entrySet();

        // If encoding throws, the loop ends at that entry, and only what was appended up to then
        // is hashed together with the key.
        try {
            for (Map.Entry<String, Object> entry : entrys) {
                if (entry.getValue() != null) {
                    if (entry.getValue() instanceof String) {
                        if (((String) entry.getValue()).length() == 0) {
                            continue;
                        }
                    }

                    sb.append(entry.getKey())
                            .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sb.append(signKey);

        return MD5Util.getMD5(sb.toString());
    }
}
