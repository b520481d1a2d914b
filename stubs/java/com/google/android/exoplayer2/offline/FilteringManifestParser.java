package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.8's FilteringManifestParser (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class FilteringManifestParser<T> implements ParsingLoadable.Parser<T> {

    private final ParsingLoadable.Parser<T> parser;
    /** The stream keys to keep (those downloaded for offline play); empty keeps all. */
    private final List<?> streamKeys;

    public FilteringManifestParser(ParsingLoadable.Parser<T> parser, List<?> streamKeys) {
        this.parser = parser;
        this.streamKeys = streamKeys;
    }
}
