/*
 * Loads an AdMob rewarded video through the mediation SDK's adapter contract. loadNativeAd checks
 * the extras, keeps an optional RewardedVideoAdCallback weakly, reads the placement id and
 * non-personalized flag, then builds an inner AdmobRewardedVideoAd that registers itself as the
 * AdMob listener and starts the request. AdMob events return through that inner object, which
 * forwards them to the weak callback, the adapter's notify methods, or both. The inner class reads
 * the outer fields mWeakCallback and mIsNonPersonalizedAd, so they are set before load runs.
 */
package com.misadex.ad.xiaomi.adapter.google;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdmobRewardedVideoAdapter extends NativeAdAdapter {

    private static final String TAG = "AdmobRewardedVideoAdapter";

    /**
     * Held weakly so the adapter does not keep the caller's callback alive; each use checks both
     * the reference and its referent for null, since it stays null when extra_object is absent or
     * another type.
     */
    private WeakReference<RewardedVideoAdCallback> mWeakCallback;
    /**
     * Only overwritten when the key is present, so a true from an earlier load on this adapter
     * carries over; the stored value must be a non-null Boolean or the cast and unboxing throw.
     */
    private boolean mIsNonPersonalizedAd;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> localExtras) {
        MLog.d(TAG, "loadAdmob");
        if (!extrasAreValid(localExtras)) {
            MLog.d(TAG, "loadAdmob failed: extras are not valid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        Object extraObject = localExtras.get("extra_object");
        if (extraObject instanceof RewardedVideoAdCallback) {
            mWeakCallback = new WeakReference<>((RewardedVideoAdCallback) extraObject);
        }

        String admobSlot = (String) localExtras.get("placementid");
        if (localExtras.containsKey("is_non_personalized_ad")) {
            mIsNonPersonalizedAd = (Boolean) localExtras.get("is_non_personalized_ad");
            MLog.a(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }

        // A new inner ad for each load, reading the outer fields as they stand after the steps
        // above.
        AdmobRewardedVideoAd admobNativeAd = new AdmobRewardedVideoAd(context);
        admobNativeAd.load(admobSlot);
    }

    @Override
    public void removeAdapterListener() {
        MLog.a(TAG, "removeAdapterListener");
        setNativeAdAdapterListener(null);
    }

    @Override
    public String getAdKeyType() {
        return "abr";
    }

    @Override
    public String getReportPkgName(String curSlotID) {
        return "abr";
    }

    @Override
    public int getReportRes(String curSlotID) {
        return 0;
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour: 60 × 60 × 1000 = 3,600,000 ms.
        return 60 * 60 * 1000L;
    }

    public class AdmobRewardedVideoAd extends BaseNativeAd implements RewardedVideoAdListener {

        private Context mContext;
        private RewardedVideoAd mRewardedVideoAd;

        private AdmobRewardedVideoAd(Context context) {
            // The application context keeps this object from holding an Activity, and is also what
            // destroy later receives.
            mContext = context.getApplicationContext();
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        }

        private void load(String adUnitId) {
            Bundle bundle = new Bundle();
            if (mIsNonPersonalizedAd) {
                MLog.a(TAG, "Admob set isNonPersonalizedAd");
                bundle.putString("npa", "1");
            }
            // The listener is attached before loadAd so the load result reaches this object.
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            // The extras bundle stays empty unless the flag is set, in which case npa=1 asks AdMob
            // for non-personalized ads.
            mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
        }

        @Override
        public Object getAdObject() {
            return mRewardedVideoAd;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // Shows only after a successful load, yet returns true in every case.
            if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }

            return true;
        }

        @Override
        public void unregisterView() {
            if (mRewardedVideoAd != null) {
                MLog.d(TAG, "unregisterView");
                // Detaching the listener first stops later events from this instance reaching the
                // adapter.
                mRewardedVideoAd.setRewardedVideoAdListener(null);
                mRewardedVideoAd.destroy(mContext);
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            MLog.d(TAG, "onAdLoaded_abr");
            AdmobRewardedVideoAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            MLog.d(TAG, "onRewardedVideoAdOpened_abr");
            // Opening counts as the mediation impression, while video start only reaches the
            // callback.
            notifyNativeAdImpression(this);
        }

        @Override
        public void onRewardedVideoStarted() {
            MLog.d(TAG, "onLoggingImpression_abr");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdStarted();
                }
            }
        }

        /**
         * Completion is signalled from onRewarded instead.
         */
        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            MLog.d(TAG, "onAdClosed_abr");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
            // The caller's callback hears of the close before the adapter's listener.
            notifyRewardedAdDismissed(this);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            MLog.d(TAG, "onAdRewarded_abr");
            if (mWeakCallback != null) {
                RewardedVideoAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    // A reward reports completed then rewarded, in that order, to both the
                    // callback and the adapter.
                    callback.onAdCompleted();
                    callback.onAdRewarded();
                }
            }
            notifyRewardedAdCompleted(this);
            notifyRewardedAdRewarded(this);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            MLog.d(TAG, "onAdLeftApplication_abr");
            // Leaving the app is reported as a click.
            notifyNativeAdClick(this);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int onError) {
            // Detaches and destroys the AdMob instance before reporting; the int code becomes its
            // decimal string, so 3 becomes "3".
            unregisterView();
            MLog.b(TAG, "onAdFailedToLoad_abr, onError: " + onError);
            AdmobRewardedVideoAdapter.this.notifyNativeAdFailed(String.valueOf(onError));
        }

        @Override
        public String getAdTypeName() {
            return "abr";
        }
    }

}
