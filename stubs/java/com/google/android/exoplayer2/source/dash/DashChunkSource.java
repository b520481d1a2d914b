package com.google.android.exoplayer2.source.dash;

/**
 * Stand-in for ExoPlayer 2.8's DashChunkSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface DashChunkSource {

    /** Makes the DASH chunk sources of a media source. */
    interface Factory {
    }
}
