package com.alnedex.exoplayer.view;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of the media downloaded for offline play, so the players can restrict a manifest to
 * the streams that are on the device (getOfflineStreamKeys). A media that is not downloaded has
 * no keys: all its streams are played.
 */
public class DownloadTracker implements DownloadManager.Listener {

    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final File actionFile;
    private final DownloadAction.Deserializer[] deserializers;
    private final Map<Uri, List<?>> trackedStreamKeys = new HashMap<>();

    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, File actionFile,
                           DownloadAction.Deserializer[] deserializers) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.actionFile = actionFile;
        this.deserializers = deserializers;
    }

    /**
     * The stream keys downloaded for the uri, or an empty list when it is not downloaded.
     */
    public synchronized List<?> getOfflineStreamKeys(Uri uri) {
        List<?> keys = trackedStreamKeys.get(uri);
        return keys != null ? keys : Collections.emptyList();
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {
    }
}
