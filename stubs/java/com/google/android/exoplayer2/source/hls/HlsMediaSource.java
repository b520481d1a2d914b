/*
 * Only records the URI and playlist parser and loads nothing; an unset parser stays null here,
 * where ExoPlayer falls back to an HlsPlaylistParser.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * Stand-in for ExoPlayer 2.8's HlsMediaSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class HlsMediaSource implements MediaSource {

    private final Uri uri;
    private final ParsingLoadable.Parser<?> parser;

    private HlsMediaSource(Uri uri, ParsingLoadable.Parser<?> parser) {
        this.uri = uri;
        this.parser = parser;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;
        private ParsingLoadable.Parser<?> parser;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** The parser for the HLS playlist. */
        public Factory setPlaylistParser(ParsingLoadable.Parser<?> parser) {
            this.parser = parser;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, parser);
        }
    }
}
