package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for ExoPlayer 2.8's C (constants) (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class C {

    /** Represents an unset or unknown index. */
    public static final int INDEX_UNSET = -1;

    /** Represents an unset or unknown time (ms or us). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types, as inferred by Util.inferContentType. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
