package com.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.ExitDialog;
import com.module.circle.CircleFragment;
import com.module.im.MessageFragment;
import com.module.integration.IntegrationFragment;
import com.module.news.HomeFragment;
import com.module.news.UserFragment;
import com.module.news.VideoFragment;
import com.module.news.channel.ChannelActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** From the launcher through the splash to the main screen, its tabs, the channel "+" and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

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
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MainHomeActivity startFromLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash went nowhere", home);
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        idle(500);
        return activity;
    }

    private Fragment shownTab(MainHomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_fragment);
    }

    @Test
    public void startShowsEveryTabAndSwitchingShowsItsFragment() {
        MainHomeActivity activity = startFromLauncher();
        RadioGroup tabs = activity.findViewById(R.id.tab_menus);
        assertEquals(6, tabs.getChildCount());
        assertEquals(R.id.tab_rb_home, tabs.getCheckedRadioButtonId());
        assertTrue(shownTab(activity) instanceof HomeFragment);

        int[] ids = {R.id.tab_rb_video, R.id.tab_rb_message, R.id.tab_rb_circle, R.id.tab_rb_integration, R.id.tab_rb_user};
        Class<?>[] fragments = {VideoFragment.class, MessageFragment.class, CircleFragment.class, IntegrationFragment.class, UserFragment.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            idle(300);
            Fragment shown = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragments[i].isInstance(fragment) && !fragment.isHidden()) {
                    shown = fragment;
                }
            }
            assertNotNull(fragments[i].getSimpleName() + " not shown", shown);
        }
    }

    @Test
    public void plusOnTheNewsTabOpensChannelManagement() {
        MainHomeActivity activity = startFromLauncher();
        View plus = activity.findViewById(R.id.main_channel_add);
        plus.performClick();
        idle(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backShowsTheExitDialog() {
        MainHomeActivity activity = startFromLauncher();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
    }
}
