/*
 * A plain data holder with one public field per config kind and no logic of its own. Every field
 * starts null until something assigns it, and the two List fields hold the config kinds that come
 * as several entries.
 */
package com.module.base.config;

import java.util.List;

/**
 * 增量配置集：每个配置项单独下发、单独存储在 language + "_incrConfig" 中，由 ConfigMgr 填充。
 */
public class IncrConfigSet {
    public String ver;
    public ConfigGcm gcm;
    public ConfigRefreshUid refreshUid;
    public ConfigLockScreen lockScreen;
    public ConfigLockScreenSourceCard lockScreenSourceCard;
    public ConfigLabelSwitch labelSwitch;
    public List<ConfigAdAnimation> adAnimations;
    public List<ConfigH5NativeStyle> h5NativeStyles;
    public ConfigDuplicateRemoval duplicateRemoval;
    public ConfigOfflineNews offlineNews;
    public ConfigGuideTraffic guideTraffic;
    /**
     * May stay null even when assigned from parsing, since ConfigTheme.parse returns null for an
     * entry without configData.
     */
    public ConfigTheme theme;
    public ConfigGuide guide;
    public ConfigAddTab addTab;
    public ConfigNewUI newUI;
    public ConfigCircle circle;
    public ConfigCard card;
    public ConfigFlv flv;
    public ConfigTab tab;
    public ConfigPrivacyConfig privacy;
    public ConfigVideo video;
    public ConfigSearch search;
}
