/*
 * Holds the common request parameters in a private SharedPreferences file through one process-wide
 * instance. Reads return an empty string for a value that was never set. The uid is not stored
 * here but read from another preferences file.
 */
package com.alnedex.se.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;

/**
 * 每个请求都要带的公共参数(产品、语言、uid、登录令牌), 保存在 SharedPreferences 中, 进程内单例。
 */
public class MustParam {

    private static final String SP_NAME = "must_param";

    private static volatile MustParam instance;

    private final SharedPreferences sp;
    private final Context context;

    private MustParam(Context context) {
        // Keeps the application context so the singleton does not hold an activity, and falls back
        // to the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sp = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static MustParam getInstance(Context context) {
        // Uses double-checked locking on a volatile field. Only the first caller's context is
        // used; later callers' contexts are ignored.
        if (instance == null) {
            synchronized (MustParam.class) {
                if (instance == null) {
                    instance = new MustParam(context);
                }
            }
        }
        return instance;
    }

    /**
     * 产品名, 未设置时为 ""
     */
    public String getProduct() {
        return sp.getString("product", "");
    }

    /**
     * 用户选择的语言, 可能是名称("English")或代码("zh"), 未设置时为 ""
     */
    public String getLan() {
        return sp.getString("lan", "");
    }

    public void setLan(String lan) {
        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences see the new value at once.
        sp.edit().putString("lan", lan).apply();
    }

    /**
     * 当前生效的应用语言名称
     */
    public void setApp_lan(String appLan) {
        sp.edit().putString("app_lan", appLan).apply();
    }

    /**
     * 设备uid, 即 UidManager 缓存在 data_sdk 中的值, 未取得时为 ""
     */
    public String getUid() {
        String uid = SharedPreferenceHelp.getStringFromSharedPreference(context, "data_sdk", "uid_cache");
        // Turns a null result into an empty string, so callers never get null.
        return TextUtils.isEmpty(uid) ? "" : uid;
    }

    /**
     * 登录令牌, 未登录时为 ""
     */
    public String getLocalToken() {
        return sp.getString("local_token", "");
    }
}
