/*
 * Tests ExoController's intent builders and the player activity they open, under Robolectric with
 * the local test server serving the video. The first test round-trips the intent extras through a
 * Parcel, so the ExoVideoInfo is really written and read back rather than returned as the same
 * object. The second launches ExoVideoPlayerActivity, advances the main looper one second and
 * inspects the fragment's player.
 */
package com.alnedex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.Fragment;

import com.alnedex.exoplayer.player.ExoVideoPlayerActivity;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;
import com.alnedex.exoplayer.player.fragment.ExoVideoPlayerFragment;
import com.alnedex.testing.TestServer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player intents (extra "mExoVideoInfo") and the full-screen player page they open. */
@RunWith(RobolectricTestRunner.class)
public class ExoControllerTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Each test initialises the player module with the Robolectric application before building
        // intents or pages.
        ExoVirtualApplication.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void intentCarriesTheVideoItsCoverAndTheCallersItem() {
        Bundle item = new Bundle();
        item.putString("content_id", "42");
        // Arguments run video url, video width and height, cover url, cover width and height, a
        // long, then the caller's Bundle, matching the asserts below.
        Intent intent = ExoController.createIntentWithParcelable("http://h/v.mp4", 640, 360,
                "http://h/c.jpg", 320, 180, 7L, item);
        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        // The read position must be rewound to 0 first. readBundle gets ExoVideoInfo's class
        // loader so the Parcelable can be rebuilt.
        parcel.setDataPosition(0);
        Bundle extras = parcel.readBundle(ExoVideoInfo.class.getClassLoader());
        ExoVideoInfo info = extras.getParcelable("mExoVideoInfo");
        assertEquals("http://h/v.mp4", info.getUrl());
        assertEquals(640, info.getVideoWidth());
        assertEquals(360, info.getVideoHeight());
        assertEquals("http://h/c.jpg", info.getCoverUrl());
        assertEquals(320, info.getWidth());
        assertEquals(180, info.getHeight());
        // The caller's Bundle travels inside info.data, so its content_id comes back as "42".
        assertEquals("42", ((Bundle) info.data).getString("content_id"));
    }

    @Test
    public void playerPageStartsPlayingAtOnce() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = ExoController.createPlayerIntent(launcher, "http://127.0.0.1/video/1.m3u8",
                640, 360, "", 320, 180, 0L);
        assertEquals(ExoVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        ExoVideoPlayerActivity page = Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup().get();
        // One second of main-looper time lets the player prepare, start and advance, hence the
        // position of at least 1000 ms checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.exo_player_container);
        SimpleExoPlayer player = ((ExoVideoPlayerFragment) fragment).getPlayer();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getCurrentPosition() >= 1000);
        // The fragment's player_view must show the same SimpleExoPlayer the fragment holds, not a
        // second one.
        assertSame(player, ((com.alnedex.exoplayer.view.IPlayerView2) fragment.getView()
                .findViewById(R.id.player_view)).getPlayer());
    }
}
