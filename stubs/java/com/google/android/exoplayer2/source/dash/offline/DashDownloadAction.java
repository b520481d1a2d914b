package com.google.android.exoplayer2.source.dash.offline;

import com.google.android.exoplayer2.offline.DownloadAction;

/**
 * Stand-in for ExoPlayer 2.8's DashDownloadAction (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class DashDownloadAction extends DownloadAction {

    public static final Deserializer DESERIALIZER = new Deserializer("dash", 0) {
    };

    private DashDownloadAction() {
    }
}
