package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for ExoPlayer 2.8's Cache (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface Cache {
}
