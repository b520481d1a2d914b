package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player wrapper's developer-key holder (not served as a Maven
 * artifact): the app puts its YouTube API key in a before the player starts.
 */
public class DeveloperKey {

    public static String a;
}
