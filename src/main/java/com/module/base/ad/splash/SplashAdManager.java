/*
 * Singleton helpers for splash ads. launchHotSplash opens the "/main/loading" route as a hot start
 * when the app has been away longer than the configured timeout, measured from the time
 * recordWarmTime stored; both return early when position "20" has no ads. The other methods
 * preload a splash ad and check whether one is configured or cached.
 */
package com.module.base.ad.splash;

import android.content.Context;
import android.content.Intent;

import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;

public class SplashAdManager {

    private static final SplashAdManager INSTANCE = new SplashAdManager();

    public static SplashAdManager getInstance() {
        return INSTANCE;
    }

    private SplashAdManager() {
    }

    public void launchHotSplash(Context context) {
        if (context == null) return;
        if (!AdSetting.getInstance().hasAds("20")) {
            return;
        }
        // With nothing stored the default is Long.MAX_VALUE, so now minus it is negative and no
        // hot splash opens until recordWarmTime has run. Example: stored 40000 ms ago with a 30000
        // ms threshold gives 40000 > 30000, so the splash opens.
        long warmTime = SharedPreferenceStorage.getLong(context, "warm_splash_time", Long.MAX_VALUE);
        long timeoutThreshold = AdSetting.getInstance().getExtraTimeoutMs("20");
        if (System.currentTimeMillis() - warmTime > timeoutThreshold) {
            // FLAG_ACTIVITY_NEW_TASK lets the route start from a context that is not an activity.
            ARouter.getInstance().build("/main/loading")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .withString("start_type", "hot")
                    .navigation(context);
        }
    }

    public void recordWarmTime(Context context) {
        if (context == null) return;
        if (!AdSetting.getInstance().hasAds("20")) {
            return;
        }
        SharedPreferenceStorage.putLong(context, "warm_splash_time", System.currentTimeMillis());
    }

    /**
     * 预加载广告
     */
    public void preloadAd(Context context, String adScenario, String scenario, String configVirtualPos) {
        Context appContext = context.getApplicationContext();

        // 获取广告配置
        if (AdSetting.getInstance().getProvider(scenario, 0) == null) {
            return;
        }

        // The request id is built from scenario and configVirtualPos, and the cache preload
        // receives the parameters in the order this method takes them.
        String statKey = AdStatistics.buildRequestId(scenario, configVirtualPos, -1);

        AlnedexAdCache.getInstance().preloadAd(appContext, adScenario, scenario, configVirtualPos, statKey);
    }

    public boolean isAdConfigured(Context context, String adScenario) {
        Context appContext = context.getApplicationContext();

        // 获取广告配置
        return AdSetting.getInstance().getProvider(adScenario, 0) != null;
    }

    public boolean isAdReady(String adScenario, boolean isReplace) {
        // true only asks whether the cache holds an ad for the key; false requires a cached count
        // above zero.
        if (isReplace) {
            return AlnedexAdCache.getInstance().hasCachedAd(adScenario);
        } else {

            return AlnedexAdCache.getInstance().getCachedAdCount(adScenario) > 0;
        }
    }
}
