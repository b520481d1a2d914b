package com.google.android.exoplayer2.source.smoothstreaming;

/**
 * Stand-in for ExoPlayer 2.8's SsChunkSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface SsChunkSource {

    /** Makes the SmoothStreaming chunk sources of a media source. */
    interface Factory {
    }
}
