package com.google.android.exoplayer2.offline;

/**
 * Stand-in for ExoPlayer 2.8's ProgressiveDownloadAction (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class ProgressiveDownloadAction extends DownloadAction {

    public static final Deserializer DESERIALIZER = new Deserializer("progressive", 0) {
    };

    private ProgressiveDownloadAction() {
    }
}
