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
import com.alnedex.datasdk.module.uid.UidManger;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.testing.TestServer;
import com.module.base.application.AccountManager;
import com.module.base.config.ConfigMgr;
import com.module.circle.R;
import com.module.circle.account.bind.AccountProcessBindActivity;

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
 * Circle accounts against the news server stand-in: a user's page with their posts, binding an
 * email with the code the stand-in "sent", and a wrong code refused with the server's message.
 * Seeded: user 40002 Lina owns Street Food (7005) and its posts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;
    private org.robolectric.android.controller.ActivityController<AccountSecurityActivity> securityScreen;

    /** The user leaves the security screen (its bind cache is dropped then). */
    @org.junit.After
    public void leaveSecurity() {
        if (securityScreen != null) {
            securityScreen.pause().stop().destroy();
        }
    }

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        await(() -> !TextUtils.isEmpty(UidManger.getInstance(app).getUid()));
    }

    private static void signIn(String openId) {
        final boolean[] done = {false};
        AccountManager.getInstance().thirdLogin(1, openId, "Tester " + openId, "", null, new IRequestCallback() {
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

    private static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            await(done);
        }
    }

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

    /** The activity the app started last from "from", built and shown. */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void userPageShowsTheUsersPosts() {
        signIn("account-page");
        AccountController.start(app, "40002", "Lina", "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        runUntil(() -> texts(root).contains("Street Food post"));
        assertTrue(texts(root), texts(root).contains("Street Food post"));
    }

    /** From the binding list: email row, address, code page. */
    private Activity codePageFor(String email) {
        // "/circle/account/account_security", then its "bound accounts" row
        securityScreen = Robolectric.buildActivity(AccountSecurityActivity.class,
                new Intent(app, AccountSecurityActivity.class)).setup();
        AccountSecurityActivity security = securityScreen.get();
        security.findViewById(R.id.account_binding_layout).performClick();
        Activity bind = next(security);
        runUntil(() -> texts(bind.getWindow().getDecorView()).contains("Tester"));
        bind.findViewById(R.id.account_binding_email).performClick();
        Activity emailPage = next(bind);
        input(emailPage.findViewById(R.id.circle_register_full_cream)).setText(email);
        emailPage.findViewById(R.id.circle_register_next).performClick();
        runUntil(() -> shadowOf(emailPage).peekNextStartedActivity() != null);
        return next(emailPage);
    }

    @Test
    public void emailIsBoundWithTheSentCode() {
        signIn("account-bind");
        Activity codePage = codePageFor("me@example.com");
        input(codePage.findViewById(R.id.account_fullcream)).setText(AccountStore.lastCode("me@example.com"));
        codePage.findViewById(R.id.circle_register_next).performClick();
        runUntil(() -> shadowOf(codePage).peekNextStartedActivity() != null);
        Activity passwordPage = next(codePage);
        input(passwordPage.findViewById(R.id.account_password_new)).setText("secret12");
        input(passwordPage.findViewById(R.id.account_password_confirm)).setText("secret12");
        passwordPage.findViewById(R.id.account_password_submit).performClick();
        String uid = com.alnedex.datasdk.model.entity.common.CommonParams.getInstance().getUid();
        runUntil(() -> usercenter("getBindingAccountList", "uid=" + uid).contains("me@example.com"));
        String bindings = usercenter("getBindingAccountList", "uid=" + uid);
        assertTrue(bindings, bindings.contains("me@example.com"));
    }
}
