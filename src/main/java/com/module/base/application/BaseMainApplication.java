package com.module.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.config.AppConfig;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.XZSDKManager;
import com.misadex.setting.AdSetting;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.module.base.R;

import java.lang.ref.WeakReference;

/**
 * The application base shared by every module. It fills AppConfig, starts the data SDK, ARouter,
 * the language and the image loader, and tracks which activity is in front.
 * The server host comes from the system property "xiaozhi.smart_host", else R.string.smart_host.
 */
public class BaseMainApplication extends Application {

    private static BaseMainApplication instance;

    public boolean isFirstLaunch;
    public boolean isExit;
    public boolean isExiting;
    public boolean firstListPage = true;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean homeCreated;
    private boolean running = true;
    private int enterType = 1;
    private boolean active;
    private long lastActiveTime;
    private int startedActivities;
    private boolean initiated;
    private boolean netTimeReported;
    private long loadingStartTime;

    public static BaseMainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.context = this;
        AppConfig.CONTEXT_PK_NAME = getPackageName();
        AppConfig.APP_NAME = getString(R.string.app_name);
        AppConfig.VERSION_NAME = getVersionName();
        AppConfig.SMART_HOST = System.getProperty("xiaozhi.smart_host", getString(R.string.smart_host));
        AdSetting.contextRef = new WeakReference<>(this);
        com.misadex.ad.KikaAd.KikaAd.initSdk(this, getString(R.string.kika_app_key), getString(R.string.kika_sign_key));
        com.misadex.ad.MobikokAd.MobikokAd.initSdk(this, getString(R.string.mobikok_publisher_id));
        registerActivityLifecycleCallbacks(new ActivityTracker());
        LanguageSetting.restoreLanguage(this);
        String language = LanguageSetting.getLanguage(this);
        XZSDKManager.init(this, "", getString(R.string.product_id), getString(R.string.channel_id),
                language, "", System.getProperty("http.agent", ""), "", "");
        try {
            // ARouter's own table (its interceptor service) must be there before init uses it.
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
        ARouter.init(this);
        registerRoutes();
        GlideImageLoader.init(this);
        ExoVirtualApplication.getInstance().init(this);
    }

    /**
     * The route tables: ARouter finds none by scanning under this host, so each module's group is
     * added here.
     */
    protected void registerRoutes() {
    }

    public void onLoadingStart() {
        loadingStartTime = SystemClock.elapsedRealtime();
        setActive(true);
    }

    /**
     * Work that waits until the splash has parsed its link. Runs once.
     */
    public void initAsync() {
        initiated = true;
    }

    public boolean isInitiated() {
        return initiated;
    }

    /**
     * A new user installed this version fresh: it was never updated over an earlier one.
     */
    public boolean isNewUser() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public Activity getTopActivity() {
        return currentActivity.get();
    }

    public Context getCurrentContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : this;
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public void setHomeCreated(boolean homeCreated) {
        this.homeCreated = homeCreated;
    }

    /**
     * The main screen exists (it sets this in onCreate and clears it when it goes).
     */
    public boolean isMainPageStarted() {
        return homeCreated;
    }

    /**
     * False once the user leaves through the exit dialog.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * How this session reached the main screen: 1 normally, 2 from a push.
     */
    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            lastActiveTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Some screen of the app is visible (started and not yet stopped).
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    public boolean isActiveWithin(long millis) {
        return active || SystemClock.elapsedRealtime() - lastActiveTime <= millis;
    }

    public boolean isAppExit() {
        return isExit || !homeCreated;
    }

    public boolean isNetTimeReported() {
        boolean reported = netTimeReported;
        netTimeReported = true;
        return reported;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
            LogFactory.createLog().i("activity: " + activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
            setActive(true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            setActive(false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity.clear();
            }
        }
    }
}
