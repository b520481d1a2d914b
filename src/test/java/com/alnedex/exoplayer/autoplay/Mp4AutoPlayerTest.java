/*
 * Tests Mp4AutoPlayer under Robolectric with a ListActivity that hosts a three-row RecyclerView
 * and acts as the IAutoPlayerListener. The player asks the listener for the video through
 * findVideoInfo, which returns nothing until row 0 is bound and its container recorded; play()
 * then puts a player view into that container. The network type is forced through the
 * ConnectivityManager shadow before the activity is built. The main looper is then advanced so the
 * video, served by the local test server, gets ready. Tapping the mask reports progress through
 * onVideoProgress with the item's extra.
 */
package com.alnedex.exoplayer.autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.exoplayer.ExoVirtualApplication;
import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.autoplay.impl.Mp4AutoPlayer;
import com.alnedex.exoplayer.view.IPlayerView2;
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
import org.robolectric.shadows.ShadowNetworkInfo;

/** Inline autoplay of a list's video: only on Wi-Fi, muted, repeating, progress on tap. */
@RunWith(RobolectricTestRunner.class)
public class Mp4AutoPlayerTest {

    /** A list of three 600x400 rows whose first row holds the video container. */
    public static class ListActivity extends FragmentActivity implements IAutoPlayerListener {
        /**
         * Built in onCreate and attached to the list; the tests call play() on it directly.
         */
        Mp4AutoPlayer autoPlayer;
        /**
         * Set when row 0 is bound and null until the list has laid out, which findVideoInfo
         * checks.
         */
        FrameLayout container;
        Object progressKey;
        /**
         * Last key and position from onVideoProgress; -1 means no report has come yet.
         */
        long progress = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    FrameLayout row = new FrameLayout(parent.getContext());
                    row.setLayoutParams(new RecyclerView.LayoutParams(600, 400));
                    FrameLayout videoContainer = new FrameLayout(parent.getContext());
                    videoContainer.setLayoutParams(new FrameLayout.LayoutParams(600, 400));
                    row.addView(videoContainer);
                    // The row's tag holds its video container, so onBindViewHolder finds it
                    // without a view id.
                    row.setTag(videoContainer);
                    return new RecyclerView.ViewHolder(row) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // Only the first row's container is kept, so the video always goes into row 0.
                    if (position == 0) {
                        container = (FrameLayout) holder.itemView.getTag();
                    }
                }

                @Override
                public int getItemCount() {
                    return 3;
                }
            });
            setContentView(recyclerView);
            autoPlayer = new Mp4AutoPlayer();
            // The activity passes itself as listener, so findVideoInfo and the callbacks below are
            // what the player consults.
            autoPlayer.attachActivity(this, recyclerView, this);
        }

        @Override
        public boolean isViewPlayable(View view) {
            // Every view counts as playable, leaving the network type as the only condition the
            // two tests vary.
            return true;
        }

        @Override
        public AutoPlayVideoInfo findVideoInfo(Object currentKey, boolean scrollingDown) {
            if (container == null) {
                return null;
            }
            AutoPlayVideoInfo info = new AutoPlayVideoInfo();
            info.container = container;
            info.videoUrl = "http://127.0.0.1/video/1.m3u8";
            info.position = 600;
            info.index = 400;
            info.videoTitle = "";
            info.visibleRatio = 1.5f;
            // This extra is what comes back as the progress key when the mask is tapped, "item-0"
            // in the assert.
            info.extra = "item-0";
            return info;
        }

        @Override
        public void onVideoStop(Object data) {
        }

        @Override
        public void onVideoProgress(Object data, long position) {
            progressKey = data;
            // Keeps only the latest report; a later call overwrites the earlier one.
            progress = position;
        }
    }

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        ExoVirtualApplication.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Makes Robolectric report a connected active network of the given type; the tests call it
     * before building the activity.
     */
    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void playsTheBestItemMutedAndRepeatingOnWifi() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Running the main looper lets the list lay out and bind row 0, so findVideoInfo has a
        // container when play() asks.
        shadowOf(Looper.getMainLooper()).idle();
        activity.autoPlayer.play();
        // Two seconds of looper time let the player load the stream and reach STATE_READY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        IPlayerView2 playerView = activity.container.findViewById(R.id.player_view);
        Player player = playerView.getPlayer();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        // Volume 0 means muted, and REPEAT_MODE_ONE loops the single video.
        assertEquals(0f, ((SimpleExoPlayer) player).getVolume(), 0f);
        // The container is expected to keep the 600 px width its layout params were given in
        // onCreateViewHolder.
        assertEquals(600, activity.container.getLayoutParams().width);

        // Tapping the mask view must trigger an onVideoProgress call carrying the extra and a
        // position past 0.
        activity.container.findViewById(R.id.maskView).performClick();
        assertEquals("item-0", activity.progressKey);
        assertTrue(activity.progress > 0);
    }

    @Test
    public void playsNothingOffWifi() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        activity.autoPlayer.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // No player_view inside row 0's container means nothing was attached off Wi-Fi.
        assertNull(activity.container.findViewById(R.id.player_view));
    }
}
