package com.google.android.exoplayer2.offline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8's DownloadManager (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class DownloadManager {

    /** Told of the manager's state. */
    public interface Listener {
        /** The manager has read its saved actions and is ready. */
        void onInitialized(DownloadManager downloadManager);
    }

    private final DownloaderConstructorHelper downloaderConstructorHelper;
    private final int maxActiveDownloadTasks;
    private final int minRetryCount;
    private final File actionFile;
    private final DownloadAction.Deserializer[] deserializers;
    private final List<Listener> listeners = new ArrayList<>();

    public DownloadManager(DownloaderConstructorHelper downloaderConstructorHelper, int maxSimultaneousDownloads,
                           int minRetryCount, File actionFile, DownloadAction.Deserializer... deserializers) {
        this.downloaderConstructorHelper = downloaderConstructorHelper;
        this.maxActiveDownloadTasks = maxSimultaneousDownloads;
        this.minRetryCount = minRetryCount;
        this.actionFile = actionFile;
        this.deserializers = deserializers;
    }

    /** Adds a listener; the stand-in has no pending actions to read, so it is initialized at once. */
    public void addListener(Listener listener) {
        listeners.add(listener);
        listener.onInitialized(this);
    }
}
