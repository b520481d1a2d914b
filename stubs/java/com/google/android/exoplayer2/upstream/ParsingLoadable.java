package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's ParsingLoadable (here only its Parser type) (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class ParsingLoadable {

    /** Parses a loaded manifest or playlist into T (the stand-in loads and parses none). */
    public interface Parser<T> {
    }

    private ParsingLoadable() {
    }
}
