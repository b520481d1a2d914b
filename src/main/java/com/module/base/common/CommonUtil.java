/*
 * Answers feature questions for the rest of the app and opens store and home pages. Module
 * switches are read from the bottom tab configuration on every call, product switches from boolean
 * resources, and the market from the app language or the promotion channel. isProcess tells which
 * of the app's processes the code runs in, by comparing names. openGooglePlay chooses a link and
 * hands it to openMarket, which prefers the Play Store app and otherwise lets any app that can
 * open the link handle it.
 */
package com.module.base.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.common.LanguageSetting;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigTab;
import com.module.base.update.VersionData;

import java.util.List;

/**
 * 通用开关与跳转: 模块开关来自底部 tab 配置, 产品开关来自资源。
 */
public class CommonUtil {

    /**
     * A module (":app_circle", ":app_im", ...) is enabled when the tab configuration lists it.
     */
    public static boolean isModuleEnabled(String moduleId) {
        // The tab configuration is fetched on each call and used without a null check, so
        // getTabConfig must return an object; only its tabs list may be null.
        ConfigTab tab = ConfigMgr.getInstance(BaseMainApplication.getAppContext()).getTabConfig();
        if (tab.tabs != null) {
            for (ConfigTab.TabBean bean : tab.tabs) {
                // Null entries are skipped; isCircleEnabled, for example, is true once any entry's
                // moduleId is ":app_circle".
                if (bean != null && TextUtils.equals(moduleId, bean.moduleId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCircleEnabled() {
        return isModuleEnabled(":app_circle");
    }

    public static boolean isIntegrationEnabled() {
        return isModuleEnabled(":app_integration");
    }

    public static boolean isIntegrationOpen() {
        return isIntegrationEnabled();
    }

    public static boolean isTaskCenterEnabled() {
        return isIntegrationEnabled();
    }

    /**
     * 新手任务只对新用户开放
     */
    public static boolean isNewGuyTaskEnabled() {
        // Short-circuit order: isNewUser is not asked when the integration module is off.
        return isIntegrationEnabled() && isNewUser();
    }

    public static boolean isNewUser() {
        return BaseMainApplication.getInstance().isNewUser();
    }

    /**
     * 首次启动的语言引导页
     */
    public static boolean isLanguageGuideEnabled() {
        // The guide and the switch read the same resource, so they are always on or off together.
        return BaseMainApplication.getAppContext().getResources().getBoolean(R.bool.language_select_enabled);
    }

    /**
     * 个人中心的语言切换入口
     */
    public static boolean isLanguageSwitchEnabled() {
        return BaseMainApplication.getAppContext().getResources().getBoolean(R.bool.language_select_enabled);
    }

    public static boolean isFeaturedHidden() {
        return BaseMainApplication.getAppContext().getResources().getBoolean(R.bool.featured_hidden);
    }

    /**
     * 中文版本按国内市场处理
     */
    public static boolean isChinaMarket() {
        // Only the exact code "zh" counts; any other value, null included, gives false.
        return "zh".equals(LanguageSetting.getLanguage(BaseMainApplication.getAppContext()));
    }

    /**
     * 华为渠道包
     */
    public static boolean isHuaweiMarket() {
        // Case is ignored, and a null promotion gives false.
        return "huawei".equalsIgnoreCase(CommonParams.getInstance().getPromotion());
    }

    /**
     * True when the Facebook app is not installed, so sharing goes through the system chooser.
     */
    public static boolean isFacebookUnavailable() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the only way this returns true.
            BaseMainApplication.getAppContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean useSystemShare() {
        return isFacebookUnavailable();
    }

    /**
     * True when running in the process named package name + suffix, e.g. ":app_circle".
     */
    public static boolean isProcess(String suffix) {
        Context context = BaseMainApplication.getAppContext();
        // With package "a.b" and suffix ":app_circle", the process name must be "a.b:app_circle";
        // a null process name gives false.
        return TextUtils.equals(context.getPackageName() + suffix, getProcessName(context));
    }

    public static boolean isInProcess(String suffix) {
        return isProcess(suffix);
    }

    private static String getProcessName(Context context) {
        // From API 28 the name comes directly; earlier versions look for this pid among the
        // running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Opens a store link (market:// or a Play web link), in Google Play when it is installed.
     */
    public static void openMarket(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The Play Store package is tried first; when nothing resolves it, the package is cleared
        // so any app that can view the link is used.
        intent.setPackage("com.android.vending");
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setPackage(null);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the update's store page: the version's downloadUrl when it names one, else the app's
     * page on Google Play.
     */
    public static void openGooglePlay(Activity activity, VersionData versionData) {
        if (activity == null) {
            return;
        }
        // Without a downloadUrl the link becomes the Play details page for this app's package id.
        String url = versionData != null && !TextUtils.isEmpty(versionData.downloadUrl)
                ? versionData.downloadUrl
                : "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        openMarket(activity, url);
    }

    /**
     * 打开首页的新闻 tab
     */
    public static void openNewsPage(Activity activity) {
        // target_radio_id 1 selects the news tab, as 3 selects the circle tab in openCircleHome.
        ARouter.getInstance().build("/app/home").withInt("target_radio_id", 1).navigation(activity);
    }
}
