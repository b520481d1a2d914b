package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelector (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public abstract class TrackSelector {
}
