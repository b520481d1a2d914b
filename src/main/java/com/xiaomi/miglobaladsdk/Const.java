/*
 * Holds shared constants for the ad SDK: default values, log tags, time units in milliseconds with
 * per-source cache lifetimes built from them, request and response field names, short keys for
 * each ad source and format, the ad type enum and the config type code sets.
 */
package com.xiaomi.miglobaladsdk;

public final class Const {

    public static final String VALUE_APP_KEY = "MiAdSdk_i18n";

    /**
     * DEFAULT_INT_VALUE, DEFAULT_LONG_VALUE and DEFAULT_DSP_PARALLELISM_DEGREE are all -1.
     */
    public static final int DEFAULT_INT_VALUE = -1;

    public static final long DEFAULT_LONG_VALUE = -1;

    public static final String DEFAULT_USERINFO = "alpha";

    public static final String TAG = "MIADSDK";

    public static final String GDPR_WARNING = "Personalized ad is disabled in EU region";

    /**
     * Time units are in milliseconds: ONE_MINUTE is 60 × 1000 and ONE_HOUR is 60 × 60000 =
     * 3600000.
     */
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60000;
    public static final long ONE_HOUR = 3600000;


    public static final class cacheTime {
        /**
         * Cache lifetimes in milliseconds, derived from the units above; for example 30 × 60000 =
         * 1800000 for thirty minutes, and each 1 × ONE_HOUR entry equals 3600000.
         */
        public static final long min_cache_time = 30L * ONE_MINUTE;
        public static final long admob = 60L * ONE_MINUTE;
        public static final long facebook = 30L * ONE_MINUTE;
        public static final long facebook_rewarded_video = 1 * ONE_HOUR;
        public static final long mi = 40L * ONE_MINUTE;
        public static final long VUNGLE = 1 * ONE_HOUR;
        public static final long CHARTBOOST = 1 * ONE_HOUR;
        public static final long google = 1 * ONE_HOUR;
        public static final long TRITON = 1 * ONE_HOUR;
        public static final long ironsource = 1 * ONE_HOUR;
    }

    public static final int DEFAULT_DSP_PARALLELISM_DEGREE = -1;

    public static final int DEFAULT_AD_SIZE = 1;

    public static final String FILE_NAME = "MiAdBlacklistConfig";
    /**
     * Has the same text as FILE_NAME, so the log tag and the file name are one string.
     */
    public static final String CONFIG_LOG_TAG = "MiAdBlacklistConfig";

    public static final String CHANNEL = "overseaSdkAd";

    public static final int VERSION = 130200;

    public static final String KEY_REQUEST_VERSION = "version";

    public static final String KEY_REQUEST_APPKEY = "appKey";

    public static final String KEY_REQUEST_CLIENTINFO = "clientInfo";

    public static final String KEY_STATUS = "status";

    public static final String KEY_MESSAGE = "message";

    /**
     * Has the same text as KEY_REQUEST_VERSION, so both name the "version" field.
     */
    public static final String KEY_VERSIONCODE = "version";

    public static final String KEY_LASTMODIFIED = "lastmodified";

    public static final String KEY_KEYWORDS = "keywords";

    public static final String KEY_CACHETIME = "cacheTime";

    public static final String KEY_CT = "ct";
    public static final String KEY_MT = "mt";


    public static final String KEY_APP = "app";

    public static final String KEY_AB = "ab";

    public static final String KEY_MI = "mi";

    public static final String KEY_GOOGLE_INSTREAM = "gis";

    public static final String KEY_FB_INSTREAM = "fbis";

    public static final String KEY_FB = "fb";

    public static final String KEY_FB_H = "fb_h";

    public static final String KEY_FB_L = "fb_l";

    public static final String KEY_FB_B = "fb_b";

    public static final String KEY_YD = "yd";

    public static final String KEY_TT_AUDIO = "tta";

    public static final String AD_CONFIG_URL_DESTINATION = "http://config.ads.example/filter/text";

    /**
     * Format-specific keys end in a letter that matches the format in the constant name: "i" for
     * interstitial, "b" for banner and "r" for rewarded video.
     */
    public static final String KEY_AL_INTERSTITIAL = "ali";

    public static final String KEY_AB_INTERSTITIAL = "abi";

    public static final String KEY_FB_INTERSTITIAL = "fbi";

    public static final String KEY_UT_INTERSTITIAL = "uti";

    public static final String KEY_MI_BANNER = "mib";

    public static final String KEY_AB_BANNER = "abb";

    public static final String KEY_FB_BANNER = "fbb";

    public static final String KEY_UT_BANNER = "utb";

    public static final String KEY_IRS_INTERSTITIAL = "irsi";

    public static final String KEY_AL_BANNER = "alb";

    public static final String KEY_IRS_BANNER = "irsb";

    public static final String KEY_AL_REWARDED_VIDEO = "alr";

    public static final String KEY_AB_REWARDED_VIDEO = "abr";

    public static final String KEY_FB_REWARDED_VIDEO = "fbr";

    public static final String KEY_UT_REWARDED_VIDEO = "utr";

    public static final String KEY_IRS_REWARDED_VIDEO = "irsr";

    public static final String KEY_VG_REWARDED_VIDEO = "vgr";

    public static final String KEY_VG_INTERSTITIAL = "vgi";

    public static final String KEY_CB_REWARDED_VIDEO = "cbr";

    public static final String KEY_CB_INTERSTITIAL = "cbi";

    /**
     * Four ad formats whose ordinal order is NATIVE, BANNER, VIDEO, INTERSTITIAL, so reordering
     * them changes every ordinal.
     */
    public enum AdType {
        NATIVE, BANNER, VIDEO, INTERSTITIAL;
    }

    /**
     * CONFIG_TYPE_ALL holds the codes of the DSP, report and log-events sets but not the blacklist
     * code "2", so it does not cover the blacklist type.
     */
    public static final String[] CONFIG_TYPE_ALL = {"1", "3", "4"};
    public static final String[] CONFIG_TYPE_DSP = {"1"};
    public static final String[] CONFIG_TYPE_BLACKLIST = {"2"};
    public static final String[] CONFIG_TYPE_REPORT = {"3"};
    public static final String[] CONFIG_TYPE_LOGEVENTS = {"4"};
}
