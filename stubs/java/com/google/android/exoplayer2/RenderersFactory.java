package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's RenderersFactory (the stand-in renders nothing) (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public interface RenderersFactory {
}
