package com.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alnedex.testing.Replies.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.application.AccountManager;
import com.module.base.common.RateManager;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.config.ConfigMgr;
import com.module.main.MainHomeActivity;
import com.module.news.guides.UserCollectActivity;
import com.module.news.history.UserHistoryActivity;
import com.module.news.offline.activity.OfflineDownloadActivity;
import com.module.news.setting.LanguageActivity;
import com.module.news.setting.ThirdLoginActivity;
import com.module.news.setting.UserFeedbackNewActivity;
import com.module.news.setting.UserMessageActivity;
import com.module.news.setting.UserSettingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The Me tab reached from the launcher: its logged-out header and the rows that open screens. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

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

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launcher, splash, main screen, then a tap on the Me tab. */
    static MainHomeActivity openMeTab(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        idle(500);
        activity.findViewById(R.id.tab_rb_user).performClick();
        idle(300);
        return activity;
    }

    static UserFragment shownUserFragment(MainHomeActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment && !fragment.isHidden()) {
                return (UserFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void meTabShowsLoggedOutHeaderAndEachRowOpensItsScreen() {
        MainHomeActivity activity = openMeTab(app);
        UserFragment me = shownUserFragment(activity);
        assertNotNull(me);
        TextView nickname = me.rootView.findViewById(R.id.user_nickname);
        assertEquals(app.getString(R.string.me_login_tip), nickname.getText().toString());

        int[] rows = {R.id.user_nickname, R.id.languageLayout, R.id.user_history, R.id.user_offline_layout,
                R.id.user_message_layout, R.id.user_collect_rel, R.id.user_feedback_rel, R.id.user_setting_rel};
        Class<?>[] screens = {ThirdLoginActivity.class, LanguageActivity.class, UserHistoryActivity.class,
                OfflineDownloadActivity.class, UserMessageActivity.class, UserCollectActivity.class,
                UserFeedbackNewActivity.class, UserSettingActivity.class};
        shadowOf(app).checkActivities(true); // each row's screen must be in the manifest
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < rows.length; i++) {
            me.rootView.findViewById(rows[i]).performClick();
            idle(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(screens[i].getSimpleName() + " not started", next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // each screen comes up with the intent the row built
            Robolectric.buildActivity((Class) screens[i], next).setup();
            idle(300);
            shadowOf(app).clearNextStartedActivities();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void signInAs(android.app.Activity activity, String name) {
        ThirdLoginManager.getInstance(activity, "test").onThirdLoginSuccess(activity, 2, "g-1001", name,
                "http://127.0.0.1/img/ef6c00.png", null);
        await(() -> AccountManager.getInstance().getUser() != null);
    }

    /**
     * Sign-in from the Me tab: the provider SDKs are stand-ins that answer with no account, so the
     * test hands ThirdLoginManager the account a Google sign-in answers with; from there the app's
     * own flow runs (server login, LOGIN_STATE_CHANGE, the login screen closes, the tab shows the
     * user).
     */
    @Test
    public void signInLogsInOnTheServerAndTheTabShowsTheUser() {
        MainHomeActivity activity = openMeTab(app);
        UserFragment me = shownUserFragment(activity);
        shadowOf(app).clearNextStartedActivities();
        me.rootView.findViewById(R.id.user_nickname).performClick();
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        ThirdLoginActivity login = Robolectric.buildActivity(ThirdLoginActivity.class, loginIntent).setup().get();

        login.findViewById(R.id.third_login_google).performClick();
        idle(300);
        assertNull("the Google stand-in has no account", AccountManager.getInstance().getUser());

        signInAs(login, "Ana Lee");
        idle(100);
        assertEquals("Ana Lee", AccountManager.getInstance().getUser().userName);
        assertTrue(login.isFinishing());
        TextView nickname = me.rootView.findViewById(R.id.user_nickname);
        assertEquals("Ana Lee", nickname.getText().toString());

        AccountManager.getInstance().logout(app, null);
        await(() -> AccountManager.getInstance().getUser() == null);
    }

    /**
     * The rate dialog: first active time is recorded at the first start; on day 3 the 4th return
     * to the home screen shows it; 1-3 stars lead to feedback, 4-5 to the store.
     */
    @Test
    public void rateDialogShowsOnItsDayAndRoutesByStars() throws Exception {
        java.lang.reflect.Field count = RateManager.class.getDeclaredField("actionCount");
        count.setAccessible(true);
        count.setInt(null, 0); // a new process
        SharedPreferenceStorage.putBoolean(app, "key_have_rate", false);
        SharedPreferenceStorage.putLong(app, "key_first_active_time", 0L);
        SharedPreferenceStorage.putInt(app, "key_show_time", 3);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        org.robolectric.android.controller.ActivityController<MainHomeActivity> home =
                Robolectric.buildActivity(MainHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(500);
        long first = SharedPreferenceStorage.getLong(app, "key_first_active_time");
        assertTrue("first active time not recorded", first > 0);

        // three days later
        SharedPreferenceStorage.putLong(app, "key_first_active_time", first - 3L * 24 * 3600 * 1000);
        Dialog before = ShadowDialog.getLatestDialog();
        home.pause().resume();
        home.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        home.pause().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue("no rate dialog on day 3", rate != before && rate.isShowing());
        assertEquals(9, SharedPreferenceStorage.getInt(app, "key_show_time", 3));

        shadowOf(app).clearNextStartedActivities();
        rate.findViewById(R.id.star1).performClick();
        idle(700);
        assertEquals(UserFeedbackNewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferenceStorage.getBoolean(app, "key_have_rate"));

        RateManager.showRateDialog(home.get());
        ShadowDialog.getLatestDialog().findViewById(R.id.star4).performClick();
        idle(700);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains(app.getPackageName()));
    }

    /** A day past the rate day shows nothing and moves the next showing from day 3 to day 9. */
    @Test
    public void aMissedRateDayTriplesTheWait() {
        SharedPreferenceStorage.putBoolean(app, "key_have_rate", false);
        SharedPreferenceStorage.putInt(app, "key_show_time", 3);
        SharedPreferenceStorage.putLong(app, "key_first_active_time",
                System.currentTimeMillis() - 5L * 24 * 3600 * 1000);
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        RateManager.requestRateDialog(activity);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(9, SharedPreferenceStorage.getInt(app, "key_show_time", 3));
    }
}
