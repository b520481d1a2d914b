package com.xiaomi.miglobaladsdk.config;

import android.content.Context;

/**
 * Stand-in for the Xiaomi mediation SDK's ConfigManager (miglobaladsdk is not served): keeps the
 * default config and the main-process switch; the stand-in mediation serves every tag id itself,
 * so a refresh fetches nothing.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private Context context;
    private boolean onlyMainProcess = true;
    private String defaultConfig;
    private boolean defaultConfigEnabled;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void refresh(boolean force) {
    }

    public void setDefaultConfig(String config, boolean enable) {
        this.defaultConfig = config;
        this.defaultConfigEnabled = enable;
    }

    public String getDefaultConfig() {
        return defaultConfig;
    }

    public void enableOnlyMainProcess() {
        onlyMainProcess = true;
    }

    public void disableOnlyMainProcess() {
        onlyMainProcess = false;
    }

    public boolean isOnlyMainProcess() {
        return onlyMainProcess;
    }
}
