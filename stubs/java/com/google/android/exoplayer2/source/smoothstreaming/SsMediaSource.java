/*
 * Only records the URI and parser; the two factories given to Factory go unused, and an unset
 * parser stays null, where ExoPlayer defaults to SsManifestParser.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * Stand-in for ExoPlayer 2.8's SsMediaSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class SsMediaSource implements MediaSource {

    private final Uri uri;
    private final ParsingLoadable.Parser<?> parser;

    private SsMediaSource(Uri uri, ParsingLoadable.Parser<?> parser) {
        this.uri = uri;
        this.parser = parser;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        private final SsChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private ParsingLoadable.Parser<?> parser;

        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        /** The parser for the SmoothStreaming manifest. */
        public Factory setManifestParser(ParsingLoadable.Parser<?> parser) {
            this.parser = parser;
            return this;
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri, parser);
        }
    }
}
