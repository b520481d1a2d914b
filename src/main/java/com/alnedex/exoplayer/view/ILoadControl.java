package com.alnedex.exoplayer.view;

import com.google.android.exoplayer2.LoadControl;

/**
 * A LoadControl that lets the player load media only while it is meant to play, so a list or a
 * page whose video is paused does not spend data on it. The owner tells it with setPlaying.
 */
public class ILoadControl implements LoadControl {

    private volatile boolean playing = false;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        return playing;
    }
}
