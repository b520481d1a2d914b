package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's HttpDataSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface HttpDataSource extends DataSource {

    /** Makes HTTP data sources. */
    interface Factory extends DataSource.Factory {
    }
}
