/*
 * Requests banner and native ads from a bidder endpoint whose path ends with the publisher id,
 * then turns the JSON responses into ad objects for a listener. init stores the publisherId and
 * starts RequestManager, but only on its first call. Both loaders go through sendRequest, which
 * adds the ad format and requested size to a map of device and app fields and submits the request.
 * The success callbacks parse the response with MobikokNativeAd or MobikokBannerAd and report a
 * parse failure through onFailure.
 */
package com.misadex.api.rtb.mobikok;

import android.content.Context;

import com.misadex.api.BannerView;
import com.misadex.api.NativeAd;
import com.misadex.api.ad.AdListener;
import com.misadex.api.ad.BannerAdView;
import com.misadex.api.ad.IBannerAd;
import com.misadex.api.request.RequestManager;
import com.misadex.api.request.Requester;
import com.misadex.api.rtb.RequesterListenerImp;
import com.misadex.api.util.CommonParamsUtils;
import com.alnedex.core.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobikokAds {
    /**
     * Set on the first init, so any later publisherId passed to init is ignored.
     */
    private static boolean initialized = false;

    private static String logTag = "AdApi-MobikokAds";
    private static String publisherId = "";

    private static boolean testMode = false;

    public static void init(Context context, String publisherId) {
        if (!initialized) {
            initialized = true;

            RequestManager.init(context);

            MobikokAds.publisherId = publisherId;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Native requests always ask for a 300×250 size.
     */
    public static void loadNativeAd(AdListener<NativeAd> listener) {
        // ad format 2 = native
        sendRequest(2, AdSize.size300x250,
                new RequesterListenerImp<NativeAd>(listener) {
                    @Override
                    public void onSuccess(JSONObject resultData) {
                        // The debug log fires only when parsing fails, not on every success.
                        if (adListener != null) {
                            MobikokNativeAd nativeAd = MobikokNativeAd.parse(resultData, adListener);
                            if (nativeAd != null) {
                                adListener.onAdLoaded(nativeAd);
                            } else {
                                if (RequestManager.isDebugEnabled()) {
                                    LogFactory.createLog().d(logTag + " - loadNativeAd().onSuccess() ");
                                }
                                onFailure("NativeAd parse failed.");
                            }
                        }
                    }
                });
    }

    /**
     * The same size is sent in the request and passed to MobikokBannerAd.parse, so the banner's
     * dimensions come from the request, not the response. The size must be non-null for a parse to
     * succeed.
     */
    public static void loadBannerAd(final Context context, final AdSize size, AdListener<BannerView> listener) {
        // ad format 1 = banner
        sendRequest(1, size,
                new RequesterListenerImp<BannerView>(listener){
                    @Override
                    public void onSuccess(JSONObject resultData) {
                        if (RequestManager.isDebugEnabled()) {
                            LogFactory.createLog().d(logTag + " - loadBannerAd().onSuccess() ");
                        }

                        if (adListener != null) {
                            IBannerAd iBannerAd = MobikokBannerAd.parse(resultData, size);
                            if (iBannerAd != null) {
                                BannerAdView bannerView = new BannerAdView(context, iBannerAd, adListener);
                                adListener.onAdLoaded(bannerView);
                            } else {
                                onFailure("BannerAd parse failed.");
                            }
                        }
                    }
                });
    }

    private static void sendRequest(@MobikokConstant.AdFormat int format, AdSize size, Requester.RequestListener listener) {
        // A format other than 1 or 2 sends nothing, so the listener is never called.
        if (format == 1 || format == 2) {
            Map<String, Object> paramMap = buildParams();
            paramMap.put("adformat", format);
            // A null size leaves "w" and "h" out of the request.
            if (size != null) {
                paramMap.put("w", size.getWidth());
                paramMap.put("h", size.getHeight());
            }

            RequestManager.request(new Requester.Builder().url("https://bidder4adx.com/ad/pub/" + publisherId)
                    .params(paramMap).listener(listener).build());
        }
    }

    private static Map<String, Object> buildParams() {
        // No signature is computed for this endpoint, so the order of the keys is not relied on.
        Map<String, Object> params = new HashMap<>();

        params.put("ip", CommonParamsUtils.Device.getIpAddress());
        params.put("ua", CommonParamsUtils.Device.getUserAgent());
        params.put("country", CommonParamsUtils.Device.getCountryIso3());
        params.put("devicetype", CommonParamsUtils.Device.getDeviceType());
        params.put("make", CommonParamsUtils.Device.getManufacturer());
        params.put("model", CommonParamsUtils.Device.getModel());
        params.put("os", CommonParamsUtils.Device.getPlatform());
        params.put("osv", CommonParamsUtils.Device.getOsVersion());
        params.put("carrier", CommonParamsUtils.Device.getCarrier());
        params.put("connectiontype", CommonParamsUtils.Device.getNetType());
        params.put("gid", CommonParamsUtils.Device.getGaid());
        params.put("bundle", CommonParamsUtils.App.getPackageName());
        params.put("test", testMode ? 1 : 0);

        return params;
    }
}
