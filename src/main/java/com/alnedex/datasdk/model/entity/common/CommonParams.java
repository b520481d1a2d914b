/*
 * Holds one shared set of app, device and user values and turns them into request parameter maps.
 * Each build method starts from buildBaseParams, which runs addCommon on a fresh HashMap, then
 * adds its own keys. init must run first: it keeps the application context, reads the app version
 * and calls update to load the saved token and account id. The setters change only maps built
 * after they are called.
 */
package com.alnedex.datasdk.model.entity.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * The parameters every SDK request carries (app, device, user), and builders for the parameter
 * maps of the individual requests. Set up by XZSDKManager.init and kept up to date through the
 * XZSDKManager setters.
 */
public class CommonParams {

    // shared preferences file and keys where the login state (token, account id) is kept
    private static final String SP_FILE = "data_sdk";
    /**
     * Both keys are read from SP_FILE by update. They must match the keys the login state is
     * written under, or ltk and accountId stay null.
     */
    private static final String SP_LTK = "ltk";
    private static final String SP_ACCOUNT_ID = "account_id";

    /**
     * Created lazily under the class lock in getInstance; the same object serves every caller for
     * the life of the process.
     */
    private static CommonParams instance;

    private Context context;
    private String userId;
    private String productId;
    private String channelId;
    private String language;
    private String deviceId;
    private String userAgent;
    private String uid;
    private String platformId1;
    private String platformId2;
    /**
     * Zero until setSdkMode is called; sent as "mode" in decimal.
     */
    private int sdkMode;
    private String locateCountry;
    private String passThroughParam;
    private String ltk;
    private String accountId;
    private String appVersion;

    private CommonParams() {
    }

    public static synchronized CommonParams getInstance() {
        if (instance == null) {
            instance = new CommonParams();
        }
        return instance;
    }

