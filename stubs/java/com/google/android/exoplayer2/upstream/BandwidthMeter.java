package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's BandwidthMeter (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface BandwidthMeter {

    long NO_ESTIMATE = -1;

    /** The estimated bandwidth in bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();
}
