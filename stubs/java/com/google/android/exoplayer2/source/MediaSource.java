package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer 2.8's MediaSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface MediaSource {

    /** The media's address (the stand-in player reads nothing from it). */
    Uri getUri();
}
