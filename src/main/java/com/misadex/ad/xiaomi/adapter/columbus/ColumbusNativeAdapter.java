/*
 * Adapts the Columbus native-ad SDK to the NativeAdAdapter contract. loadNativeAd reads the
 * placement id, an optional load_size and an optional except_packages string from the extras. It
 * then requests either one ad through ColumbusNativeAd or a batch through ColumbusAdsAdapter. Both
 * inner classes read the outer mContext and mPlacementId, so loadNativeAd must set those fields
 * before either inner load starts. Each loaded SDK ad is wrapped in a ColumbusNativeAd, which
 * copies the creative fields and per-DSP weights into the BaseNativeAd and forwards clicks,
 * impressions and failures to the outer adapter's notify methods.
 */
package com.misadex.ad.xiaomi.adapter.columbus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.miui.zeus.columbus.ad.nativead.AdListener;
import com.miui.zeus.columbus.ad.nativead.AdManagerListener;
import com.miui.zeus.columbus.ad.nativead.NativeAd;
import com.miui.zeus.columbus.ad.nativead.NativeAdError;
import com.miui.zeus.columbus.ad.nativead.NativeAdManager;
import com.miui.zeus.columbus.common.DspWeightConfig;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumbusNativeAdapter extends NativeAdAdapter {

    private static final String TAG = "ColumbusNativeAdAdapter";
    private Context mContext;
    private Map<String, Object> mExtras;
    private String mPlacementId;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> localExtras) {
        mContext = context;
        mExtras = localExtras;

        // Extras rejected by extrasAreValid end the load at once with failure code 10009, before
        // the placement id is read.
        if (!extrasAreValid(mExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        mPlacementId = (String) mExtras.get("placementid");

        // Defaults to a single ad. A load_size that is not an Integer (for example a Long 3) or is
        // null makes the cast throw; the exception is swallowed and the default 1 stays.
        int loadSize = 1;
        if (mExtras.containsKey("load_size")) {
            try {
                loadSize = (int) mExtras.get("load_size");
            } catch (Exception ignored) {
            }
        }

        // A non-String except_packages value is likewise swallowed and treated as absent.
        String exceptPackages = null;
        try {
            exceptPackages = (String) mExtras.get("except_packages");
        } catch (Exception ignored) {
        }

        // Four routes: load_size above 1 goes to the batch manager, and 1, 0 or a negative value
        // goes to a single NativeAd. An empty or missing except_packages uses the overloads that
        // pass null. For example, load_size 3 with except_packages set calls
        // ColumbusAdsAdapter.loadNativeAd(3, exceptPackages).
        try {
            if (TextUtils.isEmpty(exceptPackages)) {
                if (loadSize > 1) {
                    new ColumbusAdsAdapter().loadNativeAd(loadSize);
                } else {
                    new ColumbusNativeAd().loadAd();
                }
            } else {
                if (loadSize > 1) {
                    new ColumbusAdsAdapter().loadNativeAd(loadSize, exceptPackages);
                } else {
                    new ColumbusNativeAd().loadAd(exceptPackages);
                }
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; failures that arrive
            // later come through the listeners' onAdError.
            notifyNativeAdFailed("Zeus-Columbus load error");
            MLog.a(TAG, "Load error", e);
        }
    }

    /**
     * 实现AdManagerListener接口
     * 网络正常，返回多个adsObject
     */
    public class ColumbusAdsAdapter implements AdManagerListener {

        /**
         * Set by loadNativeAd and read again in onAdsLoaded, so the callback sees the manager of
         * the most recent load on this instance.
         */
        private NativeAdManager mNativeAdsMgr;

        public void loadNativeAd(int loadSize) {
            loadNativeAd(loadSize, null);
        }

        public void loadNativeAd(int loadSize, String exceptPackages) {
            MLog.a(TAG, "loadNativeAd: " + loadSize);
            mNativeAdsMgr = new NativeAdManager(mContext, mPlacementId, loadSize);
            // The listener is attached before loadAds is called, so the load's result reaches
            // onAdsLoaded or onAdError on this object.
            mNativeAdsMgr.setListener(this);
            mNativeAdsMgr.loadAds(exceptPackages);
        }

        @Override
        public void onAdsLoaded() {
            // Walks the first getRequestAdsSize() entries of the manager's list and wraps only
            // non-null ads that report isAdLoaded. If 3 were requested and one entry is null or
            // not loaded, the other two are handed on together in one notifyNativeAdLoaded call.
            // No survivors becomes failure code 10002.
            int size = mNativeAdsMgr.getRequestAdsSize();
            List<ColumbusNativeAd> objs = new ArrayList<>();
            if (mNativeAdsMgr.getAdsList() != null) {
                for (int i = 0; i < size; i++) {
                    NativeAd nativeAd = mNativeAdsMgr.getAdsList().get(i);
                    if (nativeAd != null && nativeAd.isAdLoaded()) {
                        ColumbusNativeAd ad = new ColumbusNativeAd(nativeAd);
                        objs.add(ad);
                    }
                }
            }
            MLog.a(TAG, "ResultPool: " + objs.size());
            if (objs.isEmpty()) {
                notifyNativeAdFailed(String.valueOf(10002));
            } else {
                notifyNativeAdLoaded(objs);
            }
        }

        @Override
        public void onAdError(NativeAdError adError) {
            MLog.b(TAG, "Columbus NativeAdManager error code:" + adError.getErrorCode());
            // The SDK error code is passed on as its decimal string.
            notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }
    }

    /**
     * Serves two roles. Built with the no-arg constructor, it drives a single-ad load itself.
     * Built with a NativeAd, it wraps an ad that the batch manager has already loaded.
     */
    private class ColumbusNativeAd extends BaseNativeAd implements AdListener {
        private NativeAd mNativeAd;

        public ColumbusNativeAd() {

        }

        public ColumbusNativeAd(NativeAd nativeAd) {
            mNativeAd = nativeAd;
            // Only an already loaded ad gets this listener and has its data copied; a null or
            // unloaded ad leaves the wrapper without data.
            if (mNativeAd != null && mNativeAd.isAdLoaded()) {
                mNativeAd.setAdEventListener(this);
                updateData(nativeAd);
            }
        }

        public void loadAd() {
            loadAd(null);
        }

        public void loadAd(String exceptPackages) {
            MLog.b(TAG, "Zeus-Columbus: mPlacementId:" + mPlacementId);
            // Replaces mNativeAd with a fresh SDK ad, which onAdLoaded later compares against to
            // accept the callback.
            mNativeAd = new NativeAd(mContext, mPlacementId);
            mNativeAd.setAdEventListener(this);
            mNativeAd.loadAd(exceptPackages);
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            // A callback for a different NativeAd object, or for one that does not report loaded,
            // is reported as a failure instead of being handed on.
            if (!mNativeAd.equals(nativeAd) || !mNativeAd.isAdLoaded()) {
                ColumbusNativeAdapter.this.notifyNativeAdFailed("response is null");
                return;
            }
            MLog.d(TAG, "onAdLoaded");
            updateData(nativeAd);
            ColumbusNativeAdapter.this.notifyNativeAdLoaded(this);
        }

        /**
         * Copies each creative field from the SDK ad through the BaseNativeAd setters. It then
         * builds a DSP-to-weight map from getDspWeight(); a null or empty result yields an empty
         * map. A DSP listed twice keeps its later weight because put overwrites.
         */
        private void updateData(NativeAd ad) {
            setTitle(ad.getAdTitle());
            setPackageName(ad.getDownloadPackageName());
            setAdBody(ad.getAdBody());
            setAdCoverImageUrl(ad.getAdCoverImageUrl());
            setAdIconUrl(ad.getAdIconUrl());
            setAdCallToAction(ad.getAdCallToAction());
            setAdSocialContext(ad.getSponsored());
            setAdStarRate(ad.getAdStarRating());
            setAdWeight(ad.getWeight());

            //bidding
            Map<String, Integer> map = new HashMap<>();
            List<DspWeightConfig> l = ad.getDspWeight();
            if (l != null && l.size() > 0) {
                for (int i = 0; i < l.size(); i++) {
                    map.put(l.get(i).getDsp(), l.get(i).getWeight());
                    MLog.d(TAG, "Bidding->dsp==" + l.get(i).getDsp() + "&weight=" + l.get(i).getWeight());
                }
            } else {
                MLog.d(TAG, "Bidding->dspweight error");
            }
            MLog.d(TAG, "Bidding->mi getWeight" + ad.getWeight());
            setDspWeight(map);
        }

        @Override
        public void onAdError(NativeAdError error) {
            MLog.b(TAG, "Zeus-Columbus error code:" + error.getErrorCode()
                    + ", Zeus-Columbus error msg:" + error.getErrorMessage());
            ColumbusNativeAdapter.this.notifyNativeAdFailed(String.valueOf(error.getErrorCode()));
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression(NativeAd nativeAd) {
            notifyNativeAdImpression(this);
        }


        @Override
        public Object getAdObject() {
            // Returns the underlying SDK NativeAd, which is null for a wrapper built with a null
            // ad.
            return mNativeAd;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // A null root view is refused with false before anything is passed to the SDK.
            if (view == null) {
                return false;
            }
            mNativeAd.registerViewForInteraction(view);
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickableViews) {
            // The clickable list must also be non-null and non-empty; otherwise nothing is
            // registered and false is returned.
            if (view == null || clickableViews == null || clickableViews.size() == 0) {
                return false;
            }
            mNativeAd.registerViewForInteraction(view, clickableViews);
            return true;
        }

        @Override
        public void unregisterView() {
            mNativeAd.unregisterView();
        }

        @Override
        public String getAdTypeName() {
            return "mi";
        }
    }

    @Override
    public long getDefaultCacheTime() {
        return 2400000L;
    }

    @Override
    public String getAdKeyType() {
        // The same "mi" key is returned by getAdTypeName of the wrapped ads and by
        // getReportPkgName.
        return "mi";
    }

    @Override
    public int getReportRes(String adType) {
        return 0;
    }

    @Override
    public String getReportPkgName(String adType) {
        return "mi";
    }
}
