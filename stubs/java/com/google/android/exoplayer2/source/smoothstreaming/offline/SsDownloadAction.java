package com.google.android.exoplayer2.source.smoothstreaming.offline;

import com.google.android.exoplayer2.offline.DownloadAction;

/**
 * Stand-in for ExoPlayer 2.8's SsDownloadAction (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class SsDownloadAction extends DownloadAction {

    public static final Deserializer DESERIALIZER = new Deserializer("ss", 0) {
    };

    private SsDownloadAction() {
    }
}
