package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * Stand-in for ExoPlayer 2.8's SsManifestParser (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public class SsManifestParser implements ParsingLoadable.Parser<Object> {
}
