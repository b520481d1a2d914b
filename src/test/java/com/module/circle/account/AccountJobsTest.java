/*
 * Exercises the circle module's account screens under Robolectric against the local TestServer.
 * Each test signs in or out through AccountManager, then follows the real screen chain by tapping
 * views and building each started activity with next(). usercenter() reads and drives server state
 * by posting forms to the gateweb/usercenter endpoints, and verification codes come from
 * AccountStore.lastCode, so no code is ever typed from a message. Screens reused across steps are
 * kept in fields: codePageFor sets securityScreen and bindPage, next() sets lastScreen, and
 * leaveSecurity tears the security screen down after each test.
 */
package com.module.circle.account;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.testing.TestServer;
import com.module.base.application.AccountManager;
import com.module.base.config.ConfigMgr;
import com.module.circle.R;
import com.module.circle.account.bind.AccountProcessBindActivity;
import com.module.news.UserFragmentTest;
import com.module.news.service.InitiateTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsserver.AccountStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Circle accounts against the news server stand-in: a user's page with their posts, binding and
 * unbinding an email with the code the stand-in "sent" (and its resend timer), register and find
 * back with a phone, the profile, and a wrong code refused with the server's message. Passwords
 * are checked by signing in at the stand-in with the client's hash. Seeded: user 40002 Lina owns
 * Street Food (7005) and its posts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;
    /**
     * A controller rather than the activity, so leaveSecurity can drive it through pause, stop and
     * destroy. JUnit makes a new instance for each test, so this is null unless codePageFor ran in
     * the current test.
     */
    private org.robolectric.android.controller.ActivityController<AccountSecurityActivity> securityScreen;
    /**
     * The binding list screen opened by codePageFor. It is kept so a test can read and tap it
     * again after the code page has moved on.
     */
    private Activity bindPage;

    /** The user leaves the security screen (its bind cache is dropped then). */
    @org.junit.After
    public void leaveSecurity() {
        // Only when this test opened the screen; the lifecycle calls are chained in the order a
        // real exit takes.
        if (securityScreen != null) {
            securityScreen.pause().stop().destroy();
        }
    }

    /**
     * The returned URL is ignored here. usercenter and signIn call TestServer.start() again to get
     * the root URL, so the code relies on repeated calls returning the same server.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Runs before each test. English is forced for string matches such as the wrong-code message,
     * start-up state is reset, and the await blocks until a device uid exists.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
    }

    private static void signIn(String openId) {
        // Type 1 is the default for tests that need only some signed-in user.
        signIn(1, openId);
    }

    /** type 1 Facebook ... 5 phone (as the sign-in stand-ins answer) */
    private static void signIn(int type, String openId) {
        // A one-element array so the anonymous callback can set a flag that the lambda reads.
        final boolean[] done = {false};
        // An avatar URL on the test server is passed as the picture. Success and failure both end
        // the wait, and the assertNotNull then decides the outcome.
        AccountManager.getInstance().thirdLogin(type, openId, "Tester " + openId, TestServer.start() + "img/1565c0.png", null, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return null;
            }

            @Override
            public void onSuccess(Result result) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, JSONObject json, String msg) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertNotNull("not signed in", AccountManager.getInstance().getUser());
    }

    /**
     * At most 15 rounds of 200 ms virtual main-looper time, each followed by await. It returns
     * quietly when the rounds run out, so callers repeat the check as an assertion.
     */
    private static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            await(done);
        }
    }

    /**
     * Flattens every TextView under v in pre-order, ending each text with '|'. That trailing bar
     * lets checks such as contains(place + "|") match one whole piece.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /**
     * Returns the first EditText at or below root in depth-first child order, or null. The field
     * ids used by the tests may point at compound widgets, so text is typed into the EditText
     * found inside them rather than into the id's view.
     */
    private static EditText input(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = input(((ViewGroup) root).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Posts a form to the usercenter endpoint for the given action and returns the body. Any
     * IOException, including the one getInputStream raises on an error status, yields an empty
     * string, so callers' contains checks read false instead of throwing.
     */
    private static String usercenter(String action, String body) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestServer.start() + "gateweb/usercenter/" + action).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (java.io.OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The screen next() built last. */
    private static org.robolectric.android.controller.ActivityController<? extends Activity> lastScreen;

    /** The activity the app started last from "from", built and shown. */
    private static Activity next(Activity from) {
        // Takes started intents off from's queue and skips any without a component. An empty queue
        // ends the loop with null, and the assertion message then carries the latest toast's text
        // to help explain why nothing started.
        Intent intent;
        do { // a location-permission request of the start-up sync has no component
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertNotNull("nothing started; last toast: " + (ShadowToast.getLatestToast() == null ? null
                : texts(ShadowToast.getLatestToast().getView())), intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            lastScreen = Robolectric.buildActivity(type, intent).setup();
            return lastScreen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void userPageShowsTheUsersPosts() {
        signIn("account-page");
        // Lina's avatar on one of her posts in her circle
        Activity circle = Robolectric.buildActivity(com.module.circle.detail.CircleDetailActivity.class,
                com.module.circle.CircleController.getCircleDetailIntent(app, "7005")).setup().get();
        // Waits until a post row with an author avatar is bound; findViewById then returns the
        // first such avatar in the tree.
        runUntil(() -> circle.findViewById(R.id.circle_list_user_icon_iv) != null);
        circle.findViewById(R.id.circle_list_user_icon_iv).performClick();
        // The avatar tap starts the user page; the intent is read from the application's queue,
        // which collects activities started from any context.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the avatar opened nothing", intent);
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // The user page must list that user's posts, loaded after the screen opens.
        runUntil(() -> texts(root).contains("Street Food post"));
        assertTrue(texts(root), texts(root).contains("Street Food post"));
    }

    /** From the binding list: email row, address, code page. */
    private Activity codePageFor(String email) {
        // "/circle/account/account_security", then its "bound accounts" row
        securityScreen = Robolectric.buildActivity(AccountSecurityActivity.class,
                new Intent(app, AccountSecurityActivity.class)).setup();
        // The controller is kept in securityScreen so leaveSecurity can destroy the screen after
        // the test.
        AccountSecurityActivity security = securityScreen.get();
        security.findViewById(R.id.account_binding_layout).performClick();
        Activity bind = next(security);
        bindPage = bind;
        // The bindings list masks bound accounts with "***". Once that text appears the list has
        // loaded, and only then is the email row tapped.
        runUntil(() -> texts(bind.getWindow().getDecorView()).contains("***"));
        bind.findViewById(R.id.account_binding_email).performClick();
        Activity emailPage = next(bind);
        // The address is typed into the EditText inside the compound field.
        input(emailPage.findViewById(R.id.circle_register_full_cream)).setText(email);
        emailPage.findViewById(R.id.circle_register_next).performClick();
        // The code page starts only after the server answers the send request. peek polls for it
        // without taking it, and next() then takes it.
        runUntil(() -> shadowOf(emailPage).peekNextStartedActivity() != null);
        // AccountStore.lastCode now holds the code sent to this address, ready for the caller to
        // type.
        return next(emailPage);
    }

    @Test
    public void securityListsBindingsBindsAnEmailWithTheSentCodeAndUnbindsIt() throws Exception {
        signIn(5, "5550101");
        Activity codePage = codePageFor("me@example.com");
        // The code is read from the server's store and typed exactly as sent.
        input(codePage.findViewById(R.id.account_fullcream)).setText(AccountStore.lastCode("me@example.com"));
        // the account has a phone already, so the email is bound at once (no password step)
        codePage.findViewById(R.id.circle_register_next).performClick();
        String uid = com.alnedex.datasdk.model.entity.common.CommonParams.getInstance().getUid();
        // The binding is confirmed in the server's binding list before the UI is checked.
        runUntil(() -> usercenter("getBindingAccountList", "uid=" + uid).contains("me@example.com"));
        assertTrue(usercenter("getBindingAccountList", "uid=" + uid).contains("me@example.com"));
        // the bindings list shows it; a tap on the bound email asks to unbind it
        runUntil(() -> texts(bindPage.getWindow().getDecorView()).contains("@example.com"));
        // The binding list shows the address masked, with "***" before the domain, and the
        // assertion expects that masked form.
        assertTrue(texts(bindPage.getWindow().getDecorView()), texts(bindPage.getWindow().getDecorView()).contains("me***@example.com"));
        Thread.sleep(600); // the list drops taps within 500 ms of the last
        bindPage.findViewById(R.id.account_binding_email).performClick();
        // A tap on a bound email asks first; confirming the dialog sends the unbind.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no unbind dialog", confirm != null && confirm.isShowing());
        confirm.findViewById(R.id.confirm_dialog_confirm).performClick();
        // Polls until the address is gone from the server's list.
        runUntil(() -> !usercenter("getBindingAccountList", "uid=" + uid).contains("me@example.com"));
        assertTrue(!usercenter("getBindingAccountList", "uid=" + uid).contains("me@example.com"));
    }

    @Test
    public void theCodeCanBeSentAgainOnlyAfterSixtySeconds() {
        signIn(5, "5550103");
        Activity codePage = codePageFor("again@example.com");
        // The code sent when the code page opened; the reference is kept so a resend can be told
        // apart from it.
        String first = AccountStore.lastCode("again@example.com");
        TextView resend = codePage.findViewById(R.id.account_resend_tv);
        // 30 s of virtual time into a 60 s countdown. The resend label must still be unclickable
        // and show the remaining seconds, which ends in "s)".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.getText().toString(), !resend.isClickable() && resend.getText().toString().contains("s)"));
        // 31 more seconds takes the clock to 61 s after the code page opened (30 + 31 = 61), past
        // the countdown, so the label must be clickable again and show no countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.getText().toString(), resend.isClickable() && !resend.getText().toString().contains("s)"));
        resend.performClick();
        // each send stores a new code string (compared by identity: the digits may repeat)
        runUntil(() -> AccountStore.lastCode("again@example.com") != first);
        assertTrue("no new code", AccountStore.lastCode("again@example.com") != first);
        // The countdown restarts after a resend, so the label is unclickable again.
        assertTrue("the countdown starts again", !resend.isClickable());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        signIn(5, "5550102");
        Activity codePage = codePageFor("wrong@example.com");
        // Picks a code that is sure to differ from the one sent: "000000" unless that was the sent
        // code, in which case "111111".
        String wrong = "000000".equals(AccountStore.lastCode("wrong@example.com")) ? "111111" : "000000";
        input(codePage.findViewById(R.id.account_fullcream)).setText(wrong);
        codePage.findViewById(R.id.circle_register_next).performClick();
        // The refusal shows up as a toast carrying the server's message; the test waits for that
        // text.
        runUntil(() -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("The verification code is wrong"));
        assertTrue(ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("The verification code is wrong"));
        // A refused code must not move on to another screen, so nothing may be queued to start.
        assertEquals(null, shadowOf(codePage).peekNextStartedActivity());
    }

    /** The first row under root whose text holds label. */
    private static View row(View root, String label) {
        // Searches only the first RecyclerView under root, and only its children that are bound
        // right now. The trailing '|' stops a label that is only the start of a longer row text
        // from matching that row. When nothing matches, the error shows the whole text under root.
        androidx.recyclerview.widget.RecyclerView list = first(root);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not in " + texts(root));
    }

    /**
     * Depth-first search for the first RecyclerView at or below v, or null; the loop condition
     * also handles views that are not groups.
     */
    private static androidx.recyclerview.widget.RecyclerView first(View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            androidx.recyclerview.widget.RecyclerView r = first(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Opens the profile editor through CircleRouter, then waits until the username field has text,
     * which marks the profile as loaded.
     */
    private Activity openProfile(String userId) {
        // as the user header and the post editor open it
        com.module.base.router.CircleRouter.openProfileEditor(app, userId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity profile = Robolectric.buildActivity(AccountDetailsActivity.class, intent).setup().get();
        runUntil(() -> ((TextView) profile.findViewById(R.id.et_details_username)).length() > 0);
        return profile;
    }

    @Test
    public void profileSavesNicknameSexBirthdayAndRegionAndShowsThemAfterReopening() throws Exception {
        signIn(1, "account-profile");
        // The user's own id, so the reopened editor shows this same profile.
        String userId = AccountManager.getInstance().getUser().userId;
        Activity profile = openProfile(userId);
        ((TextView) profile.findViewById(R.id.et_details_username)).setText("Nina");
        Thread.sleep(600); // the screen drops taps within 500 ms of the last
        profile.findViewById(R.id.ll_details_sex).performClick();
        android.app.AlertDialog sex = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // clickOnItem(1) picks the second choice; the final check expects the female label, so
        // that is the item this test relies on.
        shadowOf(sex).clickOnItem(1);
        sex.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(600);
        profile.findViewById(R.id.ll_details_age).performClick();
        android.app.DatePickerDialog birthday = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is the fifth month. The reopened profile is
        // expected to show day, two-digit month and year, separated by slashes.
        birthday.updateDate(1990, 4, 17);
        birthday.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(600);
        profile.findViewById(R.id.ll_details_region).performClick();
        // The region row opens the first level of a chain of region screens.
        Activity page = next(profile);
        // Each level is a new screen. The loop waits for the place to be listed and taps its row;
        // for every level except the last it takes the next screen with next(), and the last tap
        // returns the chosen path to the profile.
        for (String place : new String[]{"Mexico", "Ciudad de Mexico", "Coyoacan"}) {
            Activity shown = page;
            runUntil(() -> texts(shown.getWindow().getDecorView()).contains(place + "|"));
            row(shown.getWindow().getDecorView(), place).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (!"Coyoacan".equals(place)) {
                page = next(shown);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The three levels are joined with commas and no spaces in the region field.
        assertEquals("Mexico,Ciudad de Mexico,Coyoacan", ((TextView) profile.findViewById(R.id.et_details_region)).getText().toString());
        Thread.sleep(600);
        profile.findViewById(R.id.top_confirm).performClick();
        // Saving closes the profile screen, so isFinishing marks that the save went through.
        runUntil(profile::isFinishing);
        assertTrue("not saved", profile.isFinishing());

        // Reopening the editor loads the saved profile again, so the values must come back from
        // storage and not from the old screen.
        Activity again = openProfile(userId);
        runUntil(() -> texts(again.getWindow().getDecorView()).contains("Nina|"));
        String shown = texts(again.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Nina|") && shown.contains("17/05/1990|")
                && shown.contains(app.getString(R.string.female) + "|") && shown.contains("Mexico,Ciudad de Mexico,Coyoacan|"));
    }

    /** Whether the stand-in lets the phone sign in with this password (as the client hashes it). */
    private static boolean signsIn(String phone, String password) {
        // The password is hashed with the client's own MD5Util, so a reply holding "\"code\":200"
        // shows the server stored the hash the client sends.
        return usercenter("login", "uid=probe&opentype=5&openid=" + phone + "&password="
                + com.alnedex.core.utils.MD5Util.getMD5(password)).contains("\"code\":200");
    }

    /** From the code page on: the code the stand-in sent, then the password twice. */
    private static void codeThenPassword(Activity codePage, String account, String password) {
        // The code is taken from the server's store for this account and submitted.
        input(codePage.findViewById(R.id.account_fullcream)).setText(AccountStore.lastCode(account));
        codePage.findViewById(R.id.circle_register_next).performClick();
        // The password page opens only after the code is accepted, so peek polls for it first.
        runUntil(() -> shadowOf(codePage).peekNextStartedActivity() != null);
        Activity passwordPage = next(codePage);
        input(passwordPage.findViewById(R.id.account_password_new)).setText(password);
        input(passwordPage.findViewById(R.id.account_password_confirm)).setText(password);
        passwordPage.findViewById(R.id.account_password_submit).performClick();
        // The password page finishes once the server accepts the password; the assertion after the
        // wait reports when it never did.
        runUntil(passwordPage::isFinishing);
        assertTrue("password not taken", passwordPage.isFinishing());
    }

    /** The account the phone field gives (its region code, then the number). */
    private static String typePhone(View field, String number) {
        input(field).setText(number);
        // The widget's own getText result, not the raw digits, is the account that
        // AccountStore.lastCode and the login calls are keyed by.
        return ((com.module.base.widget.FullCreamEditText) field).getText();
    }

    /** Signs in on the login screen with a phone or email and its password. */
    private static void signInWithPassword(Activity login, String account, String password) {
        input(login.findViewById(R.id.third_login_account)).setText(account);
        input(login.findViewById(R.id.third_login_password)).setText(password);
        // Clearing toasts first means the wait below can end only on a toast from this attempt,
        // not on one left by an earlier step.
        ShadowToast.reset();
        login.findViewById(R.id.third_login_sign_in).performClick();
        // Ends on either outcome: a stored user or an error toast.
        runUntil(() -> AccountManager.getInstance().getUser() != null || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void registerWithAPhoneAndCodeThenAPasswordThenSignInWithIt() {
        // Clears the stored user so the Me tab shows its sign-in row.
        AccountManager.getInstance().saveUser(null, app);
        // launcher, the Me tab's sign-in row, the login screen's register link
        com.module.main.MainHomeActivity home = UserFragmentTest.openMeTab(app);
        // Drops activities queued during start-up, so next(home) takes the login screen.
        shadowOf(app).clearNextStartedActivities();
        UserFragmentTest.shownUserFragment(home).getView().findViewById(R.id.user_nickname).performClick();
        Activity login = next(home);
        login.findViewById(R.id.third_login_register).performClick();
        Activity register = next(login);
        register.findViewById(R.id.circle_account_rb2).performClick(); // the phone tab
        // The returned account string is used from here on for codes and sign-in.
        String phone = typePhone(register.findViewById(R.id.circle_register_full_cream), "5550199");
        register.findViewById(R.id.circle_register_next).performClick();
        // The code page starts only after the send request is answered.
        runUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        codeThenPassword(next(register), phone, "secret12");
        assertTrue(register.isFinishing() && !login.isFinishing()); // back on the login screen

        // A wrong password must leave no user and keep the login screen open.
        signInWithPassword(login, phone, "wrong123");
        assertTrue(AccountManager.getInstance().getUser() == null && !login.isFinishing());
        signInWithPassword(login, phone, "secret12");
        String id = AccountManager.getInstance().getUser().userId;
        // The server's login for this phone and password must return the same userId the app
        // signed in as.
        assertTrue(id, signsIn(phone, "secret12") && usercenter("login", "uid=probe&opentype=5&openid=" + phone
                + "&password=" + com.alnedex.core.utils.MD5Util.getMD5("secret12")).contains("\"userId\":\"" + id + "\""));
        assertTrue(login.isFinishing());
    }

    /** The screen next() built last, as it comes back after a rotation (from its saved state). */
    private static Activity rotateLast() {
        // recreate() destroys the activity and builds a new instance from its saved state, and
        // idle() runs what the new one posts. The old instance is of no further use, so callers
        // must use the activity returned here.
        lastScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return lastScreen.get();
    }

    @Test
    public void findBackGoesOnAfterEachStepIsRotated() {
        Activity login = Robolectric.buildActivity(com.module.news.setting.ThirdLoginActivity.class,
                new Intent(app, com.module.news.setting.ThirdLoginActivity.class)).setup().get();
        login.findViewById(R.id.third_login_find_back).performClick();
        // The return value is unused; rotateLast takes the screen from lastScreen instead.
        next(login);
        Activity findBack = rotateLast();
        // The rotated instance must still accept input and carry on to the code page.
        input(findBack.findViewById(R.id.account_binding_all_fce)).setText("turned@example.com");
        findBack.findViewById(R.id.circle_register_next).performClick();
        runUntil(() -> shadowOf(findBack).peekNextStartedActivity() != null);
        next(findBack);
        // The code page is rotated as well, before its code is entered.
        Activity codePage = rotateLast();
        input(codePage.findViewById(R.id.account_fullcream)).setText(AccountStore.lastCode("turned@example.com"));
        codePage.findViewById(R.id.circle_register_next).performClick();
        runUntil(() -> shadowOf(codePage).peekNextStartedActivity() != null);
        // The assertion repeats the wait's condition so a timeout fails with a message.
        assertNotNull("the code page went nowhere", shadowOf(codePage).peekNextStartedActivity());
    }

    @Test
    public void findBackResetsThePassword() {
        // the login screen as the Me tab opens it, then its "forgot password" link
        Activity login = Robolectric.buildActivity(com.module.news.setting.ThirdLoginActivity.class,
                new Intent(app, com.module.news.setting.ThirdLoginActivity.class)).setup().get();
        login.findViewById(R.id.third_login_find_back).performClick();
        Activity findBack = next(login);
        findBack.findViewById(R.id.account_binding_change_way).performClick(); // email -> phone
        String phone = typePhone(findBack.findViewById(R.id.account_binding_all_fce), "5550188");
        // The phone is registered directly on the server, first sending a code and then
        // registering with it and a hashed password, so there is an old password to replace.
        usercenter("sendCode", "uid=probe&opentype=5&openid=" + phone);
        usercenter("registerAccount", "uid=probe&opentype=5&openid=" + phone + "&code=" + AccountStore.lastCode(phone)
                + "&password=" + com.alnedex.core.utils.MD5Util.getMD5("oldpass1"));
        // Confirms the old password works before the reset, so the final checks show it changed.
        assertTrue(signsIn(phone, "oldpass1"));
        findBack.findViewById(R.id.circle_register_next).performClick();
        runUntil(() -> shadowOf(findBack).peekNextStartedActivity() != null);
        // Goes through the code and the new password on the real screens; afterwards only the new
        // password may sign in.
        codeThenPassword(next(findBack), phone, "newpass1");
        assertTrue(signsIn(phone, "newpass1"));
        assertTrue(!signsIn(phone, "oldpass1"));
    }
}
