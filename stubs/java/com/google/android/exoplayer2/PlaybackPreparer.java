package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's PlaybackPreparer (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface PlaybackPreparer {

    /** Called when the user asks for playback while the player is idle (e.g. retry after an error). */
    void preparePlayback();
}
