package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.8's TrackGroupArray (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
