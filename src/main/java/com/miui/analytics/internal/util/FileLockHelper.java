/*
 * Hands out per-path monitor objects from a lazily created singleton, so callers touching the same
 * file can synchronize on one shared object. getLock first prunes entries for missing files, then
 * returns or creates the lock for the path; both run under the instance's monitor.
 */
package com.miui.analytics.internal.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileLockHelper {
    /**
     * Volatile is what lets the double-checked lazy initialization in getInstance publish a fully
     * built instance to other threads.
     */
    private static volatile FileLockHelper instance;
    private Map<String, Object> locks = new HashMap<>();
    private FileLockHelper() {
    }

    public static FileLockHelper getInstance() {
        if (instance == null) {
            synchronized (FileLockHelper.class) {
                if (instance == null) {
                    instance = new FileLockHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null or empty path, so callers must check before synchronizing on the
     * result.
     */
    public synchronized Object getLock(String path) {
        removeStaleLocks();
        if (TextUtils.isEmpty(path)) {
            Logger.warn("FileLockHelper", "file path is empty.");
            return null;
        }
        if (!locks.containsKey(path)) {
            Logger.debug("FileLockHelper", "The file path: " + path + " is not in map, so create it.");
            // Interning makes equal paths from different String instances share one monitor
            // object.
            locks.put(path, path.intern());
        }
        return locks.get(path);
    }

    // Once more than 50 locks are held, drop those whose files no longer exist
    private void removeStaleLocks() {
        if (locks.size() > 50) {
            try {
                Logger.debug("FileLockHelper", "deleteLockOfNotExistFile, and size = " + locks.size());
                Iterator<Map.Entry<String, Object>> iterator = locks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String path = entry.getKey();
                    // A path removed here gets the same canonical lock object on its next request,
                    // so a thread still holding it keeps excluding others.
                    if (!new File(path).exists()) {
                        Logger.debug("FileLockHelper", path + " is not exist, so remove it.");
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                Log.e(Logger.tag("FileLockHelper"), "deleteLockOfNotExistFile exception: ", e);
            }
        }
    }
}
