package com.alnedex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.alnedex.exoplayer.view.ILoadControl;
import com.alnedex.testing.TestServer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ExoPlayer 2.8 stand-in: the player keeps state, position and repeat and reports them; the
 * load control holds it in buffering until playback is wanted; content types by extension.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleExoPlayerStandInTest {

    private final List<String> events = new ArrayList<>();
    private ILoadControl loadControl;
    private SimpleExoPlayer player;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ExoVirtualApplication.getInstance().init(context);
        loadControl = new ILoadControl();
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())), loadControl);
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                events.add(playWhenReady + ":" + playbackState);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                events.add("discontinuity:" + reason);
            }
        });
    }

    private void prepare() {
        player.prepare(new ExtractorMediaSource.Factory(ExoVirtualApplication.getInstance().buildDataSourceFactory(null))
                .createMediaSource(Uri.parse("http://127.0.0.1/v.mp4")), true, false);
    }

    @Test
    public void buffersUntilPlaybackIsWantedThenPlaysWithTheClock() {
        prepare();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());

        loadControl.setPlaying(true);
        player.setPlayWhenReady(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, player.getCurrentPosition());
        assertEquals(C.TIME_UNSET, player.getDuration());

        player.setPlayWhenReady(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1500, player.getCurrentPosition());
        assertEquals("[false:2, true:2, true:3, false:3]", events.toString());
    }

    @Test
    public void endsAtTheDurationOrStartsOverWhenRepeating() {
        loadControl.setPlaying(true);
        player.setPlayWhenReady(true);
        prepare();
        player.setDuration(1000);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals(300, player.getCurrentPosition());
        assertTrue(events.contains("discontinuity:" + Player.DISCONTINUITY_REASON_PERIOD_TRANSITION));

        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void seekKeepsTheWindowAndPosition() {
        player.seekTo(2, 4000);
        assertEquals(2, player.getCurrentWindowIndex());
        assertEquals(4000, player.getCurrentPosition());
        prepare(); // resetPosition: back to the default position
        assertEquals(0, player.getCurrentWindowIndex());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void contentTypeFollowsTheExtension() {
        assertEquals(C.TYPE_DASH, Util.inferContentType(Uri.parse("http://h/a/b.mpd"), null));
        assertEquals(C.TYPE_HLS, Util.inferContentType(Uri.parse("http://h/a/b.M3U8"), null));
        assertEquals(C.TYPE_SS, Util.inferContentType(Uri.parse("http://h/a/b.ism/Manifest"), null));
        assertEquals(C.TYPE_OTHER, Util.inferContentType(Uri.parse("http://h/a/b.mp4"), null));
        assertEquals(C.TYPE_HLS, Util.inferContentType(Uri.parse("http://h/a/b.mp4"), "m3u8"));
    }
}
