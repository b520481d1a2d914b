package com.module.news.detail.model;

import com.alnedex.core.utils.FileUtil;
import com.module.base.application.BaseMainApplication;

import java.io.File;

/**
 * Where read comics are kept on this device: the "comics" folder of the app's cache. The
 * settings screen counts it into the cache size and empties it with the other caches.
 */
public class ComicsStorageUtils {

    private static final String COMICS_DIR = "comics";

    private ComicsStorageUtils() {
    }

    private static File getCacheDir() {
        return new File(BaseMainApplication.getInstance().getCacheDir(), COMICS_DIR);
    }

    /**
     * Bytes held by the stored comics, 0 when there are none.
     */
    public static long getCacheSize() {
        return FileUtil.getFileSize(getCacheDir());
    }

    /**
     * Deletes every stored comic.
     */
    public static void clearCache() {
        FileUtil.delete(getCacheDir());
    }
}
