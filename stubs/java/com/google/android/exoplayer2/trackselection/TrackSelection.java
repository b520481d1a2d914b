package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelection (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface TrackSelection {

    /** Makes track selections. */
    interface Factory {
    }
}
