/*
 * Mutable holder for one auto-play candidate: its container view, video identity, visible ratio
 * and playing state.
 */
package com.alnedex.exoplayer.autoplay;

import android.view.ViewGroup;

public class AutoPlayVideoInfo {
    public ViewGroup container;
    public String videoUrl;
    public int position;
    public int index;
    public String videoTitle;
    public Object extra;
    public float visibleRatio;
    public boolean playing = false;
}
