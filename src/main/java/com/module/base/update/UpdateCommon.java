package com.module.base.update;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alnedex.core.utils.SPUtils;

import java.io.File;

/**
 * What is known about updates between screens: the newest version code the server offered, and
 * where a downloaded APK of a version is kept.
 */
public class UpdateCommon {

    /**
     * The newest version code offered, as the settings screen reads it (SPUtils).
     */
    private static final String KEY_NEWEST_VERSION_CODE = "update_version_code";

    /**
     * Remembers the newest version the server offered.
     */
    public static void saveVersion(Context context, VersionData versionData) {
        if (versionData != null) {
            SPUtils.put(context, KEY_NEWEST_VERSION_CODE, versionData.versionCode);
        }
    }

    /**
     * A version newer than the running one was offered.
     */
    public static boolean hasNewVersion(Context context) {
        return (int) SPUtils.get(context, KEY_NEWEST_VERSION_CODE, 0) > getVersionCode(context);
    }

    public static boolean isNewer(Context context, VersionData versionData) {
        return versionData != null && versionData.versionCode > getVersionCode(context);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Where the APK of the version is saved once downloaded.
     */
    public static File getApkFile(Context context, VersionData versionData) {
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        return new File(dir, context.getPackageName() + "_" + versionData.versionCode + ".apk");
    }

    /**
     * The APK of the version was downloaded completely.
     */
    public static boolean isApkExists(Context context, VersionData versionData) {
        return versionData != null && getApkFile(context, versionData).isFile();
    }
}
