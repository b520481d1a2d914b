package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's TransferListener (that ExoPlayer line is not served; see issue 8): only the
 * members the app calls.
 */
public interface TransferListener<S> {
}
