package com.misadex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alnedex.core.utils.MD5Util;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.google.gson.JsonObject;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.api.ad.AdListener;
import com.misadex.api.rtb.kika.KikaAds;
import com.misadex.setting.AdSetting;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.NewsAdContainer;
import com.module.main.MainHomeActivity;
import com.module.news.R;
import com.module.news.service.InitiateTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import newsserver.AdStandIn;

/**
 * The RTB networks (Kika, Mobikok) against the ad stand-in that the setting xiaozhi.ad_host points
 * them at; the server's ad config is its "adConfigRtb" (a Mobikok provider for the feed's top ad).
 */
@RunWith(RobolectricTestRunner.class)
public class RtbAdsTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
        // Set once for the class, after the server starts, so every config fetch in these tests
        // returns the RTB ad config.
        System.setProperty("newsserver.adconfig", "adConfigRtb");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
        AlnedexAdCache.getInstance().clear();
    }

    /**
     * Polls the condition until it holds and fails with "timed out" after 30 seconds of wall-clock
     * time. Each round advances the paused main looper by 50 ms so that posted and delayed UI work
     * runs. It then sleeps 20 ms of real time so background threads can deliver replies; a reply
     * that takes about 200 ms is seen after roughly three or four rounds.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void mobikokProviderOfTheServerConfigGetsItsAdAndTrackersFromTheAdStandIn() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        // Runs 3.5 seconds of the loading screen's posted work so that it starts the home
        // activity, whose intent is then taken from the shadow application.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> AdSetting.getInstance().getConfigInfo() != null && "3".equals(AdSetting.getInstance().getConfigInfo().ver));

        // the top channel, shown again once expired, starts afresh: it asks for its top ad ("5")
        // and shows it in the feed's top slot (NewsAdContainer), which registers it: impression
        ExpireManager.getInstance().setExpired("0x010100");
        ViewPager pager = activity.findViewById(R.id.main_channel_viewpager);
        int top = pager.getCurrentItem();
        // Switching to the neighbouring page and back, with 300 ms of looper time in between,
        // brings the expired channel into view again.
        pager.setCurrentItem(top + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pager.setCurrentItem(top);
        View root = activity.getWindow().getDecorView();
        final TextView[] cta = new TextView[1];
        await(() -> {
            // Nothing lays the views out in this test. Measuring and laying out the decor view at
            // 720x1280 on every poll lets the feed bind the ad slot once the ad arrives.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            NewsAdContainer slot = find(root, NewsAdContainer.class);
            cta[0] = slot == null ? null : slot.findViewById(R.id.ad_cta_tv);
            // The wait needs exactly one impression, so a doubled impression keeps it polling
            // until it times out.
            return cta[0] != null && AdStandIn.tracked("impression") == 1;
        });
        assertEquals(2, AdStandIn.lastRequest("bidder4adx.com").get("adformat").getAsInt());
        assertEquals("Shop now", cta[0].getText().toString());

        ((View) cta[0].getParent()).performClick();
        await(() -> AdStandIn.tracked("click") == 1);
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertNotNull(landing);
        assertTrue(landing.getDataString().contains("rtb/track/landing"));
    }

    /**
     * Depth-first search for the first view of the given type that already has children. An empty
     * container of that type is skipped, so an ad slot that is not filled yet counts as not found.
     * The type must be a ViewGroup subclass, or the cast fails.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && ((ViewGroup) root).getChildCount() > 0) {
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

    @Test
    public void kikaBannerRequestIsSignedOverItsSortedEncodedParams() {
        // A one-element array lets the anonymous listener hand the loaded banner back to the
        // polling lambda.
        final BannerView[] banner = new BannerView[1];
        KikaAds.loadBannerAd(app, "unit-7", new AdListener<BannerView>() {
            @Override
            public void onAdLoaded(BannerView ad) {
                banner[0] = ad;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onError(String errorCode) {
            }
        });
        await(() -> banner[0] != null);

        // sign = md5(key1 value1 key2 value2 ... signKey), keys in order, "sign" itself left out,
        // values as sent (URL-encoded), empty values left out of both
        JsonObject body = AdStandIn.lastRequest("api.olaexbiz.com");
        assertEquals("unit-7", body.get("auid").getAsString());
        StringBuilder signed = new StringBuilder();
        // TreeMap orders the keys by natural String order, which is the order the signature uses.
        // For example, "auid" and "unit-7" come before "ua" and its value, and "sign" is skipped.
        for (Map.Entry<String, com.google.gson.JsonElement> entry : new TreeMap<>(body.asMap()).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                signed.append(entry.getKey()).append(entry.getValue().getAsString());
            }
        }
        // The sign key is read from the app's string resources and appended after all key-value
        // pairs.
        signed.append(app.getString(com.module.base.R.string.kika_sign_key));
        assertEquals(MD5Util.getMD5(signed.toString()), body.get("sign").getAsString());
        // A "%2F" in ua shows that the value was sent URL-encoded, so the recomputed signature
        // covers the encoded form.
        assertTrue(body.get("ua").getAsString().contains("%2F"));
    }
}
