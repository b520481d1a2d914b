package com.misadex.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.misadex.AdModel;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 广告缓存：按版位保存已加载的广告，并按版位的平台列表请求广告。
 * Only ads handed in through cacheAds are ever available; a placeholder with nothing loaded has
 * no ad. Expired ads, and full-screen ads that can no longer play, are dropped whenever the
 * placeholder is read.
 * Requests: for each AdProvider of the placeholder (in config order) the network's wrapper
 * (AlnedexNativeAd) is created and run by an AdLoader (preload into the cache, moving on to the
 * next provider on failure) or an AdOnceLoader (loadAd, straight to the caller). A network whose
 * wrapper is not built into the app fails its attempt like a network without fill.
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
    /**
     * placeholder -> loaders of its request still waiting for their network
     */
    public final HashMap<String, AdRequestState> requestStates = new HashMap<>();

    /**
     * Network wrapper classes by provider name (lower case); each has a
     * (Context, AdProvider, String placeHolder) constructor.
     */
    private static final HashMap<String, String> NETWORK_WRAPPERS = new HashMap<>();

    static {
        NETWORK_WRAPPERS.put("google", "com.misadex.ad.GoogleAd.GoogleAdNative");
        NETWORK_WRAPPERS.put("xiaomi", "com.misadex.ad.xiaomi.XiaomiAdNative");
        NETWORK_WRAPPERS.put("huawei", "com.misadex.ad.huawei.HuaweiAdNative");
        NETWORK_WRAPPERS.put("kika", "com.misadex.ad.KikaAd.KikaAd");
        NETWORK_WRAPPERS.put("mobikok", "com.misadex.ad.MobikokAd.MobikokAd");
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The loaders a placeholder's request is waiting for; a loader leaves when its network answers.
     */
    public static class AdRequestState {
        private final ArrayList<IAdLoader> loaders = new ArrayList<>();

        public synchronized void addLoader(IAdLoader loader) {
            loaders.add(loader);
        }

        public synchronized void removeLoader(IAdLoader loader) {
            loaders.remove(loader);
        }

        public synchronized boolean isRequesting() {
            return !loaders.isEmpty();
        }

        public synchronized void release() {
            for (IAdLoader loader : loaders) {
                loader.release();
            }
            loaders.clear();
        }
    }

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
     * The placeholder's ads with expired ones, and interstitials or rewarded ads (adType 3, 4)
     * that can no longer play (shown or destroyed), removed (and forgotten as shown).
     */
    private List<AdModel> validAds(String placeHolder) {
        List<AdModel> ads = cachedAds.get(placeHolder);
        if (ads == null) {
            return new ArrayList<>();
        }
        Iterator<AdModel> iterator = ads.iterator();
        while (iterator.hasNext()) {
            AdModel adModel = iterator.next();
            if (adModel.isExpired() || (adModel.adType >= 3 && !adModel.getNativeAd().isAdLoaded())) {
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
    public synchronized AdModel getCachedAd(String sourceTag, String placeHolder, String scenario, boolean remove) {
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
        LogFactory.createLog().i("AlnedexAdCache getCachedAd placeHolder=" + placeHolder + " from=" + sourceTag + " found=" + (found != null));
        return found;
    }

    /**
     * Same choice as getCachedAd, for the splash and the exit dialog.
     */
    public AdModel getCachedSplashAd(String sourceTag, String placeHolder, String scenario, boolean remove) {
        return getCachedAd(sourceTag, placeHolder, scenario, remove);
    }

    /**
     * The ad of a list slot: the cached ad whose adUUID is adKey (the slot's ad of an earlier
     * bind), else the oldest ad not yet given out, which is then marked as given out until it is
     * recycled. Null when there is none. With remove the ad is taken out of the cache.
     */
    public synchronized AdModel getAd(String adKey, String placeHolder, String scenario, boolean remove) {
        List<AdModel> ads = validAds(placeHolder);
        AdModel found = null;
        if (!TextUtils.isEmpty(adKey)) {
            for (AdModel adModel : ads) {
                if (adKey.equals(adModel.adUUID)) {
                    found = adModel;
                    break;
                }
            }
        }
        if (found == null) {
            for (AdModel adModel : ads) {
                if (!shownAds.contains(adModel.adUUID)) {
                    found = adModel;
                    shownAds.add(adModel.adUUID);
                    break;
                }
            }
        }
        if (found != null) {
            found.scenario = scenario;
            if (remove) {
                ads.remove(found);
                shownAds.remove(found.adUUID);
            }
        }
        return found;
    }

    /**
     * A list slot's ad (adKey = its adUUID) is handed back, so another slot can show it again.
     */
    public synchronized void recycle(String placeHolder, String adKey) {
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        setAdShown(placeHolder, adKey, false);
    }

    /**
     * The list style an ad was loaded for (set by its network wrapper).
     */
    public static int getStyleType(AdModel adModel) {
        return adModel == null ? 0 : adModel.nativeStyle;
    }

    /**
     * Loads ads for the placeholder to show at once, past the cache: the providers are tried in
     * order, each once through an AdOnceLoader, until one fills; the callback hears the ads or,
     * when every provider failed, the failure (on the main thread when no network could be asked).
     */
    public void loadAd(Context context, String sourceTag, final String placeHolder, final AlnedexAdCallback callback) {
        LogFactory.createLog().i("AlnedexAdCache loadAd placeHolder=" + placeHolder + " from=" + sourceTag
                + " providers=" + AdSetting.getInstance().getProviderCount(placeHolder));
        loadOnce(context, sourceTag, placeHolder, 0, "no fill", callback);
    }

    private void loadOnce(final Context context, final String sourceTag, final String placeHolder, final int index,
                          final String lastError, final AlnedexAdCallback callback) {
        AdProvider provider = AdSetting.getInstance().getProvider(placeHolder, index);
        if (provider == null) {
            if (callback != null) {
                mainHandler.post(() -> callback.onFailure(lastError, placeHolder));
            }
            return;
        }
        AlnedexNativeAd nativeAd = createNativeAd(context, provider, placeHolder);
        if (nativeAd == null) {
            AdStatistics.reportRequestResponseWithError(placeHolder, 1, 0, provider.getSourceName(), provider.placementId,
                    "sdk unavailable", 0);
            loadOnce(context, sourceTag, placeHolder, index + 1, "sdk unavailable", callback);
            return;
        }
        new AdOnceLoader(sourceTag, placeHolder, provider, nativeAd).loadAd(context, provider.displayType, new AlnedexAdCallback() {
            @Override
            public void onSuccess(ArrayList<AdModel> adModels, String adPlaceHolder) {
                if (callback != null) {
                    callback.onSuccess(adModels, adPlaceHolder);
                }
            }

            @Override
            public void onFailure(String errMsg, String adPlaceHolder) {
                loadOnce(context, sourceTag, placeHolder, index + 1, errMsg, callback);
            }

            @Override
            public void onClick(AdModel adModel) {
                if (callback != null) {
                    callback.onClick(adModel);
                }
            }

            @Override
            public void onShow(AdModel adModel) {
                if (callback != null) {
                    callback.onShow(adModel);
                }
            }

            @Override
            public void onLoaderReady(IAdLoader adLoader) {
                if (callback != null) {
                    callback.onLoaderReady(adLoader);
                }
            }
        });
    }

    /**
     * Requests an interstitial of the placeholder into the cache (the networks' interstitials
     * need the activity); it is shown at the next chance.
     */
    public void loadInterstitialAd(Activity activity, String sourceTag, String placeHolder, String scenario) {
        preloadAd(activity, sourceTag, placeHolder, scenario, AdStatistics.buildRequestId(placeHolder, scenario, -1));
    }

    /**
     * Drops every cached ad, as when the main screen goes.
     */
    public synchronized void clear() {
        cachedAds.clear();
        shownAds.clear();
        for (AdRequestState state : requestStates.values()) {
            state.release();
        }
        requestStates.clear();
    }

    public synchronized void setAdShown(String placeHolder, String adUUID, boolean shown) {
        if (shown) {
            shownAds.add(adUUID);
        } else {
            shownAds.remove(adUUID);
        }
    }

    /**
     * Requests ads for the placeholder unless enough unshown ones are cached or a request of it
     * is under way. The request ends as no fill under requestId when every provider failed.
     */
    public void preloadAd(Context context, String sourceTag, String placeHolder, String scenario, String requestId) {
        // At least one ad is wanted even when the buffer size is configured as 0.
        if (getCachedAdCount(placeHolder) >= Math.max(1, AdSetting.getInstance().getBufferSize(placeHolder))) {
            return;
        }
        AdRequestState state;
        synchronized (this) {
            state = requestStates.get(placeHolder);
        }
        if (state != null && state.isRequesting()) {
            return;
        }
        LogFactory.createLog().i("AlnedexAdCache preloadAd placeHolder=" + placeHolder + " from=" + sourceTag
                + " providers=" + AdSetting.getInstance().getProviderCount(placeHolder));
        requestNext(context, sourceTag, placeHolder, 0, System.currentTimeMillis(), requestId, scenario);
    }

    /**
     * Asks the placeholder's provider number retry (0 = first) for ads through an AdLoader, which
     * caches a fill and comes back here: after a fill with retry 0 (until the buffer is full),
     * after a failure with the next provider. Past the last provider the request ends; with a
     * requestId it has then been reported as no fill.
     */
    public void requestNext(Context context, String sourceTag, String placeHolder, int retry, long startTime, String requestId, String scenario) {
        int providerCount = AdSetting.getInstance().getProviderCount(placeHolder);
        if (retry >= providerCount) {
            return;
        }
        if (getCachedAdCount(placeHolder) >= Math.max(1, AdSetting.getInstance().getBufferSize(placeHolder))) {
            return;
        }
        if (retry == 0) {
            AdStatistics.reportRequest(placeHolder);
        }
        long start = startTime > 0 ? startTime : System.currentTimeMillis();
        AdProvider provider = AdSetting.getInstance().getProvider(placeHolder, retry);
        AlnedexNativeAd nativeAd = createNativeAd(context, provider, placeHolder);
        if (nativeAd == null) {
            // The same as a failed AdLoader attempt: reported, then the next provider or no fill.
            AdStatistics.reportRequestResponseWithError(placeHolder, 1, 0, provider.getSourceName(), provider.placementId,
                    "sdk unavailable", 0);
            int nextRetry = retry + 1;
            if (!TextUtils.isEmpty(requestId) && nextRetry >= providerCount) {
                AdStatistics.reportNoFill(placeHolder, scenario, System.currentTimeMillis() - start, requestId);
            } else {
                requestNext(context, sourceTag, placeHolder, nextRetry, start, requestId, scenario);
            }
            return;
        }
        AdLoader loader = new AdLoader(sourceTag, placeHolder, provider, retry, nativeAd, start, requestId, scenario);
        AdRequestState state;
        synchronized (this) {
            state = requestStates.get(placeHolder);
            if (state == null) {
                state = new AdRequestState();
                requestStates.put(placeHolder, state);
            }
        }
        state.addLoader(loader);
        loader.loadAd(context, provider.displayType, null);
    }

    /**
     * The provider's network wrapper, or null when the network is not built into this app.
     */
    private AlnedexNativeAd createNativeAd(Context context, AdProvider provider, String placeHolder) {
        String className = provider.providerName == null ? null : NETWORK_WRAPPERS.get(provider.providerName.toLowerCase(Locale.US));
        if (className == null) {
            LogFactory.createLog().i("AlnedexAdCache no network for provider " + provider.providerName);
            return null;
        }
        try {
            return (AlnedexNativeAd) Class.forName(className)
                    .getConstructor(Context.class, AdProvider.class, String.class)
                    .newInstance(context, provider, placeHolder);
        } catch (Exception | LinkageError e) {
            LogFactory.createLog().i("AlnedexAdCache network " + provider.providerName + " unavailable: " + e);
            return null;
        }
    }
}
