package com.google.android.exoplayer2.source.hls.offline;

import com.google.android.exoplayer2.offline.DownloadAction;

/**
 * Stand-in for ExoPlayer 2.8's HlsDownloadAction (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class HlsDownloadAction extends DownloadAction {

    public static final Deserializer DESERIALIZER = new Deserializer("hls", 0) {
    };

    private HlsDownloadAction() {
    }
}
