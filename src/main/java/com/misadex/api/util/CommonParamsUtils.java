/*
 * Gathers app, device and network attributes from one application Context, caching the
 * slow-to-read ones in a shared static map. init must run first: it stores the application context
 * that nearly every getter dereferences, and it starts a background lookup of the advertising ID.
 * That ID is persisted to private preferences, where getGaid reads it later. App and Device are
 * static holders that share the cache map, the stored context and the preferences file. The two
 * annotation types mark the int results of getDeviceType and getNetType.
 */
package com.misadex.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.misadex.api.request.RequestManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * 公共属性工具类
 */
public class CommonParamsUtils {
    private static Context appContext;
    /**
     * Shared by App and Device under fixed string keys, with boxed ints or strings as values;
     * every getter treats a null lookup as a miss and recomputes.
     */
    private static WeakHashMap<String, Object> cache = new WeakHashMap<>();
    /**
     * Filled lazily by getUserAgent and then reused for the rest of the process.
     */
    private static String userAgent = null;

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the static field.
        appContext = context.getApplicationContext();

        // Runs after appContext is set because the worker thread and getGaid both read it.
        fetchAdvertisingId();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    private static void fetchAdvertisingId() {
        // Skips the lookup once a non-empty ID is already stored in preferences.
        if (TextUtils.isEmpty(Device.getGaid())) {
            // getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup uses
            // a fresh thread; getGaid returns an empty string until the result has been stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                        if (idInfo != null) {
                            String gaid = idInfo.getId();
                            if (!TextUtils.isEmpty(gaid)) {
                                // Only non-empty IDs are saved, and apply writes asynchronously;
                                // this is the value getGaid falls back to.
                                getPrefs(appContext).edit().putString("ads_gaid", gaid).apply();
                            }
                        } else {
                            if (RequestManager.isDebugEnabled()) {
                                LogFactory.createLog().d("AdApi-CommonParamsUtils - getGoogleAdId() Not find google ad server");
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is swallowed and only logged in debug mode, which leaves the
                        // stored ID empty so that the next init tries again.
                        if (RequestManager.isDebugEnabled()) {
                            LogFactory.createLog().d("AdApi-CommonParamsUtils - getGoogleAdId() exception=" + e.getMessage());
                        }
                    }
                }
            }).start();
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("alnedex_ads", Context.MODE_PRIVATE);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NetType {
    }

    /**
     * 应用信息
     */
    public static class App {

        /**
         * 获取应用名称
         */
        public static String getAppName() {
            // Cached after the first successful read; an empty string counts as a miss and is read
            // again.
            String name = (String) cache.get("appName");
            if (name == null || name.length() == 0) {
                try {
                    PackageManager packageManager = appContext.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                    // Resolves the label through its resource id, so the name is in whatever
                    // locale is active at the first read.
                    int stringId = packageInfo.applicationInfo.labelRes;
                    name = appContext.getResources().getString(stringId);
                    cache.put("appName", name);
                } catch (PackageManager.NameNotFoundException e) {
                    // On failure name stays null, nothing is cached, and the next call retries.
                    e.printStackTrace();
                }
            }
            return name;
        }

        /**
         * 获取应用版本
         */
        public static String getAppVersion() {
            // Same cache pattern as getAppName; a null versionName is stored but still counts as a
            // miss on the next call.
            String version = (String) cache.get("appVer");
            if (version == null || version.length() == 0) {
                try {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    version = packageInfo.versionName;
                    cache.put("appVer", version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return version;
        }

        /**
         * 获取包名
         */
        public static String getPackageName() {
            return appContext.getPackageName();
        }

    }

    /**
     * 设备信息
     */
    public static class Device {

        /**
         * 获取系统版本
         */
        public static String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        /**
         * Get User-Agent
         */
        public static String getUserAgent() {
            if (userAgent == null || userAgent.length() == 0) {
                // A WebView must be created on the main thread, so the first call has to come from
                // there; later calls reuse the stored string.
                userAgent = new WebView(appContext).getSettings().getUserAgentString();
            }
            return userAgent;
        }


        /**
         * 获取设备生产厂商
         */
        public static String getManufacturer() {
            return Build.MANUFACTURER;
        }


        /**
         * 获取设备型号
         */
        public static String getModel() {
            return Build.MODEL;
        }


        public static String getCarrier() {
            String carrier = (String) cache.get("carrier");
            // When the cache has no entry, the SIM operator name is read from TelephonyManager; it
            // can be an empty string when no SIM is present.
            if (carrier == null) {
                TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                carrier = manager.getSimOperatorName();
            }
            return carrier;
        }


        @DeviceType
        public static int getDeviceType() {
            Integer type = (Integer) cache.get("deviceType");
            if (type == null) {
                //判断是否为平板
                boolean isTablet = isTablet(appContext);
                // Devices that isTablet accepts map to 5 and all others to 4, and the result is
                // cached for the process.
                type = isTablet ? 5 : 4;
                cache.put("deviceType", type);
            }
            return type;
        }


        public static int getScreenWidth() {
            Integer width = (Integer) cache.get("screenWidth");
            if (width == null) {
                WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                // getMetrics reports the size available to the app, which can exclude system
                // decorations; caching fixes the value at the orientation of the first call.
                wm.getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
                cache.put("screenWidth", width);
            }
            return width;
        }

        public static int getScreenHeight() {
            Integer height = (Integer) cache.get("screenHeight");
            // Read and cached separately from the width, so the two can come from different
            // orientations if the screen rotates between their first calls.
            if (height == null) {
                WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                height = dm.heightPixels;
                cache.put("screenHeight", height);
            }
            return height;
        }

        /**
         * @return GAID code of the device.
         */
        public static String getGaid() {
            String gaid = (String) cache.get("ads_gaid");
            // The cache is tried first, then the preferences written by fetchAdvertisingId; the
            // result is an empty string while that lookup is pending or after it fails.
            if (TextUtils.isEmpty(gaid)) {
                gaid = getPrefs(appContext).getString("ads_gaid", "");
            }
            return gaid;
        }


        public static boolean isTablet(Context context) {
            // Masks out the size bits of screenLayout; large and xlarge layouts count as tablets,
            // normal and small layouts do not.
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        /**
         * 获取ISO-639-1语言代码
         */
        public static String getLanguage() {
            return Locale.getDefault().getLanguage();
        }

        /*
         * 获取ISO-3166国家代码
         */
        public static String getCountry() {
            // Upper-cased for a consistent form; the result is empty when the default locale has
            // no country.
            return Locale.getDefault().getCountry().toUpperCase();
        }

        /**
         * 获取ISO-3166国家代码
         */
        public static String getCountryIso3() {
            // getISO3Country throws MissingResourceException when no three-letter code exists for
            // the locale's country.
            return Locale.getDefault().getISO3Country().toUpperCase();
        }


        /**
         * 获取IP
         */
        public static String getIpAddress() {
            // Prefers the public IPv4 from NetworkUtil and falls back to the local IPv4 only when
            // that is null or empty.
            String ip = NetworkUtil.getPublicIpv4();
            if (TextUtils.isEmpty(ip)) {
                ip = NetworkUtil.getLocalIpv4();
            }
            return ip;
        }


        @NetType
        public static int getNetType() {
            int networkType = NetworkUtil.getNetworkType(appContext);
            // Translates NetworkUtil's codes into this API's codes: -1, 0, 7 and any unlisted code
            // give 0; 1 to 4 give 2, 4, 5 and 6 in turn; 5 and 6 both give 3.
            switch (networkType) {
                case -1:
                case 0:
                case 7:
                    return 0;
                case 1:
                    return 2;
                case 2:
                    return 4;
                case 3:
                    return 5;
                case 4:
                    return 6;
                case 5:
                case 6:
                    return 3;
                default:
                    return 0;
            }
        }

        public static String getPlatform() {
            return "Android";
        }
    }

}
