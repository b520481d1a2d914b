package com.module.news.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;
import com.alnedex.exoplayer.view.IPlayerView2;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.module.base.application.BaseFragment;
import com.module.news.R;
import com.module.news.video.player.SimpleExoPlayerGlobe;

/**
 * The player of one short-video page. The pages share the one player of SimpleExoPlayerGlobe: a
 * page takes it when it becomes visible (its video prepared from the start, playing), and lets it
 * go paused when hidden. The end of a video is told as "ACTION_PLAYER_END" (the pager moves on);
 * the page's right button ("more") goes to the listener.
 */
public class ExoShortVideoPlayerFragment extends BaseFragment {

    private ExoVideoInfo videoInfo;
    private boolean autoPlay;
    private boolean playerVisible;
    private View.OnClickListener listener;
    private RelativeLayout contentView;
    private IPlayerView2 playerView;
    private SimpleExoPlayer player;
    private final Player.EventListener endListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED && playerVisible) {
                EventEye.notifyObservers("ACTION_PLAYER_END", null, null);
            }
        }
    };

    /**
     * videoIntent: an ExoController intent ("mExoVideoInfo"); autoPlay: play as soon as the view
     * exists, before the page is shown.
     */
    public static ExoShortVideoPlayerFragment newInstance(Intent videoIntent, boolean autoPlay) {
        Bundle args = new Bundle();
        args.putParcelable("data", videoIntent);
        args.putBoolean("auto_play", autoPlay);
        ExoShortVideoPlayerFragment fragment = new ExoShortVideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = (RelativeLayout) inflater.inflate(R.layout.news_exo_news_player_fragment, container, false);
            Bundle args = getArguments();
            if (args != null) {
                autoPlay = args.getBoolean("auto_play");
                Intent intent = args.getParcelable("data");
                Bundle extras = intent != null ? intent.getExtras() : null;
                if (extras != null) {
                    extras.setClassLoader(ExoVideoInfo.class.getClassLoader());
                    videoInfo = extras.getParcelable("mExoVideoInfo");
                }
            }
            playerView = contentView.findViewById(R.id.player_view);
            contentView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            contentView.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            // shown before its view existed (or its page was), or asked to play at once
            if (autoPlay || playerVisible || (getParentFragment() != null && getParentFragment().getUserVisibleHint())) {
                setPlayerVisible(true);
            }
        }
        return contentView;
    }

    /** Shown: the page takes the shared player and plays its video; hidden: it pauses. */
    public void setPlayerVisible(boolean visible) {
        playerVisible = visible;
        if (!visible) {
            pausePlayer();
            return;
        }
        if (playerView == null || videoInfo == null || TextUtils.isEmpty(videoInfo.getUrl())) {
            return;
        }
        SimpleExoPlayerGlobe globe = SimpleExoPlayerGlobe.getInstance(getActivity());
        SimpleExoPlayer shared = globe.getPlayer();
        if (player != shared) {
            player = shared;
            player.addListener(endListener);
        }
        playerView.setPlayer(player);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        // the shared load control lets the player load only while a page plays
        globe.loadControl.setPlaying(true);
        player.prepare(new ExtractorMediaSource.Factory(ExoVirtualApplication.getInstance().buildDataSourceFactory(null))
                .createMediaSource(Uri.parse(videoInfo.getUrl())), true, true);
        player.setPlayWhenReady(true);
    }

    public void pausePlayer() {
        if (player != null && playerView != null && playerView.getPlayer() == player) {
            player.setPlayWhenReady(false);
            SimpleExoPlayerGlobe.getInstance(getContext()).loadControl.setPlaying(false);
        }
    }

    /** The page's item as reloaded with its detail. */
    public void updateNewsInfo(FlowNewsinfo newsInfo) {
        if (videoInfo != null) {
            videoInfo.setData(newsInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.removeListener(endListener);
        }
    }
}
