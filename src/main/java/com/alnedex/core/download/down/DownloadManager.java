/*
 * Runs each download on its own thread and records the active URLs in a map guarded by the
 * manager's lock. download adds a URL before starting the thread, and the worker removes it before
 * reporting the result. Between those two steps, a second request for the same URL is refused.
 * Progress and results are posted to the main looper, so listener calls never run on the download
 * thread.
 */
package com.alnedex.core.download.down;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files on background threads, one handler per URL; hasHandler tells whether a URL is
 * being downloaded now (so a second download of it is not started).
 */
public class DownloadManager {

    /**
     * Every callback arrives on the main thread, and onFinished or onFailed comes last for a
     * download.
     */
    public interface DownloadListener {
        void onProgress(String url, long downloaded, long total);

        void onFinished(String url, File file);

        void onFailed(String url, Exception e);
    }

    /**
     * Created by the first getDownloadManager call and kept for the life of the process.
     */
    private static DownloadManager instance;

    /**
     * Holds the URLs being downloaded now, and is read and changed only inside synchronized
     * methods.
     */
    private final Map<String, DownloadHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean hasHandler(String url) {
        return url != null && handlers.containsKey(url);
    }

    /**
     * Downloads url into target (through a ".tmp" file renamed at the end). Returns false when the
     * URL is already being downloaded. The listener is called on the main thread.
     */
    public synchronized boolean download(String url, File target, DownloadListener listener) {
        // Any earlier download of the URL blocks this one, even when it writes to a different
        // target file.
        if (url == null || target == null || handlers.containsKey(url)) {
            return false;
        }
        DownloadHandler handler = new DownloadHandler(url, target, listener);
        // The URL is recorded before the thread starts, so a call made at once afterwards already
        // sees it as busy.
        handlers.put(url, handler);
        new Thread(handler, "download").start();
        return true;
    }

    private synchronized void removeHandler(String url) {
        handlers.remove(url);
    }

    private class DownloadHandler implements Runnable {
        private final String url;
        private final File target;
        private final DownloadListener listener;

        DownloadHandler(String url, File target, DownloadListener listener) {
            this.url = url;
            this.target = target;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Bytes go to target's path plus ".tmp", for example "a.apk" becomes "a.apk.tmp". An
            // unfinished file therefore never sits under the final name.
            File temp = new File(target.getPath() + ".tmp");
            HttpURLConnection connection = null;
            try {
                File parent = target.getParentFile();
                // The result of mkdirs is not checked. If it fails, the error shows up when the
                // temp file is opened.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Waits up to 15 s to connect and up to 30 s between reads, then fails through the
                // catch block.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Any status outside 200 to 299 becomes an IOException, which ends in onFailed.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                // getContentLength gives -1 when the server sends no length, so listeners may
                // receive total as -1.
                final long total = connection.getContentLength();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // One progress post per read of at most 8192 bytes. downloaded is the running
                    // total, copied to a final local for the posted Runnable.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long downloaded = done;
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(url, downloaded, total);
                                }
                            });
                        }
                    }
                }
                // An old target is deleted first, because renameTo can fail when the destination
                // exists.
                if (target.exists()) {
                    target.delete();
                }
                if (!temp.renameTo(target)) {
                    throw new java.io.IOException("cannot move " + temp + " to " + target);
                }
                // Removed before onFinished is posted, so the listener can start the same URL
                // again right away.
                removeHandler(url);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(url, target);
                        }
                    });
                }
            } catch (final Exception e) {
                // A failure at any step deletes the partial temp file and frees the URL so it can
                // be retried.
                temp.delete();
                removeHandler(url);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(url, e);
                        }
                    });
                }
            } finally {
                // Disconnects after success and failure alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
