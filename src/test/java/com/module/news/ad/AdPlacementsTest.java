package com.module.news.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.uid.UidManger;
import com.module.base.channel.interest.UserInterest;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.service.InitiateTask;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdConfigInfo;
import com.misadex.setting.AdSetting;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.ExitDialog;
import com.module.main.MainHomeActivity;
import com.module.news.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The ad placements reached from the program's start with no ad network built in: every request
 * ends in no fill and the screens go on without an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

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
        AdSetting.getInstance().setConfigInfo(null);
        AlnedexAdCache.getInstance().clear();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        AdSetting.getInstance().setAdBlocked(false);
        AdSetting.getInstance().setConfigInfo(null);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A config (as the server sends it) with one Google provider at the given position. */
    private static void useConfig(String position, String extra) throws Exception {
        AdSetting.getInstance().setConfigInfo(AdConfigInfo.Parser.parse(new JSONObject("{\"code\":\"200\",\"ver\":\"2\","
                + "\"adPositionList\":[{\"position\":\"" + position + "\",\"freq\":2,\"offset\":1,\"adBufferSize\":\"1\","
                + "\"extra\":" + extra + ",\"adProviderList\":["
                + "{\"adProviderName\":\"Google\",\"adUnitId\":\"u1\",\"adType\":\"1\",\"display\":\"1\"}]}]}")));
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash went nowhere", home);
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** The main screen, once its start-up sync has put the server's ad config (version "1") in place. */
    private MainHomeActivity startHome() {
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, launch()).setup().get();
        idle(500);
        await(() -> AdSetting.getInstance().getConfigInfo() != null
                && "1".equals(AdSetting.getInstance().getConfigInfo().ver));
        return activity;
    }

    @Test
    public void startFetchesTheAdConfigIntoAdSetting() {
        app.getSharedPreferences("sdk_ad_cfg", 0).edit().clear().commit();
        startHome();
        assertTrue(((String) SPUtils.get(app, "sdk_ad_cfg", "cfg", "")).contains("adPositionList"));
    }

    @Test
    public void splashWithASplashPlacementButNoFillGoesHome() throws Exception {
        useConfig("20", "{\"secondaryValue\":3}");
        launch();
        assertFalse(AlnedexAdCache.getInstance().hasCachedAd("20"));
        // the splash's demand, reported at its start, is closed as a fill timeout when it goes
        assertTrue(logged("ad_demand_fill_timeout adPlaceholder 20"));
    }

    @Test
    public void feedGetsAnAdSlotThatEndsInNoFill() throws Exception {
        useConfig("1", "{}");
        await(() -> !TextUtils.isEmpty(UidManger.getInstance(app).getUid()));
        ExpireManager.getInstance().setExpired("0x010130");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container, new ViewGroup.LayoutParams(720, 1280));
        ChannelFragment fragment = ChannelFragment.newInstance(new UserInterest(1, "Technology", "0x010130", 0));
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        IRecyclerView list = fragment.getRecyclerView();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        await(() -> logged("onBindAdStyleX -----------adHolder 1"));
        assertTrue(logged("ad_demand_nofill adPlaceholder 1"));
    }

    @Test
    public void switchingChannelsAsksForTheInterstitial() throws Exception {
        MainHomeActivity activity = startHome();
        useConfig("27", "{}");
        ViewPager pager = activity.findViewById(R.id.main_channel_viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle(300);
        assertTrue(logged("ad_request adPlaceholder 27"));
        assertFalse(AlnedexAdCache.getInstance().hasCachedAd("27"));
    }

    @Test
    public void noAdsOfferWithNoFillLeavesAdsOnAndABlockLastsTheConfiguredHours() throws Exception {
        MainHomeActivity activity = startHome();
        useConfig("26", "{\"blockHours\":3}");
        EventEye.notifyObservers("ACTION_ON_AD_CONFIG_UPDATE", null, null);
        idle(100);
        View noAd = activity.findViewById(R.id.main_no_ad);
        assertEquals(View.VISIBLE, noAd.getVisibility());
        noAd.performClick();
        idle(100);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.dialog_no_ad_confirm).performClick();
        idle(100);
        assertTrue(logged("ad_demand_nofill adPlaceholder 26"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != offer && loading.isShowing());
        // nothing comes back: the wait ends after 10 s, ads stay on
        idle(11000);
        assertFalse(loading.isShowing());
        assertFalse(AdSetting.getInstance().isAdBlocked());

        // the reward's effect: blocked for blockHours, "26" and every other placement off
        assertEquals(3, AdSetting.getInstance().getBlockIntervalHours());
        AdSetting.getInstance().setAdBlocked(true);
        assertFalse(AdSetting.getInstance().hasAds("26"));
        assertTrue(AdSetting.getInstance().hasProviders("26"));
    }

    @Test
    public void backShowsTheExitDialogAndAsksForItsAd() throws Exception {
        MainHomeActivity activity = startHome();
        useConfig("8", "{}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        assertTrue(logged("ad_demand_nofill adPlaceholder 8"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_exit_not_leave_rl).getVisibility());
    }
}
