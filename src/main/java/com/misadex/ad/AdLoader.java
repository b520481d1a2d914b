/*
 * Loads ads for one placeholder from one configured provider and drives the fallback chain across
 * providers. loadAd gives the provider's native ad a callback. On success that callback filters,
 * preloads, reports and caches the ads, tells the caller, and then asks the shared AlnedexAdCache
 * for the next request. On a failure or a thrown exception it releases the native ad and either
 * asks the cache for the next provider with retryCount plus one or, once a tracked request has
 * used up its providers, reports no fill. Each path removes this loader from the cache's request
 * state for the placeholder, and onLoaded runs when the chain ends in a fill or in no fill.
 */
package com.misadex.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.bumptech.glide.Priority;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

public class AdLoader implements IAdLoader {

    /**
     * Position of this attempt in the provider chain; it is compared against AdSetting's provider
     * count for the placeholder to decide whether another provider may still be tried.
     */
    public String sourceTag;
    public String placeHolder;
    public AdProvider provider;
    public int retryCount;
    private AlnedexNativeAd nativeAd;
    private String scenario;
    private String requestId;
    /**
     * Start of the whole request chain, carried from loader to loader so fill and no-fill
     * durations cover every provider tried; zero or a negative value is replaced with the current
     * time.
     */
    private long startTime;

    /**
     * Optional hook run once the chain settles, either after a fill or when a tracked request has
     * run out of providers; it does not run while another provider is still to be tried.
     */
    private Runnable onLoaded;

    public AdLoader(String sourceTag, String placeHolder, AdProvider provider, int retryCount, AlnedexNativeAd nativeAd, long startTime, String requestId, String scenario) {
        this.sourceTag = sourceTag;
        this.placeHolder = placeHolder;
        this.provider = provider;
        this.retryCount = retryCount;
        this.nativeAd = nativeAd;
        this.startTime = startTime > 0 ? startTime : System.currentTimeMillis();
        this.requestId = requestId;
        this.scenario = scenario;
    }

    public void setOnLoaded(Runnable onLoaded) {
        this.onLoaded = onLoaded;
    }

