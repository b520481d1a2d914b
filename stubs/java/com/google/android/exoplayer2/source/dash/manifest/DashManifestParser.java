package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * Stand-in for ExoPlayer 2.8's DashManifestParser (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public class DashManifestParser implements ParsingLoadable.Parser<Object> {
}
