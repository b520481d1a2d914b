package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's LoadControl (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface LoadControl {

    /**
     * Whether the player may go on loading media (the stand-in player leaves its buffering state
     * only while this is true).
     */
    boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);
}
