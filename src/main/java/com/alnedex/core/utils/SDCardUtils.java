/*
 * Builds cache file paths that prefer the external cache when external storage is mounted, and
 * reports the free space there.
 */
package com.alnedex.core.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD卡 / 缓存目录相关
 */
public class SDCardUtils {

    private SDCardUtils() {
    }

    private static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 缓存目录下的文件路径: SD卡可用时用外部缓存目录, 否则用内部缓存目录
     */
    public static String getDiskCacheDir(Context context, String fileName) {
        File cacheDir = null;
        if (isSDCardEnable()) {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // dir is the fallback; the path is only built, and no file or directory is created.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir.getPath() + File.separator + fileName;
    }

    /**
     * SD卡可用空间(字节), SD卡不可用时返回 0
     */
    public static long getSdcardUsableSpace() {
        if (!isSDCardEnable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts bytes available to the app on the external storage volume.
        return stat.getAvailableBytes();
    }
}