    public void init(Context context, String userId, String productId, String channelId, String language,
            String deviceId, String userAgent) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.productId = productId;
        this.channelId = channelId;
        this.language = language;
        this.deviceId = deviceId;
        this.userAgent = userAgent;
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            appVersion = "";
        }
        // Runs last so the login state is loaded once context is set; update returns early while
        // context is null.
        update();
    }

    /**
     * Reloads the login state (token and account id) saved by the account module.
     */
    public void update() {
        // Before init there is no context, so ltk and accountId keep their previous values (null
        // at first).
        if (context == null) {
            return;
        }
        ltk = SharedPreferenceHelp.getStringFromSharedPreference(context, SP_FILE, SP_LTK);
        accountId = SharedPreferenceHelp.getStringFromSharedPreference(context, SP_FILE, SP_ACCOUNT_ID);
    }

    /**
     * Adds the common parameters to params (existing keys are overwritten).
     */
    public void addCommon(Map<String, String> params) {
        // Keys are put even when the value is null, e.g. uid before setUid, or ltk when signed
        // out. Only platformId1, platformId2 and passThroughParam are left out when empty.
        params.put("productId", productId);
        params.put("promotion", channelId);
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("upack", deviceId);
        params.put("app_Lan", language);
        // Taken from the default locale at each call. It can differ from app_Lan, which is the
        // language passed to init or setLanguage.
        params.put("deviceLan", Locale.getDefault().getLanguage());
        params.put("country", locateCountry);
        params.put("appVer", appVersion);
        params.put("platform", "android");
        params.put("osv", Build.VERSION.RELEASE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("ua", userAgent);
        params.put("mode", String.valueOf(sdkMode));
        params.put("ltk", ltk);
        if (!TextUtils.isEmpty(platformId1)) {
            params.put("platformId1", platformId1);
        }
        if (!TextUtils.isEmpty(platformId2)) {
            params.put("platformId2", platformId2);
        }
        if (!TextUtils.isEmpty(passThroughParam)) {
            params.put("passThroughParam", passThroughParam);
        }
    }

    /**
     * Each call returns a new map, so a caller may add keys without affecting other requests.
     */
    public Map<String, String> buildBaseParams() {
        Map<String, String> params = new HashMap<>();
        addCommon(params);
        return params;
    }

    /** Parameters of the uid request. */
    public Map<String, String> getRequestParams() {
        return buildBaseParams();
    }

    /**
     * @param operation 1 start afresh (state expired), 2 refresh, 3 load more
     */
    public Map<String, String> buildFlowParams(String scenario, int requestNum, int contentType, int linkType,
            int display, int operation) {
        Map<String, String> params = buildBaseParams();
        params.put("scenario", scenario);
        params.put("count", String.valueOf(requestNum));
        // The three bit values go through StringUtils.intToHexString with width 8, while count and
        // operation are sent in decimal.
        params.put("content_type", StringUtils.intToHexString(contentType, 8));
        params.put("link_type", StringUtils.intToHexString(linkType, 8));
        params.put("display", StringUtils.intToHexString(display, 8));
        params.put("operation", String.valueOf(operation));
        return params;
    }

    public Map<String, String> buildDetailParams(String contentId, String scenario, int linkType) {
        Map<String, String> params = buildBaseParams();
        params.put("content_id", contentId);
        params.put("scenario", scenario);
        params.put("link_type", StringUtils.intToHexString(linkType, 8));
        return params;
    }

    public Map<String, String> buildRelevantParams(String contentId, String scenario, int linkType, int count,
            int orderBy) {
        // Starts from the detail parameters, so content_id, scenario and link_type are encoded the
        // same way in both requests.
        Map<String, String> params = buildDetailParams(contentId, scenario, linkType);
        params.put("count", String.valueOf(count));
        params.put("order_by", String.valueOf(orderBy));
        return params;
    }

    public Map<String, String> buildChannelParams(String channels) {
        Map<String, String> params = buildBaseParams();
        params.put("channels", channels);
        return params;
    }

    public Map<String, String> buildVersionParams(int versionCode) {
        Map<String, String> params = buildBaseParams();
        params.put("versionCode", String.valueOf(versionCode));
        return params;
    }

    public Map<String, String> buildPraiseParams(String contentId, int optType) {
        Map<String, String> params = buildBaseParams();
        params.put("contentId", contentId);
        params.put("optType", String.valueOf(optType));
        return params;
    }

    public Map<String, String> buildChildCommentParams(String commId, int currPage, int sizePerPage, String refId) {
        Map<String, String> params = buildBaseParams();
        // commId, currPage and sizePerPage are required and always present. refId is added only
        // when non-empty, so a null refId and "" send the same request.
        putParam(params, "commId", commId, true);
        putParam(params, "currPage", String.valueOf(currPage), true);
        putParam(params, "sizePerPage", String.valueOf(sizePerPage), true);
        putParam(params, "refId", refId, false);
        return params;
    }

    public Map<String, String> buildNoInterestParams(String scenario) {
        Map<String, String> params = buildBaseParams();
        params.put("scenario", scenario);
        return params;
    }

    public Map<String, String> buildBatchParams(JSONArray interests) {
        Map<String, String> params = buildBaseParams();
        // interests must not be null; the array is sent as its JSON text, e.g. [1,2] becomes
        // "[1,2]".
        params.put("interests", interests.toString());
        return params;
    }

    public Map<String, String> buildSettingParams(String version) {
        Map<String, String> params = buildBaseParams();
        params.put("ver", version);
        return params;
    }

    /**
     * Puts value under key. A required key is always sent (null as ""); an optional one only when
     * the value is not empty.
     */
    public static void putParam(Map<String, String> params, String key, String value, boolean required) {
        if (required) {
            // A null value becomes "", e.g. putParam(p, "commId", null, true) sends commId="".
            params.put(key, value == null ? "" : value);
        } else if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * channelId is sent under the key "promotion" and read back through getPromotion.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /** The install channel, sent as "promotion". */
    public String getPromotion() {
        return channelId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUid() {
        return uid;
    }

    /**
     * uid is kept only in memory and goes into every map built after this call.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPlatformId1(String platformId1) {
        this.platformId1 = platformId1;
    }

    public void setPlatformId2(String platformId2) {
        this.platformId2 = platformId2;
    }

    public int getMode() {
        return sdkMode;
    }

    public void setSdkMode(int sdkMode) {
        this.sdkMode = sdkMode;
    }

    public void setLocateCountry(String locateCountry) {
        this.locateCountry = locateCountry;
    }

    /**
     * A null or empty value keeps passThroughParam out of later requests.
     */
    public void setPassThroughParam(String passThroughParam) {
        this.passThroughParam = passThroughParam;
    }

    /** Login token of the signed-in account, null when signed out. */
    public String getLtk() {
        return ltk;
    }

    public String getAccountId() {
        return accountId;
    }

    /** The app's package name, added to shared links. */
    public String getApp() {
        // Null before init, since context is only set there.
        return context == null ? null : context.getPackageName();
    }
}
