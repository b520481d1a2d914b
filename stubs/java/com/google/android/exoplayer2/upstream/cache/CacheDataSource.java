package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 2.8's CacheDataSource (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class CacheDataSource implements DataSource {

    /** Bypass the cache after a cache read error. */
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;

    /** Told about cache reads. */
    public interface EventListener {
    }

    private CacheDataSource() {
    }
}
