package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (not served as a Maven artifact),
 * with the members the app calls under the player wrapper's names: e() is the current position
 * and f() the duration, both in milliseconds.
 */
public interface YouTubePlayer {

    int e();

    int f();

    /** Told when the player enters or leaves full screen. */
    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
