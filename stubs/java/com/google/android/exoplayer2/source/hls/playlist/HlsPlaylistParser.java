package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * Stand-in for ExoPlayer 2.8's HlsPlaylistParser (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public class HlsPlaylistParser implements ParsingLoadable.Parser<Object> {
}
