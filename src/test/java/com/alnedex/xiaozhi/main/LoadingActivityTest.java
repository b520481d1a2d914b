/*
 * Tests the launch screen under Robolectric with the real MainApplication and the local test
 * server. It covers where LoadingActivity goes next (home, or the language guide when no language
 * is saved), how long the splash waits, and which configured splash image it shows. It also covers
 * what DeepLinkInfo it passes to the home page from a deep link, a shared URL or a saved web
 * referer, and how launches are counted. setUp resets ConfigMgr and InitiateTask so each test
 * starts fresh; launch() builds the activity and advances the main looper, after which the next
 * started activity is read from the application shadow.
 */
package com.alnedex.xiaozhi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alnedex.core.config.AppConfig;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.Replies;
import com.alnedex.testing.TestServer;
import com.alnedex.datasdk.module.uid.UidManager;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSplash;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.main.MainGuideActivity;
import com.module.main.MainApplication;
import com.module.main.MainHomeActivity;
import com.module.news.service.InitiateTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigMgr.reset();
        InitiateTask.reset();
    }

    /**
     * Robolectric's clock moves only with idleFor, so millis decides how much of the splash delay
     * has passed when the test looks.
     */
    private ActivityController<LoadingActivity> launch(Intent intent, long millis) {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return controller;
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Asserts the next started activity is the home page and returns its deep-link extra, null
     * when the launch carried no link. getNextStartedActivity also takes the intent off the queue,
     * so each launch is read once.
     */
    private DeepLinkInfo homeLink() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("extra_external_link_info");
    }

    @Test
    public void startInitialisesTheAppAndGoesHomeWithTheDeepLink() {
        assertTrue(app instanceof MainApplication);
        // The host comes from the system property set by TestServer, else from the smart_host
        // resource.
        assertEquals(System.getProperty("xiaozhi.smart_host", app.getString(R.string.smart_host)), AppConfig.SMART_HOST);
        assertEquals(app.getPackageName(), AppConfig.CONTEXT_PK_NAME);
        // A saved language skips the guide, so the launch goes home.
        SharedPreferenceStorage.putString(app, "language", "en");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xiaozhi://open?page=detail&contentid=1f&linktype=5&content_type=3"));
        // At 900 ms nothing has started; 200 ms more goes home, so the splash delay lies between
        // 900 and 1100 ms.
        ActivityController<LoadingActivity> controller = launch(intent, 900);
        assertNull("home before the splash time", shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        DeepLinkInfo link = homeLink();
        // Type 1 marks a link taken from URI parameters; the referer case below expects type 2.
        assertEquals(1, link.type);
        assertEquals("detail", link.page);
        assertEquals("1f", link.contentId);
        assertEquals(5, link.linkType);
        assertEquals(3, link.contentType);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void firstStartWithoutLanguageOpensTheGuide() {
        // No language is saved in this test, so after 1100 ms the guide starts instead of the home
        // page.
        launch(launcherIntent(), 1100);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashImageIsShownOnlyInsideItsTimeWindow() throws Exception {
        SharedPreferenceStorage.putString(app, "language", "en");
        // Splash times are in seconds. The first image ended 100 s ago, while the second runs from
        // 100 s ago to 100 s ahead, so only the second is current.
        long now = System.currentTimeMillis() / 1000;
        String cfgs = "{\"ver\":\"1\",\"data\":[{\"configName\":\"splash\",\"configData\":{\"images\":["
                + "{\"imageUrl\":\"http://img/old.png\",\"startTime\":" + (now - 200) + ",\"endTime\":" + (now - 100) + "},"
                + "{\"imageUrl\":\"http://img/now.png\",\"startTime\":" + (now - 100) + ",\"endTime\":" + (now + 100) + "}]}}]}";
        // Stored under the language-prefixed key "en_cfgs", matching the saved language "en".
        SharedPreferenceStorage.saveString(app, "en_cfgs", cfgs);
        // Widths of 10 and 20 tell which of the two files the splash picked.
        writeImage(ConfigSplash.getImageFilePath(app, "http://img/old.png"), 10);
        writeImage(ConfigSplash.getImageFilePath(app, "http://img/now.png"), 20);

        // 2900 ms is still inside the 3 s an image keeps the splash; the 200 ms added below ends
        // it.
        ActivityController<LoadingActivity> controller = launch(launcherIntent(), 2900);
        ImageView image = controller.get().findViewById(R.id.splash_img);
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNull("an image keeps the splash for 3 s", shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The plain launcher intent carries no link, so the extra is null.
        assertNull(homeLink());
    }

    /**
     * Writes a square PNG with the given side length to path, creating its folders first.
     */
    private static void writeImage(String path, int size) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void deepLinkFromUriParamsAndFromH5Referer() {
        SharedPreferenceStorage.putString(app, "language", "en");
        // The ltk keeps what follows '#', which Uri.getQueryParameter would drop.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/n?id=77&link_type=a&content_type=1&uid=u1&ltk=k1#x"));
        launch(intent, 1100);
        DeepLinkInfo link = homeLink();
        assertEquals(1, link.type);
        assertEquals("77", link.contentId);
        // The link_type "a" arrives as 10, so the value is read as hexadecimal.
        assertEquals(10, link.linkType);
        assertEquals("u1", link.uid);
        assertEquals("k1#x", link.ltk);
        // A link built from URI parameters is not marked external, unlike the referer case below.
        assertFalse(link.fromExternal);

        // A post shared on the web and tapped shortly before: the referer applies to one launch.
        SharedPreferenceStorage.putString(app, "referer_postId", "p9");
        SharedPreferenceStorage.putString(app, "referer_ltk", "t2");
        launch(launcherIntent(), 1100);
        link = homeLink();
        assertEquals("h5share", link.page);
        assertEquals(2, link.type);
        assertEquals("p9", link.postId);
        assertEquals(2, link.linkType);
        assertTrue(link.fromExternal);
        // The referer post id is cleared once used, so the third launch below gets no link.
        assertTrue(TextUtils.isEmpty(SharedPreferenceStorage.getString(app, "referer_postId")));

        launch(launcherIntent(), 1100);
        assertNull(homeLink());
    }

    @Test
    public void onlyTheFirstLaunchOfANewUserWithoutUidCountsAsFirst() throws Exception {
        SharedPreferenceStorage.putString(app, "language", "en");
        BaseMainApplication application = BaseMainApplication.getInstance();
        UidManager uidManager = UidManager.getInstance(app);
        // Waits for the uid the app start requested, so no request is running when the fields are
        // overwritten.
        Replies.await(() -> !TextUtils.isEmpty(uidManager.getUid()));
        // No uid yet, and none requested while the splash runs.
        Field uid = UidManager.class.getDeclaredField("uid");
        Field requesting = UidManager.class.getDeclaredField("requesting");
        uid.setAccessible(true);
        requesting.setAccessible(true);
        Object saved = uid.get(null);
        uid.set(null, null);
        requesting.set(uidManager, true);
        try {
            assertTrue(application.isNewUser());
            launch(launcherIntent(), 300);
            // launchCount goes from 0 to 1 here and to 2 on the second launch; isFirstLaunch holds
            // only for the first.
            assertEquals(1, SharedPreferenceStorage.getInt(app, "launchCount"));
            assertTrue(application.isFirstLaunch);

            launch(launcherIntent(), 300);
            assertEquals(2, SharedPreferenceStorage.getInt(app, "launchCount"));
            assertFalse(application.isFirstLaunch);
        } finally {
            // Restored so later tests see the real uid and the manager can request again.
            uid.set(null, saved);
            requesting.set(uidManager, false);
        }
    }
}
