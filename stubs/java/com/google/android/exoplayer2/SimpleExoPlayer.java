package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer (that ExoPlayer line is not served).
 * It decodes and loads nothing: it keeps the player's state (idle, buffering, ready, ended),
 * play-when-ready, repeat mode, volume, window and position, and reports them to its listeners
 * on the thread that made it. After prepare it is buffering, and it turns ready on its looper
 * once the LoadControl lets it load. While ready and playing, the position runs with the clock.
 * The media's duration is unknown (C.TIME_UNSET) unless set with setDuration; with a known
 * duration the player ends there, or starts over (a period transition) in a repeat mode.
 */
public class SimpleExoPlayer implements Player {

    private final RenderersFactory renderersFactory;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady = false;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private MediaSource mediaSource;
    private ExoPlaybackException playbackError;
    private boolean released = false;
    /** Whether onTracksChanged was told since the last prepare. */
    private boolean tracksReported = false;

    private int windowIndex = 0;
    /** The position at positionRealtimeMs. */
    private long positionMs = 0;
    private long positionRealtimeMs = SystemClock.elapsedRealtime();
    private long durationMs = C.TIME_UNSET;

    private final Runnable loadStep = new Runnable() {
        @Override
        public void run() {
            if (!released && playbackState == STATE_BUFFERING && mediaSource != null
                    && (loadControl == null || loadControl.shouldContinueLoading(0, 1f))) {
                setState(STATE_READY);
                if (!tracksReported) {
                    tracksReported = true;
                    for (EventListener listener : listeners) {
                        listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                    }
                }
                scheduleEnd();
            }
        }
    };

    private final Runnable endStep = new Runnable() {
        @Override
        public void run() {
            if (released || playbackState != STATE_READY || !playWhenReady || durationMs == C.TIME_UNSET) {
                return;
            }
            if (repeatMode == REPEAT_MODE_OFF) {
                updatePosition();
                positionMs = durationMs;
                setState(STATE_ENDED);
            } else {
                positionMs = 0;
                positionRealtimeMs = SystemClock.elapsedRealtime();
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
                }
                scheduleEnd();
            }
        }
    };

    SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Prepares the player to play the source: it buffers, then turns ready on its looper.
     *
     * @param resetPosition whether to start at the default position (0 of window 0) instead of
     *                      the current or sought one
     * @param resetState    whether to forget the previous source's state (duration, error)
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        this.playbackError = null;
        this.tracksReported = false;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState) {
            durationMs = C.TIME_UNSET;
        }
        positionRealtimeMs = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        handler.post(loadStep);
    }

    public void setVolume(float audioVolume) {
        this.volume = audioVolume;
    }

    public float getVolume() {
        return volume;
    }

    /** The media's duration, which the stand-in cannot read from the media itself. */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        scheduleEnd();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        updatePosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        if (playbackState == STATE_BUFFERING) {
            handler.post(loadStep);
        }
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        this.positionRealtimeMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState != STATE_IDLE) {
            setState(STATE_BUFFERING);
            handler.post(loadStep);
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        }
        if (durationMs != C.TIME_UNSET && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    /** Releases the player: it reports nothing more and cannot be used again. */
    @Override
    public void release() {
        released = true;
        handler.removeCallbacks(loadStep);
        handler.removeCallbacks(endStep);
        updatePosition();
        playbackState = STATE_IDLE;
        mediaSource = null;
        listeners.clear();
    }

    private void updatePosition() {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        updatePosition();
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endStep);
        if (!released && playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endStep, Math.max(0, durationMs - getCurrentPosition()));
        }
    }
}
