package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer 2.8's MediaCodecRenderer (here only its decoder error) (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public abstract class MediaCodecRenderer {

    /** Thrown when a decoder cannot be set up. */
    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                                              boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
