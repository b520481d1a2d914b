/*
 * Runs a single ad load from one provider's native ad with no fallback. Results go straight to the
 * caller's callback, with no cache, no request-state bookkeeping, no response statistics and no
 * next request. On success it filters and preloads ads as AdLoader does. An empty result, a
 * failure callback or a thrown exception each end in the caller's onFailure followed by release of
 * the native ad. Click and show callbacks report once per ad model, and the static helpers give
 * the placeholders this loader handles and the request count that AdLoader reports.
 */
package com.misadex.ad;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdProvider;
import com.bumptech.glide.Priority;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;

import java.util.ArrayList;

public class AdOnceLoader implements IAdLoader {

    public String sourceTag;
    public String placeHolder;
    public AdProvider provider;
    public AlnedexNativeAd nativeAd;

    public AdOnceLoader(String sourceTag, String placeHolder, AdProvider provider, AlnedexNativeAd nativeAd) {
        this.sourceTag = sourceTag;
        this.placeHolder = placeHolder;
        this.provider = provider;
        this.nativeAd = nativeAd;
    }

    /**
     * True only for placeholders "2", "3", "13" and "14"; for example "5" or null gives false.
     */
    public static boolean isRecognizedType(String placeHolder) {
        if ("2".equalsIgnoreCase(placeHolder)
                || "3".equalsIgnoreCase(placeHolder)
                || "13".equalsIgnoreCase(placeHolder)
                || "14".equalsIgnoreCase(placeHolder)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 for any native ad, including null; AdLoader reports this value as request_count.
     */
    public static int getRequestLimit(AlnedexNativeAd nativeAd) {
        return 1;
    }

    @Override
    public void loadAd(Context context, int displayType, AlnedexAdCallback callback) {
        if (!TextUtils.isEmpty(this.sourceTag)) {
            AnalysisProxy.onEvent(context, "REQUEST_FROM" + placeHolder, this.sourceTag);
        }

        // The provider's display type is only stamped on preloaded ads; the load itself receives
        // the displayType argument.
        int displayType2 = provider.displayType;
        try {
            nativeAd.loadAd(context, displayType, new AlnedexAdCallback() {

                @Override
                public void onSuccess(ArrayList<AdModel> adModels, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onSuccess adPlaceHolder " + adPlaceHolder + " adProviderName " + provider.providerName);

                    if (null != adModels && adModels.size() > 0) {
                        // Placeholders 1 and 5 drop ads whose title MD5 fails
                        // DuplicateRemoval.checkUnique; a list with every ad dropped becomes a
                        // no-fill failure below.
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
                        // Preloading runs only when the provider's preload flag is 1, with bgUrl
                        // at IMMEDIATE priority ahead of the LOW-priority icons.
                        if (1 == provider.preload) {
                            for (AdModel adModel : adModels) {
                                adModel.displayType = displayType2;
                                // 优先级更高，提前拉取 bgUrl
                                GlideImageLoader.preload(context, adModel.bgUrl, Priority.IMMEDIATE);
                                GlideImageLoader.preload(context, adModel.iconUrl, Priority.LOW);
                                GlideImageLoader.preload(context, adModel.platform_icon, Priority.LOW);
                            }
                        }

                        if (callback != null) {
                            callback.onSuccess(adModels, adPlaceHolder);
                        }
                    } else {
                        // An empty list reaches the caller as onFailure with "no fill", and no
                        // other provider is tried.
                        onFailure("no fill", adPlaceHolder);
                    }
                }

                @Override
                public void onFailure(String errMsg, String adPlaceHolder) {
                    LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + adPlaceHolder + " adProviderName " + provider.providerName + " errMsg " + errMsg);

                    // Here the caller is told before the native ad is released, the reverse of
                    // AdLoader's order.
                    if (callback != null) {
                        callback.onFailure(errMsg, adPlaceHolder);
                    }

                    AdOnceLoader.this.release();
                }

                @Override
                public void onClick(AdModel adModel) {
                    // Clicks are reported once per model through isClick, while notifyAdClick
                    // still fires on every click.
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
                        // Passes this AdOnceLoader to the caller instead of the loader given as
                        // the argument.
                        callback.onLoaderReady(AdOnceLoader.this);
                    }
                }
            });
        } catch (Exception exception) {
            // A synchronous throw is logged like a failure callback and reported to the caller
            // under the loader's own placeHolder; the message from getMessage may be null.
            String errMsg = exception.getMessage();
            LogFactory.createLog().i("AlnedexAdCallback loadAd onFailure adPlaceHolder " + placeHolder + " adProviderName " + provider.providerName + " errMsg " + errMsg);

            if (callback != null) {
                callback.onFailure(errMsg, placeHolder);
            }

            release();
        }
    }

    @Override
    public void release() {
        nativeAd.release();
    }

}
