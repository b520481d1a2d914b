package com.alnedex.exoplayer.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches played MP4 videos on the device. getProxyUrl hands back the local copy of a video once it
 * is complete; until then it hands back the address itself and fetches the video into the cache
 * (cacheDir/video-cache, one file per address) in the background, once per address.
 */
public class VideoCacheMgr {

    private static VideoCacheMgr instance;

    private final File cacheDir;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> pending = new HashSet<>();

    private VideoCacheMgr(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
    }

    public static synchronized VideoCacheMgr getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCacheMgr(context);
        }
        return instance;
    }

    /**
     * The address to play url from: the cached file when complete, else url (whose caching is
     * started).
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        startCaching(url, file);
        return url;
    }

    private synchronized void startCaching(final String url, final File file) {
        if (!pending.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    synchronized (VideoCacheMgr.this) {
                        pending.remove(url);
                    }
                }
            }
        });
    }

    /** Writes to a temporary file first, so only a complete copy ever has the cache file's name. */
    private void download(String url, File file) throws IOException {
        cacheDir.mkdirs();
        File temp = new File(file.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } finally {
            connection.disconnect();
        }
    }

    private File cacheFile(String url) {
        return new File(cacheDir, md5(url) + ".mp4");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
