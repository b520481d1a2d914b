/*
 * Adapts an Audience Network AdView banner to the NativeAdAdapter contract. loadNativeAd checks
 * the extras in a fixed order: validity, the non-personalized flag, webview support and the banner
 * size list. Between these checks it initializes the Audience Network SDK once for all instances,
 * then maps the first requested height to an AdSize and starts a FacebookBannerAd load. The inner
 * ad forwards load, error, click and impression callbacks to the outer adapter, and
 * registerViewForInteraction moves the AdView into the container it is given. mContainerView is
 * shared between the inner ad and removeAdapterListener, so either side can empty and clear it.
 */
package com.misadex.ad.xiaomi.adapter.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * facebook adapter class : facebook banner
 *
 */
public class FacebookBannerAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookBannerAdapter";
    private static final int BANNER_HEIGHT_50 = 50;
    private static final int BANNER_HEIGHT_250 = 250;
    private static final int BANNER_HEIGHT_90 = 90;
    private AdSize mAdSize;
    private ViewGroup mContainerView;  //容器view
    private Context mContext;
    private List<BannerAdSize> mBannerSizes;
    /**
     * Static, so it is shared by every instance of this adapter; the atomic getAndSet lets only
     * the first load initialize the SDK.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> localExtras) {
        MLog.d(TAG, "load Fb banner");
        if (!extrasAreValid(localExtras)) {
            MLog.d(TAG, "load facebook banner failed : extras are invalid");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // A true is_non_personalized_ad ends the request with code 10016 and no ad request; false
        // or absent lets it continue.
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
        // A false support_webview fails the load with a text reason rather than a numeric code;
        // absent counts as supported.
        if (localExtras.containsKey("support_webview")) {
            boolean support = (boolean) localExtras.get("support_webview");
            if (!support) {
                MLog.b(TAG, "Failed: webview banner is not supported!");
                notifyNativeAdFailed(String.valueOf("webview not supported"));
                return;
            }
        }
        String placementId = (String) localExtras.get("placementid");

        // mBannerSizes stays on the instance, so when banner_ad_sizes is absent, a list kept from
        // an earlier load on the same adapter is used.
        if (localExtras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List<BannerAdSize>) localExtras.get("banner_ad_sizes");
        }
        if (mBannerSizes == null || mBannerSizes.isEmpty()) {
            MLog.b(TAG, "AdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // Only the first size is used, and only its height decides: 90 gives BANNER_HEIGHT_90, 250
        // gives RECTANGLE_HEIGHT_250 and 50 gives BANNER_HEIGHT_50. Any other height, e.g. 100,
        // fails with code 20004.
        BannerAdSize bannerSize = mBannerSizes.get(0);
        int height = bannerSize.getHeight();
        MLog.a(TAG, "height: " + height);
        if (height == BANNER_HEIGHT_90) {
            mAdSize = AdSize.BANNER_HEIGHT_90;
        } else if (height == BANNER_HEIGHT_250) {
            mAdSize = AdSize.RECTANGLE_HEIGHT_250;
        } else if (height == BANNER_HEIGHT_50) {
            mAdSize = AdSize.BANNER_HEIGHT_50;
        } else {
            MLog.b(TAG, "BannerAdSize is not supported! Height == " + height);
            notifyNativeAdFailed(String.valueOf(20004));
            return;
        }

        // The AdView is built on the application context when one exists, falling back to the
        // context passed in.
        mContext = getApplicationContext(context);

        FacebookBannerAd fb = new FacebookBannerAd(mContext, placementId, mAdSize);
        fb.loadAd();
    }

    @Override
    public void removeAdapterListener() {
        // Clearing the listener and emptying the container removes the banner from the screen once
        // the host drops this adapter.
        setNativeAdAdapterListener(null);

        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    private Context getApplicationContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }
        return context.getApplicationContext();
    }

    private class FacebookBannerAd extends BaseNativeAd implements AdListener {
        private AdView mAdView;

        private FacebookBannerAd(Context context, String placementId, AdSize size) {
            mAdView = new AdView(context, placementId, size);
            mAdView.setAdListener(this);
        }

        private void loadAd() {
            mAdView.loadAd();
        }

        @Override
        public Object getAdObject() {
            return mAdView;
        }

        @SuppressLint("WrongConstant")
        @Override
        public boolean registerViewForInteraction(View view) {
            // The previously recorded container is forgotten first, so a rejected view leaves no
            // container recorded.
            mContainerView = null;
            if (view == null) {
                MLog.b(TAG, "Container is null!");
                return false;
            }
            if (!(view instanceof ViewGroup)) {
                MLog.b(TAG, "Container is not ViewGroup!");
                return false;
            }
            mContainerView = (ViewGroup) view;
            if (mContainerView != null) {
                MLog.d(TAG, "registerViewForInteraction");
                // The container is emptied and the AdView detached from any earlier parent before
                // it is added, because a View can have only one parent and addView throws if it
                // already has one.
                mContainerView.removeAllViews();
                if (mAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                }
                mContainerView.addView(mAdView);
            }
            return true;
        }

        @Override
        public void unregisterView() {
            // Tears down both the container contents and the AdView; afterwards getAdObject
            // returns null and the banner cannot be shown again.
            if (mContainerView != null) {
                mContainerView.removeAllViews();
                mContainerView = null;
            }

			if (mAdView != null) {
				mAdView.destroy();
				mAdView = null;
			}
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            MLog.a(TAG, "onError:" + adError.getErrorCode() + adError.getErrorMessage());
            // The AdView is destroyed before the failure is reported, so a failed ad holds no
            // view.
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            FacebookBannerAdapter.this.notifyNativeAdFailed(adError.getErrorCode() + "");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            MLog.a(TAG, "onAdLoaded");
            FacebookBannerAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            MLog.a(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            MLog.a(TAG, "onLoggingImpression");
            notifyNativeAdImpression(this);
        }

        @Override
        public String getAdTypeName() {
            return "fbb";
        }
    }

    @Override
    public long getDefaultCacheTime() {
        return 3600000L;
    }

    @Override
    public String getAdKeyType() {
        return "fbb";
    }

    @Override
    public int getReportRes(String adType) {
        return 0;
    }

    @Override
    public String getReportPkgName(String adType) {
        return "fbb";
    }
}
