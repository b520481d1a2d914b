/*
 * Checks how buildNewsDetailIntent chooses between the native and IFrame YouTube players for a
 * link_type 64 item. One test changes the conditions step by step: no config, then config [1],
 * then a YouTube app package installed, then configs [0, 1] and []. State builds up within the
 * test: both the applied config and the installed package stay in place for the later assertions,
 * so the order of the steps matters.
 */
package com.module.news.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.config.ConfigMgr;
import com.module.news.detail.ui.NewsDetailVideoPlayerIFrameYoutubeActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerNativeYoutubeActivity;

import org.json.JSONObject;
import org.junit.Before;
import com.alnedex.testing.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player type choice for a YouTube item (link_type 64): the native player only when the
 * server's videoConfig names it first (playerTypes[0] == 1) and the YouTube app is installed,
 * else the IFrame page.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerChoiceTest {

    @BeforeClass
    public static void startServer() {
        // Started once per class, before any test builds an activity.
        TestServer.start();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        // Resets config before each test, so the first assertion sees no videoConfig.
        ConfigMgr.reset();
    }

    private String screenFor(Activity activity, FlowNewsinfo item) {
        // Reads the component class name of the returned intent; every case here is expected to
        // name one of the two player activities.
        return NewsDetailController.buildNewsDetailIntent(activity, item, null, 0).getComponent().getClassName();
    }

    private void videoConfig(String playerTypes) throws Exception {
        // Applies an incremental config with ver "2" and a single videoConfig entry whose
        // playerTypes is the given array text, for example "[0, 1]".
        ConfigMgr.getInstance(app).applyIncrConfig(app, new JSONObject("{\"ver\":\"2\",\"data\":[{\"configName\":\"videoConfig\","
                + "\"configData\":{\"playerTypes\":" + playerTypes + "}}]}"));
    }

    @Test
    public void nativePlayerOnlyWhenConfiguredFirstAndYouTubeInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = "2102";
        item.link_type = 64;
        String iframe = NewsDetailVideoPlayerIFrameYoutubeActivity.class.getName();
        String nativePlayer = NewsDetailVideoPlayerNativeYoutubeActivity.class.getName();

        assertEquals("no video config", iframe, screenFor(activity, item));
        videoConfig("[1]");
        assertEquals("YouTube app missing", iframe, screenFor(activity, item));

        // Registers an enabled package under the YouTube app's package name with the shadow
        // package manager; with [1] already applied, the native player is now expected.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        youtube.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(youtube);
        assertEquals(nativePlayer, screenFor(activity, item));

        // With the app still installed, a first entry other than 1, and then an empty list, are
        // both expected to fall back to the IFrame player.
        videoConfig("[0, 1]");
        assertEquals("native not first", iframe, screenFor(activity, item));
        videoConfig("[]");
        assertEquals("empty list", iframe, screenFor(activity, item));
    }
}
