/*
 * Initializes the ad SDK for the application and keeps the context, app id, config key and version
 * code in static fields for the rest of the SDK to read. The four-argument applicationInit sets up
 * logging, checks its inputs and stores them. It then starts crash monitoring if asked, and
 * initializes the utility, mediation config, config manager, ad loader and base subsystems in that
 * order. The other static methods pass debug, process and default-config switches and adapter
 * registration on to their singletons.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.base.ZeusSdk;
import com.miui.zeus.logger.MLog;
import com.miui.zeus.monitor.crash.CrashMonitor;
import com.xiaomi.ad.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.base.BaseInitializer;
import com.xiaomi.miglobaladsdk.adapter.AdapterRegistry;
import com.xiaomi.miglobaladsdk.config.ConfigManager;
import com.xiaomi.miglobaladsdk.config.loader.AdLoader2;
import com.xiaomi.utils.base.core.UtilsManager;

/**
 * Global ad sdk初始化入口
 */
public abstract class MiAdManager {

  /**
   * The default config key, replaced only when applicationInit gets a non-empty key.
   */
  private static String configKey = "miglobaladsdk_commonapp";

  private static String appId;

  private static Context appContext;

  private static String appVersionCode;

  public static void applicationInit(Context context, String appId) {
    applicationInit(context, appId, "");
  }

  /**
   * 初始化sdk所需要的参数
   *
   * @param context   上下文
   * @param appId     应用的appId，不能为空
   * @param configKey 配置的key，为空时使用默认值
   */
  public static void applicationInit(Context context, String appId, String configKey) {
    applicationInit(context, appId, configKey, false);
  }

  /**
   * {@see applicationInit}
   *
   * @param needCrashMonitor 如果为true，开启sdk内部的crash监控
   *                         如果为false，不开启。
   */
  public static void applicationInit(Context context, String appId, String configKey, boolean needCrashMonitor) {
    try {
      // The logger is set up before validation so the error below can still be logged.
      SdkInfo.initLogger(context);
      MLog.d("MiAdManager", "sdkVersion: " + SdkInfo.version.toString());

      // The exception is caught by the catch below and only logged, so callers never see it and
      // the static fields keep their earlier values.
      if (TextUtils.isEmpty(appId) || context == null) {
        throw new IllegalArgumentException("context or AppId cannot be null or empty");
      }

      // appContext must be stored before initCrashMonitor runs, because that method reads this
      // field rather than a parameter.
      appContext = context;
      MiAdManager.appId = appId;

      if (!TextUtils.isEmpty(configKey)) {
        MiAdManager.configKey = configKey;
      }

      initCrashMonitor(needCrashMonitor);

      UtilsManager.getInstance().init();
      MediationConfigProxySdk.init(context);
      initConfigManager(context);
      initAdLoader(context);

      BaseInitializer.init();
    } catch (Throwable e) {
      MLog.e("MiAdManager", "Init sdk error", e);
    }
  }

  private static void initCrashMonitor(boolean needCrashMonitor) {
    MLog.i("MiAdManager", "initCrashMonitor: " + needCrashMonitor);
    if (!needCrashMonitor) {
      return;
    }
    ZeusSdk.init(appContext);
    // Crash monitoring is limited to the packages in SdkInfo.adPackages.
    CrashMonitor.getInstance().setMonitorPackages(SdkInfo.adPackages).setDebug(false).start(appContext, "MEDIATION");
  }

  public static Context getContext() {
    return appContext;
  }

  public static String getAppId() {
    return appId;
  }

  public static String getConfigKey() {
    return configKey;
  }

  public static void setAppVersionCode(String versionCode) {
    appVersionCode = versionCode;
  }

  public static String getAppVersionCode() {
    // Null until setAppVersionCode is called, since applicationInit never sets it.
    return appVersionCode;
  }

  /**
   * 开启debug模式
   */
  public static void enableDebug() {
    SdkInfo.debugEnabled = true;
    MLog.setDebug(true);
  }

  public static void disenableOnlyMainProcess() {
    ConfigManager.getInstance().disableOnlyMainProcess();
  }

  public static void onlyMainProcess() {
    ConfigManager.getInstance().enableOnlyMainProcess();
  }

  public static boolean isDebug() {
    return SdkInfo.debugEnabled;
  }

  private static void initConfigManager(Context context) {
    ConfigManager.getInstance().init(context);
    ConfigManager.getInstance().refresh(false);
  }

  private static void initAdLoader(Context context) {
    AdLoader2.getInstance().init(context);

    AdLoader2.getInstance().start();
  }

  public static void setDefaultConfig(String key, boolean enable) {
    ConfigManager.getInstance().setDefaultConfig(key, enable);
  }

  public static void addAdapterClass(String className, String configName) {
    AdapterRegistry.getInstance().register(className, configName);
  }

}
