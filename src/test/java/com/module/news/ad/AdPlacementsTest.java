/*
 * Checks the ad surfaces reached from start-up: the splash ad and its countdown, the banner and
 * native slots in the feed, an interstitial on channel switches, the rewarded no-ads offer that
 * blocks ads, and the exit dialog with its ad. startServer chooses the server's ad config through
 * a system property before starting the server. setUp and tearDown clear the ad config, the ad
 * cache and the blocked flag, all held by singletons, so one test's state does not carry into the
 * next. Each test starts with startHome, which goes from the splash to the home screen and waits
 * until the config has providers under "20". The local await advances the main looper while
 * letting real threads run.
 */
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
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import com.alnedex.core.event.EventEye;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.huawei.hms.ads.nativead.NativeView;
import com.huawei.hms.ads.reward.RewardAd;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.api.BannerView;
import com.misadex.setting.AdSetting;
import com.module.base.common.NoDoubleClickListener;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.ExitDialog;
import com.module.main.MainHomeActivity;
import com.module.news.R;
import com.module.news.service.InitiateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ad placements reached from the program's start, with the server's ad config that names
 * Huawei, Kika and Xiaomi providers ("adConfigLive") and the ad network stand-ins filling every
 * request.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // Set before TestServer.start is called, and before any test runs.
        System.setProperty("newsserver.adconfig", "adConfigLive");
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
        // Drops any config an earlier test left, so startHome's wait can only succeed once this
        // run's start-up sync has put a config in place.
        AdSetting.getInstance().setConfigInfo(null);
        // Emptied so the interstitial test's hasCachedAd checks start from no cached ad.
        AlnedexAdCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        // The no-ads test leaves ads blocked; without this reset, later tests would see no ads.
        AdSetting.getInstance().setAdBlocked(false);
        AdSetting.getInstance().setConfigInfo(null);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls condition for up to 30 s of wall-clock time. Each miss advances the fake main clock by
     * 50 ms and sleeps 20 ms of real time, so work on other threads can progress. A timeout fails
     * with "timed out", and an interrupt is rethrown unchecked.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /**
     * Depth-first, pre-order search: returns root itself if it matches, otherwise the first match
     * found in child order, otherwise null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activities started since the last call. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Drains Robolectric's queue of started intents; each call consumes what it reads, so the
        // next call sees only newer starts. Intents without a component are recorded by their
        // action.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Starts the splash from the launcher intent and gives it 3500 ms of fake time; the first
     * recorded start must be the home activity, and its intent is returned for building.
     */
    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash went nowhere", home);
        assertEquals(MainHomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** The main screen, once its start-up sync has put the server's ad config in place. */
    private MainHomeActivity startHome() {
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, launch()).setup().get();
        idle(500);
        await(() -> AdSetting.getInstance().hasProviders("20"));
        return activity;
    }

    @Test
    public void splashShowsItsAdAndCountdownThenGoesHome() {
        startHome();
        // Empties the started-activity queue so the checks below see only what this second splash
        // starts.
        started();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // Timeline on the fake clock: at 1100 ms the ad is shown and the countdown shows 3; at
        // 3100 ms it shows 1 and home has not started; by 5600 ms home has started.
        idle(1100);
        NativeView ad = find(splash.findViewById(R.id.layout_ad), NativeView.class);
        assertNotNull("no splash ad", ad);
        TextView skip = splash.findViewById(R.id.tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().contains("3"));
        idle(2000);
        assertTrue(skip.getText().toString().contains("1"));
        assertFalse(started().contains(MainHomeActivity.class.getName()));
        idle(2500);
        assertTrue(started().contains(MainHomeActivity.class.getName()));
    }

    @Test
    public void feedShowsNativeAndBannerAdsInTheirSlots() {
        MainHomeActivity activity = startHome();
        // the top channel (shown first), shown again once expired, starts afresh with the config in
        // place: a banner in its top slot ("5"), native ads in its list slots ("1")
        ExpireManager.getInstance().setExpired("0x010100");
        ViewPager pager = activity.findViewById(R.id.main_channel_viewpager);
        int top = pager.getCurrentItem();
        pager.setCurrentItem(top + 1);
        idle(300);
        pager.setCurrentItem(top);
        View root = activity.getWindow().getDecorView();
        await(() -> {
            // The decor view is measured and laid out at a fixed 720x1280 on every poll, so the
            // RecyclerView creates its rows before the tree is searched.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            return find(root, BannerView.class) != null && find(root, NativeView.class) != null;
        });
        // the slots follow the config's offset and frequency: the top ad at its offset (1), the
        // list ads from their offset (1) past the top gap (1) and the top ad, then every 2 items
        View slot = find(root, BannerView.class);
        // Climbs from the banner through its parents to the RecyclerView that holds it.
        while (!(slot instanceof RecyclerView)) {
            slot = (View) slot.getParent();
        }
        RecyclerView list = (RecyclerView) slot;
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.channel_list_item_adX_container) != null) {
                // Only rows holding the ad container are counted, and 1 is subtracted from each
                // adapter position: ad rows at adapter positions 2 and 4 give the expected slots 1
                // and 3.
                slots.add(list.getChildAdapterPosition(list.getChildAt(i)) - 1);
            }
        }
        assertEquals(Arrays.asList(1, 3), slots);
    }

    @Test
    public void switchingChannelsShowsAnInterstitial() {
        MainHomeActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.main_channel_viewpager);
        // the first switch loads the interstitial, the next one shows it
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle(300);
        // The cache under "27" must be filled after the first switch and empty again once the
        // second switch has shown the dialog.
        assertTrue(AlnedexAdCache.getInstance().hasCachedAd("27"));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle(300);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertFalse(AlnedexAdCache.getInstance().hasCachedAd("27"));
    }

    /** Taps the "no ads" entry and confirms its offer; the rewarded video then showing. */
    private static Dialog offerNoAds(View noAd) {
        // Iterates over a copy of the shown-dialog list, since the confirm tap can show another
        // dialog; only dialogs still showing that have the confirm button are tapped, and the
        // latest dialog after 300 ms is returned as the video.
        noAd.performClick();
        idle(100);
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_no_ad_confirm) != null) {
                dialog.findViewById(R.id.dialog_no_ad_confirm).performClick();
            }
        }
        idle(300);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        return video;
    }

    @Test
    public void noAdsOfferPlaysARewardedAdThenBlocksAdsForTheConfiguredHours() throws InterruptedException {
        MainHomeActivity activity = startHome();
        // Fires the config-update event and idles before the no-ads entry's visibility is checked.
        EventEye.notifyObservers("ACTION_ON_AD_CONFIG_UPDATE", null, null);
        idle(100);
        View noAd = activity.findViewById(R.id.main_no_ad);
        assertEquals(View.VISIBLE, noAd.getVisibility());
        // closed before its end: no reward, and the next offer plays a new video
        Dialog early = offerNoAds(noAd);
        early.dismiss();
        idle(100);
        assertFalse(AdSetting.getInstance().isAdBlocked());
        Thread.sleep(NoDoubleClickListener.MIN_CLICK_DELAY_TIME);   // the entry drops taps closer than that
        Dialog video = offerNoAds(noAd);
        assertTrue(video != early);
        // Idles for the full video length before dismissing it, unlike the early close above, so
        // this time the reward applies.
        idle(RewardAd.VIDEO_MS);
        video.dismiss();
        idle(100);
        assertTrue(AdSetting.getInstance().isAdBlocked());
        // After the reward: a long toast is shown, "1" reports no ads, and the block interval
        // reads 3 hours.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertFalse(AdSetting.getInstance().hasAds("1"));
        assertEquals(3, AdSetting.getInstance().getBlockIntervalHours());
    }

    @Test
    public void backShowsTheExitDialogWithAnAd() {
        MainHomeActivity activity = startHome();
        // Calls onKeyDown directly with a back key-down event instead of dispatching it through
        // the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.findViewById(R.id.dialog_exit_ad_container), NativeView.class));
    }
}
