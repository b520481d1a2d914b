package com.module.base.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;

/**
 * 华为预装检测: 在华为设备上作为系统应用安装(预装)即视为预装, 每台设备只记录一次。
 */
public class HuaweiPreloadUtils {

    private static final String KEY_PRELOAD_RECORDED = "huawei_preload_recorded";

    /**
     * True on a Huawei/Honor device where the app ships in the system image, until recordPreload()
     * has been called once.
     */
    public static boolean isPreloaded(Context context) {
        String manufacturer = Build.MANUFACTURER;
        if (!"HUAWEI".equalsIgnoreCase(manufacturer) && !"HONOR".equalsIgnoreCase(manufacturer)) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        boolean systemApp = (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        return systemApp && !SharedPreferenceStorage.getBoolean(context, KEY_PRELOAD_RECORDED);
    }

    /**
     * 记录预装已上报, 之后 isPreloaded 返回 false
     */
    public static void recordPreload() {
        SharedPreferenceStorage.putBoolean(BaseMainApplication.getAppContext(), KEY_PRELOAD_RECORDED, true);
    }
}
