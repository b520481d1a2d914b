package com.google.android.exoplayer2.offline;

/**
 * Stand-in for ExoPlayer 2.8's DownloadAction (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public abstract class DownloadAction {

    /** Reads back the actions of one type saved in an action file. */
    public abstract static class Deserializer {

        public final String type;
        public final int version;

        public Deserializer(String type, int version) {
            this.type = type;
            this.version = version;
        }
    }
}
