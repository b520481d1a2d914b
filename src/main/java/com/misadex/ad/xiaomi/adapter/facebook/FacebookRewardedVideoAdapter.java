/*
 * Bridges Facebook Audience Network rewarded video into the mediation SDK's native adapter
 * contract. loadNativeAd runs the same validity and non-personalized checks as the native adapter
 * and initializes the SDK once per class. It keeps an optional RewardedVideoAdCallback from the
 * extras behind a weak reference, then creates and loads an inner FacebookRewardedVideoAd. That
 * wrapper relays load, error, click and impression events to the adapter. For impression, close
 * and completion it also calls the weakly held callback first. Showing is triggered through
 * registerViewForInteraction once the video has loaded.
 */
package com.misadex.ad.xiaomi.adapter.facebook;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookRewardedVideoAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookRewardedVideoAdapter";
    /**
     * This flag is separate from the native adapter's, so each adapter class runs its own
     * first-load initialization.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);
    /**
     * Held weakly so the adapter does not keep the caller's callback alive; every use checks get()
     * for null.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> extras) {
        MLog.d(TAG, "loadFacebook");
        if (!extrasAreValid(extras)) {
            MLog.d(TAG, "loadFacebook failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (extras.containsKey("is_non_personalized_ad")) {
            boolean isNonPersonalizedAd = (boolean) extras.get("is_non_personalized_ad");
            MLog.a(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            if (isNonPersonalizedAd) {
                MLog.a(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        if (!sIsInitialized.getAndSet(true)) {
            if (context != null) {
                MLog.b(TAG, "fb sdk init");
                AudienceNetworkAds.initialize(context);
            }
        }

        // Only a RewardedVideoAdCallback under this key is kept; any other value leaves
        // mWeakCallback as it was, which is null if nothing was stored before.
        Object object = extras.get("extra_object");
        if (object instanceof RewardedVideoAdCallback) {
            mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) object);
        }
        String placementId = (String) extras.get("placementid");

        // The adapter keeps no field for this wrapper; the context and placement id go straight
        // into the Facebook RewardedVideoAd.
        FacebookRewardedVideoAd ad = new FacebookRewardedVideoAd(context, placementId);
        ad.load();
    }

    @Override
    public void removeAdapterListener() {
        MLog.a(TAG, "removeAdapterListener");
        // Only detaches the adapter listener; the Facebook ad is released separately through the
        // wrapper's unregisterView.
        setNativeAdAdapterListener(null);
    }

    @Override
    public String getAdKeyType() {
        return "fbr";
    }

    @Override
    public long getDefaultCacheTime() {
        // 3,600,000 ms is 60 minutes.
        return 3600000L;
    }

    @Override
    public String getReportPkgName(String type) {
        return "fbr";
    }

    @Override
    public int getReportRes(String type) {
        int res = 0;
        return res;
    }


    public class FacebookRewardedVideoAd extends BaseNativeAd implements com.facebook.ads.RewardedVideoAdListener {

        private RewardedVideoAd mRewardedVideoAd;

        private FacebookRewardedVideoAd(Context context, String unitId) {
            mRewardedVideoAd = new RewardedVideoAd(context, unitId);
        }

        /**
         * The listener is attached before loadAd so the load result reaches this wrapper.
         */
        private void load() {
            mRewardedVideoAd.setAdListener(this);
            mRewardedVideoAd.loadAd();
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        /**
         * Shows the rewarded video if it has finished loading.
         */
        @Override
        public boolean registerViewForInteraction(View impressionView) {
            // show is called only when the ad exists and reports itself loaded. The returned true
            // does not say whether the video was shown.
            if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()) {
                mRewardedVideoAd.show();
            }
            return true;
        }

        @Override
        public void unregisterView() {
            if (mRewardedVideoAd != null) {
                MLog.d(TAG, "unregisterView");
                mRewardedVideoAd.destroy();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            MLog.a(TAG, "onAdFailedToLoad_fbr" + ", ErrorCode: " + adError.getErrorCode() + " ,ErrorMessage: " + adError.getErrorMessage());
            FacebookRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            MLog.d(TAG, "onAdLoaded_fbr");

            // Compares the ad passed to the callback with the one this wrapper created; a mismatch
            // is reported as a load failure.
            if (!mRewardedVideoAd.equals(ad)) {
                FacebookRewardedVideoAdapter.this.notifyNativeAdFailed("fb rewarded video fail to load");
            } else {
                FacebookRewardedVideoAdapter.this.notifyNativeAdLoaded(this);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            MLog.d(TAG, "onAdClicked_fbr");
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            MLog.d(TAG, "onLoggingImpression_fbr");
            // The host callback's onAdStarted runs before the adapter's impression notification.
            if (mWeakCallback != null) {
                RewardedVideoAdCallback cb = mWeakCallback.get();
                if (cb != null) {
                    cb.onAdStarted();
                }
            }
            notifyNativeAdImpression(this);
        }

        @Override
        public void onRewardedVideoClosed() {
            MLog.d(TAG, "onAdClosed_fbr");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback cb = mWeakCallback.get();
                if (cb != null) {
                    MLog.d(TAG, "onAdDismissed()");
                    cb.onAdDismissed();
                }
            }
            notifyRewardedAdDismissed(this);
        }

        /**
         * Completion raises completed and then rewarded, first on the host callback and then on
         * the adapter, so in both channels the reward follows completion.
         */
        @Override
        public void onRewardedVideoCompleted() {
            MLog.d(TAG, "onAdCompleted_fbr");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback cb = mWeakCallback.get();
                if (cb != null) {
                    cb.onAdCompleted();
                    cb.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public String getAdTypeName() {
            return "fbr";
        }
    }
}
