package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    /** Nothing is transferred by the stand-in, so there is no estimate. */
    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
