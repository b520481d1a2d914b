package com.open.appwall.webview;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Stand-in (com.open.appwall SDK, not served): the app wall's config as last loaded, kept across
 * starts.
 */
public class SingletonConfig {

    private static SingletonConfig instance;

    private final SharedPreferences preferences;
    private AwConfig config;

    private SingletonConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("appwall_config", Context.MODE_PRIVATE);
        int flags = preferences.getInt("flags", -1);
        if (flags >= 0) {
            config = new AwConfig();
            config.flags = flags;
            config.url = preferences.getString("url", "");
        }
    }

    public static synchronized SingletonConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonConfig(context);
        }
        return instance;
    }

    public AwConfig getConfig() {
        return config;
    }

    public void setConfig(AwConfig config) {
        this.config = config;
        preferences.edit().putInt("flags", config.flags).putString("url", config.url).apply();
    }
}
