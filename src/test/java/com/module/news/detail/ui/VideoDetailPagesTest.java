package com.module.news.detail.ui;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.testing.TestServer;
import com.google.android.exoplayer2.Player;
import com.google.android.youtube.player.NativeYoutubeVideoFragment;
import com.module.base.widget.IViewPager;
import com.module.main.MainHomeActivity;
import com.module.news.VideoFragment;
import com.module.news.list.adapter.ChannelFragmentStatePagerAdapter;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.config.ConfigMgr;
import com.module.news.service.InitiateTask;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.video.NewsShortVideoDetailActivity;
import com.module.news.video.player.SimpleExoPlayerGlobe;
import com.module.news.video.view.VNewsVideoViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * From the start, the video tab: items of its channel 0x011032 (seed.json: 2101 link_type 32768 with a served mp4,
 * 2102 link_type 64 a YouTube video): a tap opens the player page, whose stand-in player plays;
 * the YouTube item opens its detail, whose stand-in YouTube player plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailPagesTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        // a new start syncs again (the video channels among them)
        InitiateTask.reset();
        // the video channel is fetched again, not taken as fresh from an earlier test
        ExpireManager.getInstance().setExpired("0x011032");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** From the launcher to the video tab, then taps its rows until one opens a screen of the given class. */
    private Intent tapVideoItemOpening(Class<?> screen) throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        idle(500);
        activity.findViewById(com.module.main.R.id.tab_rb_video).performClick();
        idle(300);
        VideoFragment video = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) {
                video = (VideoFragment) fragment;
            }
        }
        IViewPager pager = video.getView().findViewById(R.id.video_viewpager);
        ChannelFragmentStatePagerAdapter adapter = (ChannelFragmentStatePagerAdapter) pager.getAdapter();
        // the video channels (and the video config) come with the start-up sync
        await(() -> {
            idle(50);
            if (!"Video".equals(String.valueOf(adapter.getPageTitle(0))) || ConfigMgr.getInstance(app).getVideo() == null
                    || !(adapter.getCurrentFragment() instanceof ChannelFragment)) {
                return false;
            }
            IRecyclerView shown = ((ChannelFragment) adapter.getCurrentFragment()).getRecyclerView();
            return shown != null && shown.getAdapter() != null
                    && shown.getAdapter().getItemCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() >= 3;
        });
        IRecyclerView list = ((ChannelFragment) adapter.getCurrentFragment()).getRecyclerView();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started so far are not the tapped item's
        }
        StringBuilder seen = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getItemCount() - list.getFooterViewsCount(); i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            // Taps closer than the quick-click interval to the last one (its time is static and
            // may come from an earlier test's clock; the row listener's 650 ms is on the wall clock,
            // which idling does not move) are dropped: the user taps again a little later.
            Intent started = null;
            for (int attempt = 0; attempt < 60 && started == null; attempt++) {
                holder.itemView.performClick();
                idle(600);
                started = shadowOf(app).getNextStartedActivity();
                if (started == null) {
                    Thread.sleep(50);
                }
            }
            if (started != null) {
                seen.append(started.getComponent()).append(' ');
                if (started.getComponent() != null && screen.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
        }
        throw new AssertionError("no video item opened " + screen.getSimpleName() + ", opened: " + seen
                + ", rows: " + list.getAdapter().getItemCount());
    }

    @Test
    public void videoItemOpensThePlayerPageAndItPlays() throws InterruptedException {
        Intent intent = tapVideoItemOpening(NewsDetailVideoPlayerActivity.class);
        ActivityController<NewsDetailVideoPlayerActivity> controller = Robolectric.buildActivity(NewsDetailVideoPlayerActivity.class, intent).setup();
        NewsDetailVideoPlayerActivity page = controller.get();
        idle(300);
        Fragment player = page.getSupportFragmentManager().findFragmentById(R.id.news_detail_video_container);
        assertNotNull(player);
        // the user taps play on the player's controls
        View play = player.getView().findViewById(com.alnedex.exoplayer.R.id.exo_play);
        play.performClick();
        idle(1500);
        Player exo = ((com.alnedex.exoplayer.view.IPlayerView2) player.getView().findViewById(com.alnedex.exoplayer.R.id.player_view)).getPlayer();
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertTrue(exo.getPlayWhenReady());
        assertTrue("position " + exo.getCurrentPosition(), exo.getCurrentPosition() >= 1000);

        // leaving the page reports how long the video played
        controller.pause();
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiAnalytics")) {
            reported |= item.msg.contains("video_play_duration") && item.msg.contains("content_id=2101");
        }
        assertTrue("play duration reported", reported);

        // a news video without a URL opens, with nothing to play
        FlowNewsinfo news = intent.getParcelableExtra("extra_info");
        news.list_video.url = null;
        NewsDetailVideoPlayerActivity noUrl = Robolectric.buildActivity(NewsDetailVideoPlayerActivity.class,
                new Intent(intent).putExtra("extra_info", (Parcelable) news)).setup().get();
        assertNotNull(noUrl.getSupportFragmentManager().findFragmentById(R.id.news_detail_video_container));
    }

    @Test
    public void youTubeItemOpensItsDetailWithThePlayer() throws Exception {
        // the native player needs the YouTube app on the device
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new android.content.pm.ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        youtube.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(youtube);

        // the YouTube item of the video channel (seed.json 2102); the seed's videoConfig names the native player
        Intent intent = tapVideoItemOpening(NewsDetailVideoPlayerNativeYoutubeActivity.class);
        NewsDetailVideoPlayerNativeYoutubeActivity page = Robolectric.buildActivity(NewsDetailVideoPlayerNativeYoutubeActivity.class, intent).setup().get();
        idle(1500);
        NativeYoutubeVideoFragment player = findYouTubePlayer(page.getSupportFragmentManager());
        assertNotNull("no YouTube player", player);
        // the detail names the video the player then plays
        await(() -> {
            idle(50);
            return "nightmkt01".equals(player.b) && player.b();
        });
        assertEquals("nightmkt01", player.b);
        assertTrue("not playing", player.b());
        assertTrue(player.e() >= 0);
    }

    @Test
    public void shortVideoCardOpensThePagerAndSwipingUpMovesToTheNext() throws InterruptedException {
        // the short videos of the video channel (seed.json 2201, 2202): the tapped one and the next
        Intent intent = tapVideoItemOpening(NewsShortVideoDetailActivity.class);
        NewsShortVideoDetailActivity page = Robolectric.buildActivity(NewsShortVideoDetailActivity.class, intent).setup().get();
        idle(500);
        VNewsVideoViewPager pager = page.findViewById(R.id.news_video_details);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 1280);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2201", page.getCurrentContentId());
        Player player = SimpleExoPlayerGlobe.getInstance(page).getPlayer();
        assertTrue(player.getPlayWhenReady());

        // a quick upward swipe
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 1000, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 360, 1000 - i * 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 360, 200, 0));
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2202", page.getCurrentContentId());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
    }

    private static NativeYoutubeVideoFragment findYouTubePlayer(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof NativeYoutubeVideoFragment) {
                return (NativeYoutubeVideoFragment) fragment;
            }
            NativeYoutubeVideoFragment child = findYouTubePlayer(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
