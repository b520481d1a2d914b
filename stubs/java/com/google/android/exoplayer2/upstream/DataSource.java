package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DataSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface DataSource {

    /** Makes data sources (the stand-in player reads no media). */
    interface Factory {
    }
}
