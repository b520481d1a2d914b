/*
 * Drives the app under Robolectric from its launcher intent to the video tab. It checks that the
 * tab's pager gets at least one channel, with "Video" as the first title, and that the current
 * channel's list shows at least one row besides headers and footers. setUp writes the language
 * preference and resets the config, the start-up task and one scenario's freshness before each
 * test, so the start-up sync runs again. The test then moves the main looper's paused clock
 * forward in fixed steps, because posted and delayed work runs only when that clock advances.
 */
package com.module.news;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.application.NewsBaseFragment;
import com.module.base.config.ConfigMgr;
import com.module.news.service.InitiateTask;
import com.module.base.widget.IViewPager;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.main.MainHomeActivity;
import com.module.news.list.adapter.ChannelFragmentStatePagerAdapter;
import com.module.news.list.fragment.ChannelFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the launcher to the video tab: its channels come from the server, the first one shows its videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    /**
     * Robolectric's application for the current test, set again in each setUp; preferences and
     * started-activity records are read through it.
     */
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

    /**
     * Runs every main-looper task due within the next millis of the paused fake clock; the
     * splash's timed move home and any delayed UI updates run only here.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void videoTabShowsVideoChannelsAndItems() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the splash through create, start and resume, and the 3500 ms idle lets its
        // timed hand-off start the next activity, which Robolectric records instead of launching.
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        // The recorded home intent is not launched by itself, so the home activity is built from
        // it here.
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        idle(500);
        activity.findViewById(com.module.main.R.id.tab_rb_video).performClick();
        idle(300);
        VideoFragment video = null;
        // Scans every fragment attached to the activity's manager; if more than one VideoFragment
        // were attached, the last one found is kept.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) {
                video = (VideoFragment) fragment;
            }
        }
        assertNotNull(video);
        IViewPager pager = video.getView().findViewById(R.id.video_viewpager);
        ChannelFragmentStatePagerAdapter adapter = (ChannelFragmentStatePagerAdapter) pager.getAdapter();
        // the video channels come with the start-up sync
        await(() -> {
            // Each poll first advances the clock 50 ms and then checks; String.valueOf turns a
            // null title into "null", so a missing title fails the check rather than throwing.
            idle(50);
            return adapter.getCount() >= 1 && "Video".equals(String.valueOf(adapter.getPageTitle(0)));
        });
        assertEquals("Video", String.valueOf(adapter.getPageTitle(0)));
        await(() -> {
            idle(50);
            NewsBaseFragment page = adapter.getCurrentFragment();
            if (!(page instanceof ChannelFragment)) {
                return false;
            }
            IRecyclerView list = ((ChannelFragment) page).getRecyclerView();
            // Counts content rows only: with 5 adapter items, 1 header and 1 footer, the count is
            // 3.
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getItemCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 1;
        });
        // The page is read again after the poll, and the polled condition is asserted once more so
        // a failure is reported at this step.
        IRecyclerView list = ((ChannelFragment) adapter.getCurrentFragment()).getRecyclerView();
        assertTrue(list.getAdapter().getItemCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 1);
    }
}
