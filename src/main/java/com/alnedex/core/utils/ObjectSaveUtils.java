package com.alnedex.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps Serializable objects (feed lists and the like) in files of the app's files directory,
 * named by their cache key, and runs such work on one background thread, in order.
 */
public class ObjectSaveUtils {

    /**
     * Result codes of IFileCache.onCacheResponse.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = 1;

    public interface IFileCache {
        /**
         * Called on the background thread: retCode CODE_OK with the object read (or written), or
         * CODE_FAILED with null.
         */
        void onCacheResponse(int retCode, Object data);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ObjectSaveUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs task on the background thread.
     */
    public static void asyncTask(Runnable task) {
        asyncTask(task, null);
    }

    /**
     * Runs task on the background thread, then onDone (if any) on the main thread.
     */
    public static void asyncTask(final Runnable task, final Runnable onDone) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    if (onDone != null) {
                        MAIN.post(onDone);
                    }
                }
            }
        });
    }

    public static void asyncReadFromFileCache(final Context context, final String key, final IFileCache callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object data = readFromFileCache(context, key);
                if (callback != null) {
                    callback.onCacheResponse(data != null ? CODE_OK : CODE_FAILED, data);
                }
            }
        });
    }

    public static void asyncWriteToFileCache(final Context context, final String key, final Object data,
                                             final IFileCache callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = writeToFileCache(context, key, data);
                if (callback != null) {
                    callback.onCacheResponse(ok ? CODE_OK : CODE_FAILED, ok ? data : null);
                }
            }
        });
    }

    /**
     * Reads the object stored under key, or null when there is none or it can't be read.
     */
    public static Object readFromFileCache(Context context, String key) {
        File file = cacheFile(context, key);
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes data (Serializable) under key, replacing what was there.
     */
    public static boolean writeToFileCache(Context context, String key, Object data) {
        File file = cacheFile(context, key);
        if (file == null) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(data);
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean deleteFileCache(Context context, String key) {
        File file = cacheFile(context, key);
        return file != null && file.exists() && file.delete();
    }

    private static File cacheFile(Context context, String key) {
        if (context == null || key == null || key.length() == 0) {
            return null;
        }
        return new File(context.getFilesDir(), key);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
