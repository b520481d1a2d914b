/*
 * Adapts an Audience Network interstitial to the NativeAdAdapter contract. loadNativeAd runs the
 * same validity and non-personalized checks as the banner adapter and initializes the SDK once for
 * all instances. It keeps an optional InterstitialAdCallback from extra_object behind a
 * WeakReference, then starts a FacebookInterstitialAd load. mPendingAd tracks that load until
 * onAdLoaded hands it on, so removeAdapterListener destroys only an ad the host never received.
 * Showing goes through registerViewForInteraction; displayed and dismissed events go to the weak
 * callback, while the other events go to the adapter's notify methods.
 */
package com.misadex.ad.xiaomi.adapter.facebook;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookInterstitialAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookInterstitialAdapter";
    /**
     * Held weakly, so the adapter does not keep the caller's callback alive; each event reads it
     * again and skips it once it has been collected.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);
    /** The ad of the current load until it is handed on as loaded. */
    private FacebookInterstitialAd mPendingAd;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> localExtras) {

        if (!extrasAreValid(localExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        if (localExtras.containsKey("is_non_personalized_ad")) {
            boolean isNonPersonalizedAd = (boolean) localExtras.get("is_non_personalized_ad");
            MLog.a(TAG, "isNonPersonalizedAd: "
                    + isNonPersonalizedAd);
            if (isNonPersonalizedAd) {
                MLog.a(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }
        // init
        if (!sIsInitialized.getAndSet(true) && context != null) {
            MLog.b(TAG, "fb sdk init");
            AudienceNetworkAds.initialize(context);
        }

        Object object = localExtras.get("extra_object");
        // A missing or differently typed extra_object leaves any callback from an earlier load in
        // place.
        if (object instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<>((InterstitialAdCallback) object);
        }
        String placementId = (String) localExtras.get("placementid");
        FacebookInterstitialAd fb = new FacebookInterstitialAd(context, placementId);
        // Recorded before the load starts, so a removeAdapterListener that comes before the result
        // can still destroy it.
        mPendingAd = fb;
        fb.load();
    }

    @Override
    public void removeAdapterListener() {
        MLog.a(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
        // Only an ad that is still pending is destroyed; one already handed on through onAdLoaded
        // is left to the host.
        if (mPendingAd != null) {
            mPendingAd.unregisterView();
            mPendingAd = null;
        }
    }

    @Override
    public long getDefaultCacheTime() {
        return 1800000L;
    }

    @Override
    public String getAdKeyType() {
        return "fbi";
    }

    @Override
    public int getReportRes(String adType) {
        return 0;
    }

    @Override
    public String getReportPkgName(String adType) {
        return "fbi";
    }

    private class FacebookInterstitialAd extends BaseNativeAd implements InterstitialAdListener {
        private InterstitialAd mInterstitialAd;

        private FacebookInterstitialAd(Context context, String placementId) {
            mInterstitialAd = new InterstitialAd(context, placementId);
        }

        private void load() {
            MLog.a(TAG, "load");
            // The listener is attached at load time; unregisterView clears it again.
            mInterstitialAd.setAdListener(this);
            mInterstitialAd.loadAd();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Displayed and dismissed events have no adapter notify call here and reach only the
            // weak callback, and only while it is still reachable.
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDisplayed();
                }
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            MLog.a(TAG, "fbi,ErrorCode: " + adError.getErrorCode() + " ,ErrorMessage: " + adError.getErrorMessage());
            // The failure is reported first, then the SDK ad is destroyed. mPendingAd still points
            // at this wrapper, so a later removeAdapterListener calls unregisterView again, which
            // the null check turns into a no-op.
            FacebookInterstitialAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
            unregisterView();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            MLog.a(TAG, "onAdLoaded");
            // A callback for a different Ad object is reported as a failed load, and this wrapper
            // stays pending.
            if (!mInterstitialAd.equals(ad)) {
                FacebookInterstitialAdapter.this.notifyNativeAdFailed("fb interstitial fail to load");
                return;
            }
            // mPendingAd is cleared only while it still refers to this wrapper, so a newer load
            // started in the meantime keeps its own pending entry.
            if (mPendingAd == this) {
                mPendingAd = null;
            }
            FacebookInterstitialAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyNativeAdImpression(this);
        }

        @Override
        public Object getAdObject() {
            return mInterstitialAd;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Ignores the view and shows the interstitial only when it is loaded. It returns true
            // even when nothing is shown, e.g. after unregisterView has nulled the ad.
            if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            }
            return true;
        }

        @Override
        public void unregisterView() {
            // Destroys the ad, drops its listener and nulls the reference; a second call finds
            // null and does nothing.
            if (mInterstitialAd != null) {
                MLog.a(TAG, "unregisterView");
                mInterstitialAd.destroy();
                mInterstitialAd.setAdListener(null);
                mInterstitialAd = null;
            }
        }

        @Override
        public String getAdTypeName() {
            return "fbi";
        }
    }
}
