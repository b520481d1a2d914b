package com.open.appwall.network.impl;

import android.content.Context;

import com.alnedex.common.LanguageSetting;
import com.open.appwall.network.INetWorkListener;

/**
 * Stand-in (com.open.appwall SDK, not served): a config request the app makes for the SDK. It
 * holds the request's parameters; version is the config version the app last stored for its
 * language (preference file language + "_incrConfig", key "ver"), or "" when the app was updated
 * (isFresh), so that the whole config comes again.
 */
public abstract class AbsConfigNetWork {

    protected final Context context;
    protected final boolean isFresh;
    protected final String version;
    protected final String appType;
    protected final String screenWidth;
    protected final String screenHeight;
    protected final String platform;

    public AbsConfigNetWork(Context context, boolean isFresh, String appType, String scrWidth, String scrHeight, String platform) {
        this.context = context.getApplicationContext();
        this.isFresh = isFresh;
        this.appType = appType;
        this.screenWidth = scrWidth;
        this.screenHeight = scrHeight;
        this.platform = platform;
        this.version = isFresh ? "" : this.context
                .getSharedPreferences(LanguageSetting.getLanguage(this.context) + "_incrConfig", Context.MODE_PRIVATE)
                .getString("ver", "");
    }

    public Context getContext() {
        return context;
    }

    public abstract void requestConfig(INetWorkListener listener);
}
