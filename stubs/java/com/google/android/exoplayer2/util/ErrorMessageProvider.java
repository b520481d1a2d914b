package com.google.android.exoplayer2.util;

import android.util.Pair;

/**
 * Stand-in for ExoPlayer 2.8's ErrorMessageProvider (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface ErrorMessageProvider<T extends Throwable> {

    /** An error code and the message to show for the throwable. */
    Pair<Integer, String> getErrorMessage(T throwable);
}
