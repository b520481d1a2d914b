package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's FileDataSourceFactory (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class FileDataSourceFactory implements DataSource.Factory {

    public FileDataSourceFactory() {
    }
}
