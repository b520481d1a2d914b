package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the YouTube player wrapper's NativeYoutubeVideoFragment (not served as a Maven
 * artifact): a player host that keeps the video's title (a), id (b), position in ms (c) and
 * whether it plays on start (d), plays without network, and reports playing, paused and stopped
 * to its AbsPlaybackEventListener. Full-screen changes go to a parent fragment that is a
 * YouTubePlayer.OnFullscreenListener. When the YouTube app is missing the native player cannot
 * run, and the listener's d() hands over to the IFrame variant.
 */
public class NativeYoutubeVideoFragment extends Fragment implements YouTubePlayer {

    public String a;
    public String b;
    public int c;
    public boolean d;

    private AbsPlaybackEventListener listener;
    private boolean playing;
    private long playStartedAt;
    private TextView titleView;

    /** Base for playback listeners: a(player) playing, b(player) paused, b() stopped, d() native player unavailable. */
    public static abstract class AbsPlaybackEventListener {
        public void a(YouTubePlayer player) {
        }

        public void a() {
        }

        public void b(YouTubePlayer player) {
        }

        public void b() {
        }

        public void d() {
        }
    }

    public static NativeYoutubeVideoFragment a(String title, String videoId, int positionMs, boolean autoPlay) {
        NativeYoutubeVideoFragment fragment = new NativeYoutubeVideoFragment();
        fragment.a = title;
        fragment.b = videoId;
        fragment.c = positionMs;
        fragment.d = autoPlay;
        return fragment;
    }

    public void a(AbsPlaybackEventListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(a);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!YoutubeUtil.b(getContext())) {
            if (listener != null) {
                listener.d();
            }
            return;
        }
        if (d) {
            c();
        }
    }

    @Override
    public void onStop() {
        if (playing) {
            d();
            // A player stopped by the page resumes when the page comes back.
            d = true;
        }
        super.onStop();
    }

    /** Releases the player: playback stops and is reported as stopped. */
    public void a() {
        if (playing) {
            c = e();
            playing = false;
        }
        if (listener != null) {
            listener.b();
        }
    }

    /** Whether the video is playing. */
    public boolean b() {
        return playing;
    }

    /** Plays from the kept position. */
    public void c() {
        if (playing) {
            return;
        }
        playing = true;
        playStartedAt = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.a(this);
        }
    }

    /** Pauses and keeps the position. */
    public void d() {
        if (!playing) {
            return;
        }
        c = e();
        playing = false;
        d = false;
        if (listener != null) {
            listener.b(this);
        }
    }

    /** Enters or leaves full screen. */
    public void a(boolean fullscreen) {
        if (getParentFragment() instanceof OnFullscreenListener) {
            ((OnFullscreenListener) getParentFragment()).onFullscreen(fullscreen);
        }
    }

    /** Cues another video at positionMs, playing it when the current one was playing. */
    public void a(String title, String videoId, int positionMs) {
        boolean wasPlaying = playing;
        playing = false;
        a = title;
        b = videoId;
        c = positionMs;
        if (titleView != null) {
            titleView.setText(title);
        }
        if (wasPlaying) {
            c();
        }
    }

    @Override
    public int e() {
        return playing ? c + (int) (SystemClock.elapsedRealtime() - playStartedAt) : c;
    }

    @Override
    public int f() {
        return 0;
    }
}