    @Override
    public void loadAd(Context context, int displayType, AlnedexAdCallback callback) {
        if (!TextUtils.isEmpty(this.sourceTag)) {
            AnalysisProxy.onEvent(context, "REQUEST_FROM" + placeHolder, this.sourceTag);
        }

        // The display type comes from the provider's settings, and the same value is stamped on
        // preloaded ads.
        int displayType2 = provider.displayType;

        // Always 1 from AdOnceLoader.getRequestLimit; it is sent as request_count in every
        // response event from this call.
        final int requestCount = AdOnceLoader.getRequestLimit(nativeAd);
        try {
            nativeAd.loadAd(context, displayType2, new AlnedexAdCallback() {

                // Shadows the outer startTime: it measures only this provider's response time for
                // ad_request_response, while AdLoader.this.startTime gives the chain-wide
                // duration.
                long startTime = System.currentTimeMillis();

                @Override
                public void onSuccess(ArrayList<AdModel> adModels, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onSuccess adPlaceHolder " + adPlaceHolder + " adProviderName " + provider.providerName);

                    // The loader leaves the placeholder's in-flight state before anything else, so
                    // the cache stops counting it whether the result turns out to be a fill or a
                    // failure.
                    AlnedexAdCache.AdRequestState state = AlnedexAdCache.getInstance().requestStates.get(adPlaceHolder);
                    if (state != null) {
                        state.removeLoader(AdLoader.this);
                    }

                    if (null != adModels && adModels.size() > 0) {
                        // Placeholders 1 and 5 keep only ads whose title MD5 passes
                        // DuplicateRemoval.checkUnique; if every ad is dropped, the list is empty
                        // and the branch below treats it as no fill, which moves the chain to the
                        // next provider.
                        if ("1".equals(adPlaceHolder) || "5".equals(adPlaceHolder)) {
                            ArrayList<AdModel> adModels1 = new ArrayList<>();
                            for (AdModel adModel : adModels) {
                                if (DuplicateRemoval.getInstance(context.getApplicationContext()).checkUnique(MD5Util.getMD5(adModel.adTitle))) {
                                    adModels1.add(adModel);
                                }
                            }
                            adModels = adModels1;
                        }
                    }

                    if (null != adModels && adModels.size() > 0) {
                        // Image preloading and the displayType stamp happen only when the
                        // provider's preload flag is 1; bgUrl is fetched at IMMEDIATE priority and
                        // both icons at LOW.
                        if (1 == provider.preload) {
                            for (AdModel adModel : adModels) {
                                adModel.displayType = provider.displayType;
                                // 优先级更高，提前拉取 bgUrl
                                GlideImageLoader.preload(context, adModel.bgUrl, Priority.IMMEDIATE);
                                GlideImageLoader.preload(context, adModel.iconUrl, Priority.LOW);
                                GlideImageLoader.preload(context, adModel.platform_icon, Priority.LOW);
                            }
                        }

                        // Two different durations: if the chain started at 0 ms, this provider was
                        // called at 800 ms and it answered at 1000 ms, the response event gets 200
                        // and the fill event gets 1000.
                        AdStatistics.reportRequestResponse(adPlaceHolder, requestCount, adModels.size(), provider.getSourceName(), provider.placementId, System.currentTimeMillis() - startTime);
                        AdStatistics.reportRequestFill(adPlaceHolder, System.currentTimeMillis() - AdLoader.this.startTime);
                        // 缓存
                        AlnedexAdCache.getInstance().cacheAds(adPlaceHolder, adModels);
                        // 通知广告已返回
                        Bundle bundle = new Bundle();
                        // Observers of ACTION_ON_AD_BACK get the placeholder and the ad count
                        // after filtering, with the ads already placed in the cache.
                        bundle.putString("adPlaceHolder", adPlaceHolder);
                        bundle.putInt("AdCount", adModels.size());
                        EventEye.notifyObservers("ACTION_ON_AD_BACK", null, bundle);

                        if (callback != null) {
                            callback.onSuccess(adModels, adPlaceHolder);
                        }

                        if (AdLoader.this.onLoaded != null) {
                            AdLoader.this.onLoaded.run();
                        }

                        // After a fill the cache is asked again with retry 0, start time -1 and an
                        // empty request id rather than this chain's values; a loader built from
                        // these by this constructor would take the current time as its start.
                        AlnedexAdCache.getInstance().requestNext(context, AdLoader.this.sourceTag, adPlaceHolder, 0, -1L, "", scenario);
                    } else {
                        // Empty or fully deduplicated results go through the same failure path,
                        // including the retry decision.
                        onFailure("no fill", adPlaceHolder);
                    }
                }

                @Override
                public void onFailure(String errMsg, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + adPlaceHolder + " adProviderName " + provider.providerName + " errMsg " + errMsg);

                    AlnedexAdCache.AdRequestState state = AlnedexAdCache.getInstance().requestStates.get(adPlaceHolder);
                    if (state != null) {
                        state.removeLoader(AdLoader.this);
                    }

                    // The failed native ad is released before the statistics report and before the
                    // caller hears of the failure.
                    AdLoader.this.release();

                    AdStatistics.reportRequestResponseWithError(adPlaceHolder, requestCount, 0, provider.getSourceName(), provider.placementId, errMsg, System.currentTimeMillis() - startTime);

                    if (callback != null) {
                        callback.onFailure(errMsg, adPlaceHolder);
                    }

                    // Worked case: with three providers configured for the placeholder and
                    // retryCount 2, nextRetry is 3, which is not below 3, so a request with a
                    // requestId stops and reports no fill; with an empty requestId the cache is
                    // always asked for the next attempt.
                    int nextRetry = retryCount + 1;
                    // 有 requestId 且已无可重试的平台时上报 nofill，否则继续请求
                    if (!TextUtils.isEmpty(requestId) && nextRetry >= AdSetting.getInstance().getProviderCount(adPlaceHolder)) {
                        if (AdLoader.this.onLoaded != null) {
                            AdLoader.this.onLoaded.run();
                        }

                        // reportNoFill sends an event only if requestId is still pending in
                        // AdStatistics, so a request that already reported an outcome sends
                        // nothing more.
                        AdStatistics.reportNoFill(adPlaceHolder, scenario,
                                System.currentTimeMillis() - AdLoader.this.startTime, requestId);
                    } else {
                        AlnedexAdCache.getInstance().requestNext(context, AdLoader.this.sourceTag, adPlaceHolder, nextRetry, AdLoader.this.startTime, requestId, scenario);
                    }
                }

                @Override
                public void onClick(AdModel adModel) {
                    // The isClick flag on the model limits the click report and the caller's
                    // callback to the first click; notifyAdClick below still runs on every click.
                    if (!adModel.isClick) {
                        adModel.isClick = true;
                        AdStatistics.reportClick(context, adModel);
                        if (callback != null) {
                            callback.onClick(adModel);
                        }
                    }

                    AdStatistics.notifyAdClick(context, placeHolder, adModel.getAdSource());
                }

                @Override
                public void onShow(AdModel adModel) {
                    // The same once-only guard applies to impressions through isShow.
                    if (!adModel.isShow) {
                        adModel.isShow = true;
                        LogFactory.createLog().d("AdLoader - Report ad show. adPlaceHolder=" + placeHolder);
                        AdStatistics.reportShow(context, adModel);
                        if (callback != null) {
                            callback.onShow(adModel);
                        }
                    }
                }

                @Override
                public void onLoaderReady(IAdLoader adLoader) {
                    if (callback != null) {
                        // The caller receives this AdLoader, not the loader passed in by the
                        // native ad.
                        callback.onLoaderReady(AdLoader.this);
                    }
                }
            });
        } catch (Exception exception) {
            // A synchronous throw from the native ad is handled like a failure callback, but it is
            // keyed by placeHolder because no callback placeholder exists, and it reports a fixed
            // 1 ms response time.
            String errMsg = exception.getMessage();

            AlnedexAdCache.AdRequestState state = AlnedexAdCache.getInstance().requestStates.get(placeHolder);
            if (state != null) {
                state.removeLoader(AdLoader.this);
            }

            AdStatistics.reportRequestResponseWithError(placeHolder, requestCount, 0, provider.getSourceName(), provider.placementId, errMsg, 1L);

            int nextRetry = retryCount + 1;
            // The no-more-providers test is computed once because no fill is reported before the
            // caller's callback and release, while onLoaded or the next request only come after
            // them.
            boolean noMoreProviders = !TextUtils.isEmpty(requestId) && nextRetry >= AdSetting.getInstance().getProviderCount(placeHolder);
            if (noMoreProviders) {
                AdStatistics.reportNoFill(placeHolder, scenario,
                        System.currentTimeMillis() - startTime, requestId);
            }

            if (callback != null) {
                callback.onFailure(errMsg, placeHolder);
            }

            release();

            if (noMoreProviders) {
                if (onLoaded != null) {
                    onLoaded.run();
                }
            } else {
                AlnedexAdCache.getInstance().requestNext(context, sourceTag, placeHolder, nextRetry, startTime, requestId, scenario);
            }
        }
    }

    @Override
    public void release() {
        // Delegates to the native ad; every failure path calls this.
        nativeAd.release();
    }

}
