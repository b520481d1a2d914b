package com.misadex.ad;

import android.content.Context;

import com.alnedex.core.log.LogFactory;
import com.misadex.AdModel;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 广告缓存：按版位保存已加载的广告。
 * Only ads handed in through cacheAds are ever available; a placeholder with nothing loaded has
 * no ad. Expired ads are dropped whenever the placeholder is read.
 */
public class AlnedexAdCache {

    private static volatile AlnedexAdCache instance;

    /**
     * placeholder -> loaded ads, oldest first
     */
    private final HashMap<String, List<AdModel>> cachedAds = new HashMap<>();
    /**
     * adUUIDs of ads already shown; they stay cached and may be shown again only as a fallback
     */
    private final HashSet<String> shownAds = new HashSet<>();

    public static AlnedexAdCache getInstance() {
        if (instance == null) {
            synchronized (AlnedexAdCache.class) {
                if (instance == null) {
                    instance = new AlnedexAdCache();
                }
            }
        }
        return instance;
    }

    private AlnedexAdCache() {
    }

    public synchronized void cacheAds(String placeHolder, List<AdModel> adModels) {
        if (adModels == null || adModels.isEmpty()) {
            return;
        }
        List<AdModel> ads = cachedAds.get(placeHolder);
        if (ads == null) {
            ads = new ArrayList<>();
            cachedAds.put(placeHolder, ads);
        }
        ads.addAll(adModels);
    }

    /**
     * The placeholder's ads with expired ones removed (and forgotten as shown).
     */
    private List<AdModel> validAds(String placeHolder) {
        List<AdModel> ads = cachedAds.get(placeHolder);
        if (ads == null) {
            return new ArrayList<>();
        }
        Iterator<AdModel> iterator = ads.iterator();
        while (iterator.hasNext()) {
            AdModel adModel = iterator.next();
            if (adModel.isExpired()) {
                iterator.remove();
                shownAds.remove(adModel.adUUID);
            }
        }
        return ads;
    }

    /**
     * Any unexpired ad counts, including one already shown.
     */
    public synchronized boolean hasCachedAd(String placeHolder) {
        return !validAds(placeHolder).isEmpty();
    }

    /**
     * Unexpired ads not yet shown.
     */
    public synchronized int getCachedAdCount(String placeHolder) {
        int count = 0;
        for (AdModel adModel : validAds(placeHolder)) {
            if (!shownAds.contains(adModel.adUUID)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The oldest ad not yet shown, else the oldest shown one, else null. With remove the ad is
     * taken out of the cache.
     */
    public synchronized AdModel getCachedSplashAd(String sourceTag, String placeHolder, String scenario, boolean remove) {
        List<AdModel> ads = validAds(placeHolder);
        AdModel found = null;
        for (AdModel adModel : ads) {
            if (!shownAds.contains(adModel.adUUID)) {
                found = adModel;
                break;
            }
        }
        if (found == null && !ads.isEmpty()) {
            found = ads.get(0);
        }
        if (found != null) {
            found.scenario = scenario;
            if (remove) {
                ads.remove(found);
                shownAds.remove(found.adUUID);
            }
        }
        LogFactory.createLog().i("AlnedexAdCache getCachedSplashAd placeHolder=" + placeHolder + " from=" + sourceTag + " found=" + (found != null));
        return found;
    }

    public synchronized void setAdShown(String placeHolder, String adUUID, boolean shown) {
        if (shown) {
            shownAds.add(adUUID);
        } else {
            shownAds.remove(adUUID);
        }
    }

    /**
     * Requests ads for the placeholder unless enough unshown ones are cached. No ad platform SDK
     * is built into this app, so every configured provider fails and the request ends as no fill
     * under requestId.
     */
    public void preloadAd(Context context, String sourceTag, String placeHolder, String scenario, String requestId) {
        long startTime = System.currentTimeMillis();
        // At least one ad is wanted even when the buffer size is configured as 0.
        if (getCachedAdCount(placeHolder) >= Math.max(1, AdSetting.getInstance().getBufferSize(placeHolder))) {
            return;
        }
        ArrayList<AdProvider> providers = AdSetting.getInstance().getProviders(placeHolder);
        if (providers == null || providers.isEmpty()) {
            return;
        }
        LogFactory.createLog().i("AlnedexAdCache preloadAd placeHolder=" + placeHolder + " from=" + sourceTag + " providers=" + providers.size());
        for (AdProvider provider : providers) {
            AdStatistics.reportRequestResponseWithError(placeHolder, 1, 0, provider.getSourceName(), provider.placementId,
                    "sdk unavailable", System.currentTimeMillis() - startTime);
        }
        AdStatistics.reportNoFill(placeHolder, scenario, System.currentTimeMillis() - startTime, requestId);
    }
}
