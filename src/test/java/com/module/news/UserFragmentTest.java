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
import com.module.news.service.InitiateTask;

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
        InitiateTask.reset();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launcher, splash, main screen, then a tap on the Me tab. */
    public static MainHomeActivity openMeTab(Application app) {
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

    public static UserFragment shownUserFragment(MainHomeActivity activity) {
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

    private ThirdLoginActivity openLoginScreen(MainHomeActivity activity) {
        shadowOf(app).clearNextStartedActivities();
        shownUserFragment(activity).rootView.findViewById(R.id.user_nickname).performClick();
        return Robolectric.buildActivity(ThirdLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Sign-in from the Me tab through each provider the login screen offers: the provider's
     * sign-in screen answers with an account, the server logs the user in, the login screen
     * closes and the tab shows the user.
     */
    @Test
    public void signInThroughEachProviderLogsInOnTheServerAndTheTabShowsTheUser() throws Exception {
        MainHomeActivity activity = openMeTab(app);
        int[] buttons = {R.id.third_login_google, R.id.third_login_twitter, R.id.third_login_huawei, R.id.third_login_facebook};
        // Google answers with the account under Play services' extra, built from its account JSON;
        // Facebook is the real SDK, whose own login screen answers (signInOnFacebooksPage)
        Intent[] accounts = {new Intent().putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                "{id:'g-1001',displayName:'Ana Lee',expirationTime:0,grantedScopes:[],obfuscatedIdentifier:'g-1001'}")),
                new Intent().putExtra("user_id", 1002L).putExtra("screen_name", "Ben Ito"),
                new Intent().putExtra("openId", "h-1003").putExtra("displayName", "Chen Wu"), null};
        String[] names = {"Ana Lee", "Ben Ito", "Chen Wu", newsserver.GraphStandIn.NAME};
        for (int i = 0; i < buttons.length; i++) {
            ThirdLoginActivity login = openLoginScreen(activity);
            login.findViewById(buttons[i]).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
            if (accounts[i] == null) {
                assertEquals(0xface, started.requestCode);
                android.app.Activity facebook = signInOnFacebooksPage(login, started.intent);
                shadowOf(login).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
            } else {
                shadowOf(login).receiveResult(started.intent, android.app.Activity.RESULT_OK, accounts[i]);
            }
            await(() -> AccountManager.getInstance().getUser() != null);
            idle(100);
            com.module.base.user.model.User user = AccountManager.getInstance().getUser();
            assertTrue(Integer.parseInt(user.userId) >= 50000); // issued by the server
            assertEquals(names[i], user.userName);
            assertTrue(login.isFinishing());
            TextView nickname = shownUserFragment(activity).rootView.findViewById(R.id.user_nickname);
            assertEquals(names[i], nickname.getText().toString());

            AccountManager.getInstance().saveUser(null, app); // signed out here for the next provider
            com.alnedex.core.event.EventEye.notifyObservers("LOGIN_STATE_CHANGE", null, null);
        }
    }

    /**
     * Facebook's login screen as the SDK shows it with no Facebook app and no custom-tabs browser:
     * its web dialog. The user signs in there to the Graph stand-in's account, and Facebook's page
     * redirects to the dialog's fbconnect://success with the account's token and signed request
     * (whose payload names the user). Returns the login screen, finished with its result for caller.
     */
    private static android.app.Activity signInOnFacebooksPage(android.app.Activity caller, Intent started) throws Exception {
        routeGraphToStandIn();
        shadowOf(caller.getApplication()).checkActivities(true); // as a device: no Facebook app answers
        shadowOf(caller.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install
        org.robolectric.android.controller.ActivityController<com.facebook.FacebookActivity> screen =
                Robolectric.buildActivity(com.facebook.FacebookActivity.class, started);
        shadowOf(screen.get()).setCallingActivity(caller.getComponentName()); // started for a result
        android.app.Activity facebook = screen.setup().get();
        idle(100);
        android.webkit.WebView page = null; // the login dialog's (the start-up sync may show the privacy dialog too)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            page = page != null ? page : webView(dialog.getWindow().getDecorView());
        }
        assertNotNull("no login dialog", page);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("facebook.com/v8.0/dialog/oauth"));
        String payload = "{\"algorithm\":\"HMAC-SHA256\",\"user_id\":\"" + newsserver.GraphStandIn.ID + "\"}";
        String signed = "c2lnbmF0dXJl." + java.util.Base64.getEncoder().withoutPadding().encodeToString(payload.getBytes("UTF-8"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token="
                + newsserver.GraphStandIn.TOKEN + "&expires_in=5183999&granted_scopes=public_profile,email&signed_request=" + signed);
        idle(100);
        assertTrue(facebook.isFinishing());
        return facebook;
    }

    private static android.webkit.WebView webView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The SDK's Graph requests go to https://graph.facebook.com (fixed in it): this sends them to the
     * news server stand-in's Graph (graph/...) over Android's own HTTP stack (com.android.okhttp, as
     * on a device; the JDK's refuses the SDK's chunked GETs), other https URLs to the JDK's handler
     * as before. A URL handler factory is set once per JVM, hence the property that marks it set.
     */
    private static void routeGraphToStandIn() throws java.io.IOException {
        if (System.setProperty("xiaozhi.test.graph_routed", "true") != null) {
            return;
        }
        java.net.URL jdk = new java.net.URL("https://graph.facebook.com/"); // keeps the JDK's https handler
        java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
            @Override
            protected java.net.URLConnection openConnection(java.net.URL url) throws java.io.IOException {
                return "graph.facebook.com".equals(url.getHost())
                        ? new java.net.URL(null, System.getProperty("xiaozhi.smart_host") + "graph" + url.getFile(),
                                new com.android.okhttp.HttpHandler()).openConnection()
                        : new java.net.URL(jdk, url.toString()).openConnection();
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        });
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
    /** Comment replies the push stored: the messages row lists them. */
    @Test
    public void myMessagesListsTheStoredCommentMessages() throws Exception {
        for (String[] r : new String[][]{{"c-81", "First reply"}, {"c-82", "Second reply"}}) {
            org.json.JSONObject reply = new org.json.JSONObject().put("commId", r[0] + "p").put("commContent", "Mine")
                    .put("content", new org.json.JSONObject().put("content_id", "1001").put("title", "Harbour"))
                    .put("childComment", new org.json.JSONObject().put("commId", r[0]).put("userName", "Ana")
                            .put("commContent", r[1]).put("commInsertTime", System.currentTimeMillis()));
            org.json.JSONObject push = new org.json.JSONObject().put("cmd", 501).put("ver", 1).put("data", reply.toString());
            com.module.base.push.gcm.PushMessageHandler.handlePushResponse(app, push.toString());
        }
        MainHomeActivity activity = openMeTab(app);
        shadowOf(app).clearNextStartedActivities();
        shownUserFragment(activity).rootView.findViewById(R.id.user_message_layout).performClick();
        UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        android.widget.ListView list = messages.findViewById(R.id.comment_listView);
        java.util.List<String> shown = new java.util.ArrayList<>();
        await(() -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            shown.clear();
            texts(list, shown);
            return shown.toString().contains("First reply") && shown.toString().contains("Second reply");
        });
        assertTrue(shown.toString(), shown.toString().contains("First reply") && shown.toString().contains("Second reply"));
    }

    private static void texts(android.view.View view, java.util.List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
