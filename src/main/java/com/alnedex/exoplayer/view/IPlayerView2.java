/*
 * Builds the player view from its layout and keeps its parts in step with whatever Player it is
 * given. Each state change refreshes the buffering spinner, the error text and the choice between
 * play and pause, and may bring up the controls. setPlayer moves the single listener from the old
 * player to the new one and refreshes everything; the fragment detaches with null before it
 * releases a player. Every controller visibility change goes through one private method, which
 * also notifies the visibility listener.
 */
package com.alnedex.exoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.exoplayer.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

/**
 * The app's player view: the video surface in a ratio frame (exo_content_frame), the cover
 * (thumbnail), a buffering spinner (exo_buffering), the network error tip (net_work_error, shown
 * by the owner), an error text (exo_error_message) and the controls (play / pause). It follows the
 * player it is given: the spinner while buffering to play, the error text from the error message
 * provider, and the controls shown on their own when playback stops (unless auto show is off).
 * A tap toggles the controls. Play on an idle player asks the PlaybackPreparer first.
 */
public class IPlayerView2 extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final View surfaceView;
    private final ProgressBar bufferingView;
    private final TextView errorMessageView;
    private final PlayerControlView controller;
    private final View playButton;
    private final View pauseButton;

    private Player player;
    private PlaybackPreparer playbackPreparer;
    private ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;
    private PlayerControlView.VisibilityListener visibilityListener;
    private boolean controllerAutoShow = true;
    /** The content frame's ratio before resetDefaultRatio, for restoreRatio. */
    private float savedRatio;

    /**
     * One listener object is reused across players, so setPlayer can remove it from the previous
     * player.
     */
    private final Player.EventListener playerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateBuffering();
            updateErrorMessage();
            updatePlayPause();
            // Auto show brings the controls up whenever playback is idle, ended or paused, so a
            // play button is there to press. showController does nothing if the controls are
            // already visible.
            if (controllerAutoShow && (playbackState == Player.STATE_IDLE
                    || playbackState == Player.STATE_ENDED || !playWhenReady)) {
                showController();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            updateErrorMessage();
        }
    };

    public IPlayerView2(Context context) {
        this(context, null);
    }

    public IPlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_player_view2, this);
        contentFrame = findViewById(R.id.exo_content_frame);
        surfaceView = findViewById(R.id.exo_surface);
        bufferingView = findViewById(R.id.exo_buffering);
        errorMessageView = findViewById(R.id.exo_error_message);
        controller = findViewById(R.id.exo_controller);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // An idle player has no media prepared, for example before the first prepare or
                // after an error, so the preparer builds it again. An ended player is rewound to
                // the start of its current window, so play starts it over instead of ending at
                // once.
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    if (playbackPreparer != null) {
                        playbackPreparer.preparePlayback();
                    }
                } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(player.getCurrentWindowIndex(), 0);
                }
                // Runs in every branch, even when there is no preparer, so the player plays as
                // soon as it becomes ready.
                player.setPlayWhenReady(true);
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            }
        });
        updatePlayPause();
    }

    public void setPlayer(Player player) {
        // The same player needs nothing moved, and this check keeps the listener from being added
        // twice.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        // Refreshes at once, because the new player may already be buffering, failed or playing,
        // and no state change may follow.
        updateBuffering();
        updateErrorMessage();
        updatePlayPause();
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    public void setErrorMessageProvider(ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
        // Refreshes so that a provider set after an error shows that error's text straight away.
        updateErrorMessage();
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public void showController() {
        setControllerVisibility(View.VISIBLE);
    }

    public void hideController() {
        setControllerVisibility(View.GONE);
    }

    public boolean isControllerVisible() {
        return controller.getVisibility() == View.VISIBLE;
    }

    /** The view the video is drawn on (a SurfaceView). */
    public View getVideoSurfaceView() {
        return surfaceView;
    }

    /** Drops the content frame's ratio, so the video takes the whole view (full screen). */
    public void resetDefaultRatio() {
        // Only a positive ratio is remembered, so a second call keeps the first real ratio instead
        // of overwriting it with 0.
        if (contentFrame.getAspectRatio() > 0) {
            savedRatio = contentFrame.getAspectRatio();
        }
        contentFrame.setAspectRatio(0);
    }

    /** Brings back the ratio that resetDefaultRatio dropped. */
    public void restoreRatio() {
        // If no positive ratio was ever saved there is nothing to restore, and the frame keeps its
        // current ratio.
        if (savedRatio > 0) {
            contentFrame.setAspectRatio(savedRatio);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a player, touches are not consumed. With one, every event is consumed so the
        // gesture reaches ACTION_UP, and only the up event toggles the controls.
        if (player == null || ev.getActionMasked() != MotionEvent.ACTION_UP) {
            return player != null;
        }
        if (isControllerVisible()) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    private void setControllerVisibility(int visibility) {
        // Skipping a set to the same value keeps the listener from hearing about changes that did
        // not happen.
        if (controller.getVisibility() == visibility) {
            return;
        }
        controller.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
    }

    private void updateBuffering() {
        // The spinner shows only while the player is buffering and meant to play; a paused player
        // that is buffering shows none.
        boolean buffering = player != null && player.getPlaybackState() == Player.STATE_BUFFERING
                && player.getPlayWhenReady();
        bufferingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    private void updatePlayPause() {
        // Pause shows only when the player is meant to play and has something playable. An idle or
        // ended player shows play even while its play flag is on, so pressing play takes the
        // prepare or rewind path.
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED;
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void updateErrorMessage() {
        ExoPlaybackException error = player != null ? player.getPlaybackError() : null;
        // Without a provider, no text is shown even when there is an error. Only the message's
        // string part is displayed.
        if (error != null && errorMessageProvider != null) {
            Pair<Integer, String> message = errorMessageProvider.getErrorMessage(error);
            errorMessageView.setText(message.second);
            errorMessageView.setVisibility(View.VISIBLE);
        } else {
            errorMessageView.setVisibility(View.GONE);
        }
    }
}
