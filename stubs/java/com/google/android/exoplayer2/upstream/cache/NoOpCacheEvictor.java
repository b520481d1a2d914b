package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for ExoPlayer 2.8's NoOpCacheEvictor (never evicts) (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class NoOpCacheEvictor implements CacheEvictor {
}
