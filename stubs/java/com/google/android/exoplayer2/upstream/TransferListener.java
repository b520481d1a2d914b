package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's TransferListener (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface TransferListener<S> {
}
