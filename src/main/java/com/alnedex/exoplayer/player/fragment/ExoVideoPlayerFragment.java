/*
 * Plays the ExoVideoInfo taken from the intent passed to newInstance, inside an IPlayerView2 that
 * shows the cover as its thumbnail. A player is built in onStart and released in onStop. The
 * position and play flag are carried across in fields and in the saved state, so the next start
 * resumes where the last one stopped. ILoadControl follows the play flag, so a paused player stops
 * loading. The fragment is also the view's PlaybackPreparer, so pressing play on an idle player
 * runs initializePlayer again.
 */
package com.alnedex.exoplayer.player.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.cache.VideoCacheMgr;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;
import com.alnedex.exoplayer.view.ILoadControl;
import com.alnedex.exoplayer.view.IPlayerView2;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.open.widget.IRatioImageView;

/**
 * Plays the ExoVideoInfo of an intent (extra "mExoVideoInfo", as ExoController builds it) in its
 * own player: the player is made when the page shows and released when it stops, keeping the
 * position for the next start. Only a fragment made with autoPlay starts by itself; the others
 * start from the play control. A page that stops being the user's page pauses.
 */
public class ExoVideoPlayerFragment extends Fragment implements PlaybackPreparer {

    /**
     * Shared by every instance. The same meter feeds both the adaptive track selection and the
     * data source factory.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private ExoVideoInfo videoInfo;
    private boolean autoPlay;

    private IPlayerView2 playerView;
    private IRatioImageView thumbnail;
    private SimpleExoPlayer player;
    private ILoadControl loadControl;
    private boolean ready = false;
    /**
     * C.TIME_UNSET means no position is known yet, and in that case prepare starts from the
     * beginning.
     */
    private long position = C.TIME_UNSET;

    /**
     * The whole intent is stored as an argument, and the ExoVideoInfo is read out of its extras in
     * onCreateView.
     */
    public static ExoVideoPlayerFragment newInstance(Intent intent, boolean autoPlay) {
        ExoVideoPlayerFragment fragment = new ExoVideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", intent);
        args.putBoolean("auto_play", autoPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exo_video_player_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            autoPlay = args.getBoolean("auto_play");
            Intent intent = args.getParcelable("data");
            if (intent != null && intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                extras.setClassLoader(ExoVideoInfo.class.getClassLoader());
                videoInfo = extras.getParcelable("mExoVideoInfo");
            }
        }
        // Saved state overrides the arguments' play flag, so a recreated page keeps the playing or
        // paused state the user left and resumes at the saved position.
        if (savedInstanceState != null) {
            position = savedInstanceState.getLong("position", C.TIME_UNSET);
            autoPlay = savedInstanceState.getBoolean("auto_play", autoPlay);
        }
        playerView = view.findViewById(R.id.player_view);
        thumbnail = playerView.findViewById(R.id.thumbnail);
        if (videoInfo != null) {
            // The video's own size is used first and the cover size second; with neither, the
            // ratio passed is 0. For example, a 1280x720 video gives 1.78 whatever the cover's
            // size is.
            float ratio = 0;
            if (videoInfo.getVideoWidth() > 0 && videoInfo.getVideoHeight() > 0) {
                ratio = videoInfo.getVideoWidth() * 1.0f / videoInfo.getVideoHeight();
            } else if (videoInfo.getWidth() > 0 && videoInfo.getHeight() > 0) {
                ratio = videoInfo.getWidth() * 1.0f / videoInfo.getHeight();
            }
            thumbnail.setRatio(ratio);
            GlideImageLoader.getInstance().loadImage(getContext(), thumbnail,
                    videoInfo.getCoverUrl(), 0, 0, false, false, false, false, null, null);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A live player has the freshest values. Without one, the values kept by releasePlayer in
        // onStop are the ones saved.
        if (player != null) {
            position = player.getCurrentPosition();
            autoPlay = player.getPlayWhenReady();
        }
        outState.putLong("position", position);
        outState.putBoolean("auto_play", autoPlay);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This only pauses. Becoming visible again does not resume playback; the user has to press
        // play.
        if (!isVisibleToUser && player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void preparePlayback() {
        initializePlayer();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Runs from onStart and from the play button on an idle player. The first call builds the
     * player; a later call on an existing player takes its current position and prepares the
     * source again.
     */
    private void initializePlayer() {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getUrl()) || playerView == null) {
            return;
        }
        String url = videoInfo.getUrl();
        // Only urls that start with http and end in .mp4 go through the cache proxy; any other url
        // is played as given.
        if (url.startsWith("http") && url.endsWith(".mp4")) {
            url = VideoCacheMgr.getInstance(getContext()).getProxyUrl(url);
        }
        if (player == null) {
            // The load control starts with the autoPlay flag, so a fragment not meant to auto-play
            // loads nothing until play is pressed.
            loadControl = new ILoadControl();
            loadControl.setPlaying(autoPlay);
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()),
                    new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)), loadControl);
            player.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The cover shows until the video is first ready, and again when it ends.
                    ready = ready || playbackState == Player.STATE_READY;
                    thumbnail.setVisibility(!ready || playbackState == Player.STATE_ENDED
                            ? View.VISIBLE : View.GONE);
                    // Keeps loading allowed only while the player is meant to play. Pausing
                    // therefore stops buffering, and pressing play lets loading resume.
                    loadControl.setPlaying(playWhenReady);
                }
            });
            player.setPlayWhenReady(autoPlay);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
        } else {
            // Clamped at 0, so havePosition below is true and the new prepare keeps the current
            // place instead of starting over.
            position = Math.max(0, player.getCurrentPosition());
        }
        // With a known position the player seeks first, and prepare is told not to reset it.
        // Without one, resetPosition is true and playback starts at 0. For example, a release at
        // 42 s stores 42000, and the next onStart seeks window 0 to 42000 ms.
        boolean havePosition = position != C.TIME_UNSET;
        if (havePosition) {
            player.seekTo(0, position);
        }
        player.prepare(new ExtractorMediaSource.Factory(ExoVirtualApplication.getInstance()
                .buildDataSourceFactory(bandwidthMeter)).createMediaSource(Uri.parse(url)), !havePosition, false);
    }

    /**
     * Stores what initializePlayer needs for next time. The view is detached before the release so
     * it stops listening to a dead player, and ready is cleared so the cover shows again until the
     * new player is ready.
     */
    private void releasePlayer() {
        if (player != null) {
            position = Math.max(0, player.getCurrentPosition());
            autoPlay = player.getPlayWhenReady();
            playerView.setPlayer(null);
            player.release();
            player = null;
            ready = false;
        }
    }
}
