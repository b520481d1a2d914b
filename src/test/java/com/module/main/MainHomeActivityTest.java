/*
 * Starts the app from its launcher entry against the server that TestServer.start() brings up, and
 * checks the main screen. The checks cover the six bottom tabs and their fragments, channel
 * management reached from "+", the exit dialog on Back, and the saving of location updates. Each
 * test resets configuration and start-up state first, and drives the splash and home screens by
 * advancing the paused main looper through idle.
 */
package com.module.main;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.channel.interest.InterestTools;
import com.module.base.config.ConfigMgr;
import com.module.base.main.ui.PagerSlidingTabStrip;
import com.module.base.widget.ExitDialog;
import com.module.circle.CircleFragment;
import com.module.im.MessageFragment;
import com.module.integration.IntegrationFragment;
import com.module.news.HomeFragment;
import com.module.news.UserFragment;
import com.module.news.VideoFragment;
import com.module.news.channel.ChannelActivity;
import com.module.news.service.InitiateTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        InitiateTask.reset();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Besides running the splash for 3.5 looper seconds, this asserts that the splash started
     * MainHomeActivity and nothing else before building that screen from the splash's intent.
     */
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

    /**
     * Returns whichever fragment is currently in the tab_fragment container.
     */
    private Fragment shownTab(MainHomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_fragment);
    }

    @Test
    public void startShowsEveryTabAndSwitchingShowsItsFragment() {
        MainHomeActivity activity = startFromLauncher();
        RadioGroup tabs = activity.findViewById(R.id.tab_menus);
        // Six tab buttons are expected, with the home tab checked and HomeFragment shown at start.
        assertEquals(6, tabs.getChildCount());
        assertEquals(R.id.tab_rb_home, tabs.getCheckedRadioButtonId());
        assertTrue(shownTab(activity) instanceof HomeFragment);

        // Tab ids and expected fragment classes are parallel arrays. For each click, the test
        // searches every fragment for a non-hidden instance of the class rather than reading the
        // container, so a hidden fragment of that class does not count.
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
    public void plusOnTheNewsTabOpensChannelManagement() throws InterruptedException {
        MainHomeActivity activity = startFromLauncher();
        // The list of all channels, fetched and stored as the start-up sync does (the sync itself
        // runs on its own thread in real time and may still be busy).
        XZDataAgent.loadAllChannels("0", new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                InterestTools.saveAllInterests(app, response);
                return response;
            }

            @Override
            public void onSuccess(Result result) {
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
            }
        });
        // Polls for at most 500 rounds of 20 ms real sleep plus 20 ms of looper time, about 10 s
        // of wall clock, until at least four channels are stored.
        for (int i = 0; i < 500 && InterestTools.getAllInterests(app, null).size() < 4; i++) {
            Thread.sleep(20);
            idle(20);
        }
        View plus = activity.findViewById(R.id.main_channel_add);
        plus.performClick();
        idle(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());

        // Adding a channel there and closing the screen puts it on the home tab strip.
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, next).setup().get();
        RecyclerView list = channels.findViewById(com.module.news.R.id.channel_recycler);
        // With no window attached, the list is measured and laid out by hand at 1080 x 5000 px so
        // that it creates child rows to inspect.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        String added = null;
        for (int i = 0; i < list.getChildCount() && added == null; i++) {
            TextView text = list.getChildAt(i).findViewById(com.module.news.R.id.channel_item_text);
            // A row whose text starts with "+ " can be added; substring(2) drops that prefix, so
            // "+ Sports" yields "Sports". Only the first such row is clicked.
            if (text != null && text.getText().toString().startsWith("+ ")) {
                added = text.getText().toString().substring(2);
                list.getChildAt(i).performClick();
            }
        }
        assertNotNull("no channel to add", added);
        // The added channel must be absent from the strip before the channel screen closes and
        // present after it closes.
        assertFalse(stripTitles(activity).contains(added));
        channels.findViewById(com.module.news.R.id.channel_close).performClick();
        idle(300);
        assertTrue(stripTitles(activity).contains(added));
    }

    /**
     * Reads the title of every tab in the strip, treating each child of the tab container as a
     * TextView.
     */
    private static List<String> stripTitles(MainHomeActivity activity) {
        PagerSlidingTabStrip strip = activity.findViewById(com.module.news.R.id.main_channel_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getTabsContainer().getChildCount(); i++) {
            titles.add(((TextView) strip.getTabsContainer().getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void backShowsTheExitDialog() {
        MainHomeActivity activity = startFromLauncher();
        // Back goes straight to onKeyDown, and the exit dialog must already be the latest shown
        // dialog without any idle.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
    }

    /** With location granted, the start asks the platform for updates and saves the fix they bring. */
    @Test
    public void startWithLocationGrantedSavesTheFixOfItsUpdates() {
        // Both location permissions are granted before start, so the start-up code registers its
        // location listeners.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        startFromLauncher();
        // Waits until at least one listener is registered, because a location simulated earlier
        // would reach nobody.
        await(() -> !shadowOf(system).getLocationUpdateListeners().isEmpty());
        // The same location is sent for both the GPS and the network provider, so a listener on
        // either provider receives it.
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(22.25);
            fix.setLongitude(114.5);
            shadowOf(system).simulateLocation(fix);
        }
        // Coordinates are stored as strings in the "common_data" preferences: 22.25 is saved as
        // "22.25" and 114.5 as "114.5".
        await(() -> "22.25".equals(SharedPreferenceHelp.getStringFromSharedPreference(app, "common_data", "LocationLatitude")));
        assertEquals("114.5", SharedPreferenceHelp.getStringFromSharedPreference(app, "common_data", "LocationLongitude"));
    }
}
