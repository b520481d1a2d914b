package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Stand-in for ExoPlayer 2.8's AdaptiveTrackSelection (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class AdaptiveTrackSelection implements TrackSelection {

    /** Makes selections that adapt to the bandwidth the meter measures. */
    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }

    private AdaptiveTrackSelection() {
    }
}
