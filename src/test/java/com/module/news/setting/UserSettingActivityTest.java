/*
 * Drives the app under Robolectric from its launcher intent to the Me tab. From there it opens the
 * settings, language, about/debug and login screens and asserts stored values and started intents.
 * openMeTab starts LoadingActivity and hands the intent it starts to home, which builds
 * MainHomeActivity and clicks the Me tab. row looks up views in the visible UserFragment. openRow
 * clicks a row, checks which activity was started and builds that activity from its intent.
 * Settings, language, night mode, ConfigMgr and InitiateTask bits are process-wide, so tests put
 * changed values back before they end.
 */
package com.module.news.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.application.AccountManager;
import com.module.base.application.SettingManager;
import com.module.base.config.ConfigMgr;
import com.module.base.skin.SkinHelper;
import com.module.main.MainHomeActivity;
import com.module.news.R;
import com.module.news.UserFragment;
import com.module.news.debug.DebugSettingActivity;

import androidx.fragment.app.Fragment;
import com.module.news.service.InitiateTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The settings, language and about rows, reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Pins the stored language to English before each test so the compared texts are English.
        // The resets make the start-up config and task pass run again for every test.
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
    }

    private static void idle(long millis) {
        // Moves the main looper's virtual clock forward by millis and runs the tasks that fall
        // due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MainHomeActivity home(Intent intent) {
        // Gives the new home screen 500 ms for its start-up posts, then clicks the Me tab radio
        // button and gives it another 300 ms.
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, intent).setup().get();
        idle(500);
        activity.findViewById(R.id.tab_rb_user).performClick();
        idle(300);
        return activity;
    }

    private MainHomeActivity openMeTab() {
        // Starts LoadingActivity with the same intent the launcher would send. After 3500 ms of
        // virtual time it should have started the home screen, whose recorded intent is passed to
        // home.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        return home(shadowOf(app).getNextStartedActivity());
    }

    private static View row(MainHomeActivity activity, int id) {
        // Other tabs' fragments can stay attached, so only a UserFragment that is not hidden
        // counts as the Me tab.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment && !fragment.isHidden()) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("Me tab not shown");
    }

    private <T extends android.app.Activity> T openRow(MainHomeActivity activity, int rowId, Class<T> screen) {
        // Empties the queue of started intents so that the intent read after the click comes from
        // this click and not from earlier steps.
        shadowOf(app).clearNextStartedActivities();
        row(activity, rowId).performClick();
        idle(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the target screen is built and set up
        // here from that intent.
        T started = Robolectric.buildActivity(screen, next).setup().get();
        idle(300);
        return started;
    }

    @Test
    public void eachSwitchChangesItsSettingAndSurvivesARestart() {
        MainHomeActivity activity = openMeTab();
        UserSettingActivity settings = openRow(activity, R.id.user_setting_rel, UserSettingActivity.class);
        // setUp does not pin the push values, so they are read before toggling and the asserts
        // compare against their negation.
        boolean push = SettingManager.isPushMessageEnabled(app);
        boolean comment = SettingManager.isPushCommentEnabled(app);

        // Each click on a row's layout flips that row's switch and its stored setting.
        settings.findViewById(R.id.user_text_only_layout).performClick();
        settings.findViewById(R.id.push_msg_layout).performClick();
        settings.findViewById(R.id.push_comment_layout).performClick();
        settings.findViewById(R.id.user_day_night_mode_layout).performClick();
        idle(100);
        // Text-only mode is stored as image-load setting 1.
        assertEquals(1, GlideImageLoader.getLoadImgSetting(app));
        assertEquals(!push, SettingManager.isPushMessageEnabled(app));
        assertEquals(!comment, SettingManager.isPushCommentEnabled(app));
        assertTrue(SkinHelper.isNightMode());

        // The font-size row only starts SettingFontActivity; this test checks the intent and never
        // builds that screen.
        settings.findViewById(R.id.font_size_layout).performClick();
        assertEquals(SettingFontActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A freshly built settings screen reads its switches from the stored settings, which is
        // how this test stands in for a restart.
        UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.user_text_only_switch)).isChecked());
        assertEquals(!push, ((SwitchCompat) again.findViewById(R.id.push_msg_switch)).isChecked());
        assertEquals(!comment, ((SwitchCompat) again.findViewById(R.id.push_comment_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.user_day_night_mode_switch)).isChecked());

        // back to the defaults for the other tests
        SystemClock.sleep(1000);
        // A second click on each of the four rows flips every setting back, and night mode turns
        // off again.
        again.findViewById(R.id.user_text_only_layout).performClick();
        again.findViewById(R.id.push_msg_layout).performClick();
        again.findViewById(R.id.push_comment_layout).performClick();
        again.findViewById(R.id.user_day_night_mode_layout).performClick();
        assertFalse(SkinHelper.isNightMode());
    }

    @Test
    public void choosingSpanishReopensHomeWithSpanishTexts() {
        MainHomeActivity activity = openMeTab();
        LanguageActivity languages = openRow(activity, R.id.languageLayout, LanguageActivity.class);
        ListView list = languages.findViewById(R.id.language_list);
        // The test clicks item 4, and the asserts below require that choice to store "es".
        shadowOf(list).performItemClick(4);
        idle(300);
        // Choosing a language starts MainHomeActivity again instead of staying on the language
        // screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("es", SharedPreferenceStorage.getString(app, "language"));
        // addCommon fills the map with the common request parameters, and app_Lan must follow the
        // new language.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        com.alnedex.datasdk.model.entity.common.CommonParams.getInstance().addCommon(params);
        assertEquals("Spanish", params.get("app_Lan"));

        // The header of the new home screen shows the logged-out nickname text, now in Spanish.
        MainHomeActivity spanish = home(next);
        TextView nickname = (TextView) row(spanish, R.id.user_nickname);
        assertEquals("Iniciar sesión", nickname.getText().toString());

        // back to English
        languages = openRow(spanish, R.id.languageLayout, LanguageActivity.class);
        // Item 0 stores "en" again.
        shadowOf((ListView) languages.findViewById(R.id.language_list)).performItemClick(0);
        idle(300);
        assertEquals("en", SharedPreferenceStorage.getString(app, "language"));
    }

    @Test
    public void aboutOpensTheAboutPageAndADoubleTapOnADebuggableBuildOpensTheDebugScreen() {
        MainHomeActivity activity = openMeTab();
        UserSettingActivity settings = openRow(activity, R.id.user_setting_rel, UserSettingActivity.class);
        // Saves the shared ApplicationInfo flags and then adds FLAG_DEBUGGABLE. The finally block
        // restores the saved flags, so later tests never see the debuggable flag.
        ApplicationInfo info = app.getApplicationInfo();
        int flags = info.flags;
        try {
            info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            // A single click opens the about page even when the build is debuggable.
            settings.findViewById(R.id.about_layout).performClick();
            idle(600);
            assertEquals(UserAboutUsActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // Moves Robolectric's clock one second past the first click. The two clicks that
            // follow happen with no time between them and open the debug screen.
            SystemClock.sleep(1000);
            settings.findViewById(R.id.about_layout).performClick();
            settings.findViewById(R.id.about_layout).performClick();
            idle(600);
            Intent debug = shadowOf(app).getNextStartedActivity();
            assertEquals(DebugSettingActivity.class.getName(), debug.getComponent().getClassName());
            // The pair of clicks starts only the debug screen; no further about page follows it.
            assertTrue(shadowOf(app).getNextStartedActivity() == null);
            DebugSettingActivity screen = Robolectric.buildActivity(DebugSettingActivity.class, debug).setup().get();
            // The switch flips the static Debug.newId. The second click sets it back, so the flag
            // ends where it started.
            boolean newId = com.module.news.debug.Debug.newId;
            screen.findViewById(R.id.newIdSwitch).performClick();
            assertEquals(!newId, com.module.news.debug.Debug.newId);
            screen.findViewById(R.id.newIdSwitch).performClick();

            // The uid button copies MustParam's uid to the clipboard, and the first clip item must
            // hold that text.
            screen.findViewById(R.id.uidButton).performClick();
            android.content.ClipboardManager clip = (android.content.ClipboardManager)
                    app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            assertEquals(com.alnedex.se.config.MustParam.getInstance(app).getUid(),
                    clip.getPrimaryClip().getItemAt(0).getText().toString());

            // The detail button opens a dialog. The typed content id, once confirmed, must reach
            // the started activity as a FlowNewsinfo extra with that id.
            screen.findViewById(R.id.detailButton).performClick();
            android.app.AlertDialog open = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
            ((android.widget.EditText) open.findViewById(R.id.debug_content_id)).setText("9001");
            open.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(300);
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals("9001", ((com.alnedex.datasdk.model.entity.news.FlowNewsinfo) findNews(detail)).content_id);
        } finally {
            info.flags = flags;
        }
    }

    @Test
    public void logoutReturnsTheMeTabToLoggedOut() throws Exception {
        MainHomeActivity activity = openMeTab();
        // While no user is logged in, the nickname row opens the login screen.
        ThirdLoginActivity login = openRow(activity, R.id.user_nickname, ThirdLoginActivity.class);
        login.findViewById(R.id.third_login_google).performClick();
        // Delivers the Google sign-in result by hand to the activity that was started for a
        // result. The result is RESULT_OK with an account built from JSON, so Play services never
        // run.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", // the Play services account JSON
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa("{id:'g-2002',displayName:'Ben Ito',"
                        + "expirationTime:0,grantedScopes:[],obfuscatedIdentifier:'g-2002'}")));
        // Login finishes asynchronously, so this waits until AccountManager holds a user.
        com.alnedex.testing.Replies.await(() -> AccountManager.getInstance().getUser() != null);
        idle(100);
        // The Me tab header now shows the account's display name.
        assertEquals("Ben Ito", ((TextView) row(activity, R.id.user_nickname)).getText().toString());

        UserSettingActivity settings = openRow(activity, R.id.user_setting_rel, UserSettingActivity.class);
        View logout = settings.findViewById(R.id.log_out_btn);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // The click opens a confirmation dialog, and its positive button is pressed next to log
        // out.
        logout.performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the logout has cleared the user.
        com.alnedex.testing.Replies.await(() -> AccountManager.getInstance().getUser() == null);
        idle(100);
        assertEquals(View.GONE, logout.getVisibility());
        // read again: the start-up sync's tab config (ACTION_GET_TAB_CHANGED) rebuilds the header views
        assertEquals(app.getString(R.string.me_login_tip), ((TextView) row(activity, R.id.user_nickname)).getText().toString());
    }

    /**
     * The extra key is not fixed here, so every extra is scanned and the first FlowNewsinfo found
     * is returned. If none is found, an AssertionError names the intent.
     */
    private static Object findNews(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            if (value instanceof com.alnedex.datasdk.model.entity.news.FlowNewsinfo) {
                return value;
            }
        }
        throw new AssertionError("no news in " + intent);
    }
}
