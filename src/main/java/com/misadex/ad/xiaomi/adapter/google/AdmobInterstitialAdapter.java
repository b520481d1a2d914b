/*
 * Loads and shows an AdMob interstitial through the host framework's NativeAdAdapter contract.
 * loadNativeAd validates the extras, keeps any InterstitialAdCallback from them behind a weak
 * reference, and has an inner AdmobInterstitialAd build and load an InterstitialAd. That ad's
 * listener reports load, failure, click and impression to the adapter, and forwards open and close
 * events to the callback. Display happens when the host calls registerViewForInteraction, which
 * ignores the view and shows the ad only if it has finished loading.
 */
package com.misadex.ad.xiaomi.adapter.google;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdmobInterstitialAdapter extends NativeAdAdapter {

    private static final String TAG = "AdmobInterstitialAdapter";

    /**
     * The callback is held weakly, so it may be cleared at any time; every use checks get() for
     * null before calling it.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    /**
     * Only assigned when the extras carry the key, so a value from an earlier load carries over to
     * the next request.
     */
    private boolean mIsNonPersonalizedAd;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> localExtras) {

        // Validate ad configuration data.
        if (!extrasAreValid(localExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        Object interstitialCallback = localExtras.get("extra_object");
        // The callback is optional. A missing value or one of another type is ignored, leaving any
        // callback from an earlier load in place.
        if (interstitialCallback instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<InterstitialAdCallback>((InterstitialAdCallback) interstitialCallback);
        }

        String adUnitId = (String) localExtras.get("placementid");
        if (localExtras.containsKey("is_non_personalized_ad")) {
            mIsNonPersonalizedAd = (boolean)localExtras.get("is_non_personalized_ad");
            MLog.a(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }
        // Uses the context exactly as passed, whereas the banner and native adapters switch to the
        // application context.
        AdmobInterstitialAd admobInterstitialAd = new AdmobInterstitialAd(context, adUnitId);
        admobInterstitialAd.load();
    }

    @Override
    public void removeAdapterListener() {
        MLog.a(TAG, "removeAdapterListener");
        // Only the host listener is cleared; the interstitial and its listener are left as they
        // are.
        setNativeAdAdapterListener(null);
    }

    @Override
    public String getAdKeyType() {
        return "abi";
    }

    @Override
    public long getDefaultCacheTime() {
        return 1 * 60 * 60 * 1000L;
    }

    @Override
    public String getReportPkgName(String packageName) {
        return "abi";
    }

    @Override
    public int getReportRes(String packageName) {
        return 0;
    }

    private class AdmobInterstitialAd extends BaseNativeAd {
        private InterstitialAd mInterstitialAd;

        private AdmobInterstitialAd(Context context, String currentAdUnitId) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(currentAdUnitId);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial maps to onAdDismissed on the host callback, if that
                    // callback is still reachable.
                    if (mWeakCallback != null) {
                        InterstitialAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdDismissed();
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    MLog.a(TAG, "onAdFailedToLoad: " + errorCode);
                    super.onAdFailedToLoad(errorCode);
                    // The numeric error code is reported as a decimal string, for example "3".
                    AdmobInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(errorCode));
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Leaving the app is reported as a click on this wrapper.
                    notifyNativeAdClick(AdmobInterstitialAd.this);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (mWeakCallback != null) {
                        InterstitialAdCallback callback = mWeakCallback.get();
                        if (callback != null) {
                            callback.onAdDisplayed();
                        }
                    }
                    // The impression is counted when the interstitial opens, right after the
                    // callback hears onAdDisplayed.
                    notifyNativeAdImpression(AdmobInterstitialAd.this);
                }

                @Override
                public void onAdLoaded() {
                    MLog.a(TAG, "onAdLoaded");
                    super.onAdLoaded();
                    AdmobInterstitialAdapter.this.notifyNativeAdLoaded(AdmobInterstitialAd.this);
                }
            });
        }

        /**
         * The extras bundle is always attached; it carries npa set to "1" only when the
         * non-personalized flag is set.
         */
        private void load() {
            Bundle extras = new Bundle();
            if (mIsNonPersonalizedAd) {
                MLog.a(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Showing before the load finishes does nothing, but true is still returned, so the
            // host cannot tell the two cases apart from the result.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            return true;
        }

        @Override
        public void unregisterView() {
            if (mInterstitialAd != null) {
                // Detaches the listener so no further events reach the adapter or the callback.
                // The InterstitialAd reference is kept, so getAdObject still returns it.
                mInterstitialAd.setAdListener(null);
            }
            MLog.a(TAG, "unregisterView");
        }

        @Override
        public String getAdTypeName() {
            return "abi";
        }
    }
}
