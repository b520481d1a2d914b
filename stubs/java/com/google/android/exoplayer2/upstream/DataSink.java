package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DataSink (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface DataSink {

    /** Makes data sinks. */
    interface Factory {
    }
}
