/*
 * Tests the ad cache and its settings under Robolectric with a plain Application. setUp installs a
 * configuration with two providers for position 1 and a blockHours of 3 for position 26, after
 * saving the previous configuration and clearing the cache. tearDown undoes every change: the
 * no-fill property, the ad block, ConfigMgr, the de-duplication store, the cache and the
 * configuration. Provider answers arrive on the main looper, so each test idles it before checking
 * the cache and AdStatistics' pending demands.
 */
package com.misadex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.alnedex.core.utils.MD5Util;
import com.huawei.hms.ads.AdService;

import com.misadex.AdModel;
import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdConfigInfo;
import com.misadex.setting.AdSetting;
import com.module.base.config.ConfigMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ad engine: provider order and no fill (the network stand-ins asked for no fill through
 * "xiaozhi.ads.nofill"), and the list slots' hand-out and recycling of cached ads.
 */
@RunWith(RobolectricTestRunner.class)
// AdSetting (com.misadex.setting) reads the time from Robolectric's clock, for the block window
@Config(application = Application.class, instrumentedPackages = "com.misadex.setting")
public class AlnedexAdCacheTest {

    private Application app;
    private AdConfigInfo savedConfig;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AdSetting is handed the test application through its static weak reference before its
        // configuration is read.
        AdSetting.contextRef = new WeakReference<>(app);
        // Kept so tearDown can put back whatever configuration was installed before.
        savedConfig = AdSetting.getInstance().getConfigInfo();
        // Position 1 lists two providers in order, with freq 3, offset 2 and a buffer size of 2.
        // Position 26 carries only blockHours, which the block test relies on.
        AdSetting.getInstance().setConfigInfo(AdConfigInfo.Parser.parse(new JSONObject("{\"code\":\"200\",\"ver\":\"1\","
                + "\"adPositionList\":[{\"position\":\"1\",\"freq\":3,\"offset\":2,\"adBufferSize\":\"2\",\"adProviderList\":["
                + "{\"adProviderName\":\"Huawei\",\"adUnitId\":\"u1\",\"adType\":\"1\",\"display\":\"1\"},"
                + "{\"adProviderName\":\"Xiaomi\",\"adUnitId\":\"u2\",\"adType\":\"1\",\"display\":\"1\"}]},"
                + "{\"position\":\"26\",\"extra\":{\"blockHours\":3}}]}")));
        AlnedexAdCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("xiaozhi.ads.nofill");
        AdSetting.getInstance().setAdBlocked(false);
        ConfigMgr.reset();
        // refresh then clear drops the de-duplication state that the last test switched on and
        // recorded into.
        DuplicateRemoval.getInstance(app).refresh();
        DuplicateRemoval.getInstance(app).clear();
        AlnedexAdCache.getInstance().clear();
        AdSetting.getInstance().setConfigInfo(savedConfig);
    }

    @Test
    public void preloadTriesEveryProviderAndEndsAsNoFill() {
        // Both providers answer with no fill, so the preload runs out of providers.
        System.setProperty("xiaozhi.ads.nofill", "huawei,xiaomi");
        assertEquals(2, AdSetting.getInstance().getProviderCount("1"));
        String requestId = AdStatistics.buildRequestId("1", "0x010100", -1);
        AdStatistics.reportOriginalDemandWithRequest("1", "0x010100", requestId);
        // Reporting the original demand registers requestId as pending until a fill or a no-fill
        // settles it.
        assertTrue(AdStatistics.containsPending("1", requestId));

        AlnedexAdCache.getInstance().preloadAd(app, "MAINHOME_LIST", "1", "0x010100", requestId);
        // Still pending right after preloadAd, because provider answers are handled only when the
        // main looper runs.
        assertTrue(AdStatistics.containsPending("1", requestId));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // the demand was settled by the no-fill report after the last provider
        assertFalse(AdStatistics.containsPending("1", requestId));
        assertFalse(AlnedexAdCache.getInstance().hasCachedAd("1"));
    }

    @Test
    public void loadAdMovesToTheNextProviderOnNoFill() {
        // Only the first provider fails, so the load falls through to the second.
        System.setProperty("xiaozhi.ads.nofill", "huawei");
        final String[] result = new String[1];
        AlnedexAdCache.getInstance().loadAd(app, "MAINHOME_6", "1", new AlnedexAdCallback() {
            @Override
            public void onSuccess(ArrayList<AdModel> adModels, String adPlaceHolder) {
                result[0] = adModels.get(0).adSource + "@" + adPlaceHolder;
            }

            @Override
            public void onFailure(String errMsg, String adPlaceHolder) {
                result[0] = errMsg + "@" + adPlaceHolder;
            }

            @Override
            public void onClick(AdModel adModel) {
            }

            @Override
            public void onShow(AdModel adModel) {
            }

            @Override
            public void onLoaderReady(IAdLoader adLoader) {
            }
        });
        // No callback has run before the looper is idled.
        assertNull(result[0]);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The result joins the first model's ad source with the placeholder, here the position
        // "1".
        assertEquals("Xiaomi@1", result[0]);
    }

    @Test
    public void listSlotsGetDistinctAdsAndRecycledAdsComeBack() {
        AdModel a = new AdModel(0);
        AdModel b = new AdModel(0);
        AlnedexAdCache cache = AlnedexAdCache.getInstance();
        // Two ads are cached for position 1 and handed out in that order.
        cache.cacheAds("1", Arrays.asList(a, b));

        // An empty slot id asks for a fresh ad. Each such request takes the next ad not yet given
        // out, and null follows once both are out.
        assertSame(a, cache.getAd("", "1", "0x010100", false));
        assertSame(b, cache.getAd("", "1", "0x010100", false));
        assertNull(cache.getAd("", "1", "0x010100", false));
        // a slot that already holds an ad gets the same one back
        assertSame(a, cache.getAd(a.adUUID, "1", "0x010100", false));

        // Recycling puts a back in the pool, leaving one cached ad, which the next empty slot
        // receives.
        cache.recycle("1", a.adUUID);
        assertEquals(1, cache.getCachedAdCount("1"));
        assertSame(a, cache.getAd("", "1", "0x010100", false));
    }

    @Test
    public void adsBlockedByTheRewardAreFreeAgainAfterTheConfiguredHours() {
        AdSetting setting = AdSetting.getInstance();
        // The block runs from this moment for the 3 blockHours configured for position 26.
        setting.setAdBlocked(true);
        assertFalse(setting.hasAds("1"));
        // One minute short of three hours the block still holds; two minutes more pass the limit.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3).minusMinutes(1));
        assertFalse(setting.hasAds("1"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(setting.hasAds("1"));
    }

    @Test
    public void aFeedAdLetThroughBeforeIsDroppedAndEndsAsNoFill() throws Exception {
        // de-duplication on, as the incremental config sets it and InitiateTask applies it
        ConfigMgr.getInstance(app).applyIncrConfig(app, new JSONObject("{\"data\":[{\"configName\":\"duplicateRemoval\",\"configData\":{}}]}"));
        DuplicateRemoval.getInstance(app).refresh();
        // The second provider answers with no fill, so only the first provider's creative could
        // fill the slot.
        System.setProperty("xiaozhi.ads.nofill", "xiaomi");
        // the creative the Huawei network serves next (unit id and serial number) was let through before
        String served = AdService.title("u1");
        // Keeps everything up to and including '#' and adds 1 to the number after it, so a title
        // ending in #4 becomes one ending in #5.
        String next = served.substring(0, served.indexOf('#') + 1) + (Integer.parseInt(served.substring(served.indexOf('#') + 1)) + 1);
        // checkUnique on the MD5 of that title returns true and marks it as seen, so the creative
        // counts as a duplicate when it arrives.
        assertTrue(DuplicateRemoval.getInstance(app).checkUnique(MD5Util.getMD5(next)));
        String requestId = AdStatistics.buildRequestId("1", "0x010100", -1);
        AdStatistics.reportOriginalDemandWithRequest("1", "0x010100", requestId);

        AlnedexAdCache.getInstance().preloadAd(app, "MAINHOME_LIST", "1", "0x010100", requestId);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The duplicate is dropped, and with the other provider empty the demand is settled as no
        // fill and nothing is cached.
        assertFalse(AlnedexAdCache.getInstance().hasCachedAd("1"));
        assertFalse(AdStatistics.containsPending("1", requestId));
    }
}
