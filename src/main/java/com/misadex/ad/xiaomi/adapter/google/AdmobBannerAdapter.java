/*
 * Loads a fixed-size AdMob banner for the host ad framework, which drives it through the
 * NativeAdAdapter contract. loadNativeAd checks the extras and takes the first requested banner
 * size. It then builds an inner AdmobBannerAd that wraps an AdView, and the AdView's listener
 * reports load, failure and click back through the adapter's notify methods. When the host
 * registers a container, the AdView is moved into it and an impression is reported; unregisterView
 * or removeAdapterListener empty that container, and unregisterView also destroys the AdView. The
 * non-personalized flag and the container are adapter fields shared with the inner ad object.
 */
package com.misadex.ad.xiaomi.adapter.google;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

public class AdmobBannerAdapter extends NativeAdAdapter {

    private static final String TAG = "AdmobBannerAdapter";
    private static final int WIDTH = 320;
    private static final int HEIGHT = 50;

    /**
     * Set in loadNativeAd and read by AdmobBannerAd.loadAd when the request is built. It is only
     * assigned when the key is present, so a value from an earlier load on this adapter carries
     * over.
     */
    private boolean mIsNonPersonalizedAd;
    /**
     * The ViewGroup that currently holds the AdView. It is set by registerViewForInteraction and
     * emptied and cleared by removeAdapterListener or unregisterView.
     */
    private ViewGroup mContainerView;
    /**
     * Like the flag above, this is only replaced when the extras carry the key, so sizes from an
     * earlier call stay in use.
     */
    private List<BannerAdSize> mBannerSizes;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> localExtras) {
        MLog.d(TAG, "load Ab banner");
        // Validate ad configuration data.
        if (!extrasAreValid(localExtras)) {
            MLog.d(TAG, "load admob banner failed : extras are invalid");
            // Failure code reported when the base class rejects the extras; the same code is
            // reused below when no banner size is available.
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // Only an explicit false blocks loading; a missing key lets the load go on. The unboxing
        // cast requires the value to be a Boolean.
        if(localExtras.containsKey("support_webview") && !(boolean)localExtras.get("support_webview")){
            MLog.b(TAG, "Failed: webview banner is not supported!");
            notifyNativeAdFailed(String.valueOf("webview not supported"));
            return;
        }

        if (localExtras.containsKey("is_non_personalized_ad")) {
            mIsNonPersonalizedAd = (boolean)localExtras.get("is_non_personalized_ad");
            MLog.a(TAG, "isNonPersonalizedAd: " + mIsNonPersonalizedAd);
        }
        // Used unchanged as the AdMob ad unit id for the AdView.
        String adUnitId = (String) localExtras.get("placementid");
        if(localExtras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List<BannerAdSize>) localExtras.get("banner_ad_sizes");
        }
        // Fails when neither this call nor an earlier one supplied a non-empty size list.
        if (mBannerSizes == null || mBannerSizes.isEmpty()) {
            MLog.b(TAG, "AdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // Only the first size is requested. For example, a list of [320x50, 300x250] produces
        // AdSize(320, 50).
        BannerAdSize bannerAdSize = mBannerSizes.get(0);
        MLog.a(TAG, "width" + bannerAdSize.getWidth() + "height"+ bannerAdSize.getHeight());
        AdSize adSize = new AdSize(bannerAdSize.getWidth(), bannerAdSize.getHeight());
        context = getApplicationContext(context);
        // The new ad object reaches the host only through notifyNativeAdLoaded, once AdMob reports
        // a successful load.
        AdmobBannerAd admobBannerAd = new AdmobBannerAd(context, adUnitId, adSize);
        admobBannerAd.loadAd();
    }

    @Override
    public void removeAdapterListener(){
        // Clears the host listener, then empties and drops the container. The AdView is not
        // destroyed here; that happens in unregisterView.
        setNativeAdAdapterListener(null);
        if(mContainerView != null){
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    /**
     * Returns the application context when there is one; otherwise returns the given context
     * unchanged, including null.
     */
    private Context getApplicationContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return context;
        } else {
            return context.getApplicationContext();
        }
    }

    @Override
    public String getAdKeyType() {
        return "abb";
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
        return 1 * 60 * 60 * 1000L;
    }

    @Override
    public String getReportPkgName(String packageName) {
        return "abb";
    }

    @Override
    public int getReportRes(String packageName) {
        return 0;
    }

    /**
     * Inner, non-static class, so it reads the outer adapter's non-personalized flag and writes
     * its container field.
     */
    private class AdmobBannerAd extends BaseNativeAd {

        private AdView mAdView;

        private AdmobBannerAd(Context context, String currentAdUnitId, AdSize adSize) {
            mAdView = new AdView(context);
            // Size and unit id must be set on the AdView before loadAd issues the request.
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(currentAdUnitId);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    MLog.a(TAG, "recall onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    MLog.a(TAG, "onError:" + errorCode);
                    // The failed AdView is destroyed and dropped. After that, getAdObject returns
                    // null and unregisterView skips the destroy step.
                    if (mAdView != null) {
                        mAdView.destroy();
                        mAdView = null;
                    }
                    // The numeric error code is passed as a decimal string; for example, 3 becomes
                    // "3".
                    AdmobBannerAdapter.this.notifyNativeAdFailed("" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    MLog.a(TAG, "onAdLeftApplication");
                    // Leaving the app is what counts as a click for this banner; onAdOpened only
                    // logs.
                    notifyNativeAdClick(AdmobBannerAd.this);
                }

                @Override
                public void onAdOpened() {
                    MLog.a(TAG, "onAdOpened");
                }


                @Override
                public void onAdLoaded() {
                    MLog.a(TAG, "onAdLoaded");
                    // Hands the loaded wrapper to the host, which then passes a container to
                    // registerViewForInteraction to display it.
                    AdmobBannerAdapter.this.notifyNativeAdLoaded(AdmobBannerAd.this);
                }
            });
        }


        /**
         * An extras bundle is always attached to the request; it is empty unless the
         * non-personalized flag is set.
         */
        private void loadAd() {
            Bundle extras = new Bundle();
            if (mIsNonPersonalizedAd) {
                MLog.a(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        }

        @Override
        public Object getAdObject() {
            return mAdView;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            MLog.a(TAG, "register View");
            // Cleared before the checks, so a rejected view leaves no container recorded.
            mContainerView = null;
            if(view == null){
                MLog.b(TAG, "Container is null!");
                return false;
            }
            if(!(view instanceof ViewGroup)){
                MLog.b(TAG, "Container is not ViewGroup!");
                return false;
            }

            mContainerView = (ViewGroup)view;
            if(mContainerView != null){
                    mContainerView.removeAllViews();
                    // An Android view can have only one parent, so the AdView is detached from any
                    // previous container first; without this, addView would throw
                    // IllegalStateException.
                    if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    }
                    mContainerView.addView(mAdView);
                    // The impression is reported as soon as the AdView is attached, not when it
                    // becomes visible on screen.
                    notifyNativeAdImpression(AdmobBannerAd.this);
                }
            return true;
        }

        @Override
        public void unregisterView() {
            MLog.a(TAG, "unregister View");
            if(mContainerView != null){
                mContainerView.removeAllViews();
                mContainerView = null;
            }
            if (mAdView != null) {
                // Destroys the AdView, detaches its listener and drops it. This wrapper cannot
                // show an ad again afterwards.
                mAdView.destroy();
                mAdView.setAdListener(null);
                mAdView=null;
            }
        }


        @Override
        public String getAdTypeName() {
            return "abb";
        }
    }

}
