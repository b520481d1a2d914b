package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer 2.8's MediaCodecUtil (here only its query error) (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class MediaCodecUtil {

    /** Thrown when the device's decoders cannot be queried. */
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    private MediaCodecUtil() {
    }
}
