/*
 * Holds one process-wide set of ExoPlayer data-source factories and download objects. init must be
 * called first with a Context, because every factory and storage path depends on it and on the
 * user agent it builds. The download cache, download manager and tracker are created lazily on
 * first use and share one base directory on external app storage, falling back to internal
 * storage. The same cache also backs the read path of buildDataSourceFactory, so playback can read
 * downloaded content.
 */
package com.alnedex.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.source.dash.offline.DashDownloadAction;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloadAction;
import com.google.android.exoplayer2.source.smoothstreaming.offline.SsDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.alnedex.exoplayer.view.DownloadTracker;

import java.io.File;

public class ExoVirtualApplication {

    private Context context;
    protected String userAgent;
    private static ExoVirtualApplication instance;
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;
    private Cache downloadCache;
    private File baseDirectory;
    /**
     * These let the download manager and tracker restore saved DASH, HLS, SmoothStreaming and
     * progressive actions from their action files.
     */
    private static final DownloadAction.Deserializer[] deserializers = new DownloadAction.Deserializer[]{
            DashDownloadAction.DESERIALIZER,
            HlsDownloadAction.DESERIALIZER,
            SsDownloadAction.DESERIALIZER,
            ProgressiveDownloadAction.DESERIALIZER
    };

    private ExoVirtualApplication() {

    }

    /**
     * Creates the instance on first call, checking again under the class lock so that racing
     * threads do not each build one.
     */
    public static ExoVirtualApplication getInstance() {
        if (instance == null) {
            synchronized (ExoVirtualApplication.class) {
                if (instance == null) {
                    instance = new ExoVirtualApplication();
                }
            }
        }
        return instance;
    }


    /**
     * Must run before any other method: the factories use userAgent and the storage paths use
     * context.
     */
    public void init(Context context) {
        this.context = context;
        userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
    }


    public Context getContext() {
        return context;
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    public DataSource.Factory buildDataSourceFactory(TransferListener<? super DataSource> listener) {
        // DefaultDataSourceFactory serves local schemes itself and hands http(s) URIs to the HTTP
        // factory; the result is then wrapped so reads go through the download cache first.
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(context, listener, buildHttpDataSourceFactory(listener));
        return buildCacheDataSourceFactory(upstreamFactory, getDownloadCache());
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener<? super DataSource> listener) {
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    public boolean hasExtensions() {
        return "withExtensions".equals("gpLookin");
    }

    /**
     * Triggers lazy creation, so the first call also builds the cache and the download manager.
     */
    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }

    /**
     * The manager runs at most 2 downloads at once and retries a failing one at least 5 times;
     * pending actions are written to the actions file under the base directory and restored from
     * it with the deserializers.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DownloaderConstructorHelper downloaderConstructorHelper =
                    new DownloaderConstructorHelper(getDownloadCache(), buildHttpDataSourceFactory(null));
            downloadManager =
                    new DownloadManager(downloaderConstructorHelper, 2, 5,
                            new File(getBaseDirectory(), "actions"), deserializers);
            downloadTracker =
                    new DownloadTracker(
                            context,
                            buildDataSourceFactory(null),
                            new File(getBaseDirectory(), "tracked_actions"),
                            deserializers);
            // Registering the tracker as a listener means it is notified of each download task
            // state change.
            downloadManager.addListener(downloadTracker);
        }
    }

    /**
     * Kept in one field because SimpleCache allows only one instance per directory;
     * NoOpCacheEvictor never removes entries, so downloaded media stays until it is deleted.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getBaseDirectory(), "downloads");
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
        }
        return downloadCache;
    }

    /**
     * Not synchronized itself, but its only callers are synchronized on this instance, which
     * guards the lazy assignment. getExternalFilesDir returns null when external storage is
     * unavailable, hence the fallback.
     */
    private File getBaseDirectory() {
        if (baseDirectory == null) {
            baseDirectory = context.getExternalFilesDir(null);
            if (baseDirectory == null) {
                baseDirectory = context.getFilesDir();
            }
        }
        return baseDirectory;
    }

    private static CacheDataSourceFactory buildCacheDataSourceFactory(
            DefaultDataSourceFactory upstreamFactory, Cache cache) {

        // With a null write-sink factory the cache is read-only here: data fetched from upstream
        // is not stored, so only downloads fill it. FLAG_IGNORE_CACHE_ON_ERROR switches to
        // upstream after a cache read error.
        return new CacheDataSourceFactory(cache, upstreamFactory, new FileDataSourceFactory(),
                /* cacheWriteDataSinkFactory= */ null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
    }
}
