package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelectionArray (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class TrackSelectionArray {
}
