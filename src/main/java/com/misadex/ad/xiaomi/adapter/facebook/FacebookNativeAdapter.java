/*
 * Bridges Facebook Audience Network native and native-banner ads into the mediation SDK's native
 * adapter contract. loadNativeAd checks the extras and may refuse a non-personalized request. It
 * initializes the Facebook SDK through a static flag shared by every instance of this class,
 * stores the placement id, and hands the banner choice to an inner FacebookNativeAd, which builds
 * the Facebook ad and listens to it. Facebook callbacks copy the ad's text into the BaseNativeAd
 * fields and forward load, error, click and impression events to the outer adapter's notify
 * methods. The host then binds views through the list-based registerViewForInteraction, and
 * removeAdapterListener tears the views and the Facebook ad down.
 */
package com.misadex.ad.xiaomi.adapter.facebook;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "FacebookNativeAdapter";

    /**
     * Static, so one flag serves every instance of this adapter class in the process; getAndSet
     * lets only the first load call in the process reach the initialization block.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    private Context mContext;
    /**
     * Package-private and read by the inner loadAd when it builds the Facebook ad, so loadNativeAd
     * must set it before calling FacebookNativeAd.loadAd.
     */
    String mPlacementId;
    private FacebookNativeAd mFacebookNativeAd = null;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> extras) {
        mContext = context;
        // Invalid extras fail with a fixed code and return before SDK initialization or any
        // network request.
        if (!extrasAreValid(extras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        // Only an explicit true under this key stops the request; if the key is absent or false,
        // loading continues.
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

        boolean isNativeBanner = false;

        // A missing key or a non-Boolean value leaves the default false, so the full NativeAd
        // format is requested.
        if (extras.containsKey("is_native_banner")) {
            Object obj = extras.get("is_native_banner");
            if (obj instanceof Boolean) {
                isNativeBanner = (boolean) obj;
            }
        }

        mPlacementId = (String) extras.get("placementid");

        // This catch only covers exceptions thrown while building and starting the request; load
        // errors reported later arrive through onError instead.
        try {
            mFacebookNativeAd = new FacebookNativeAd();
            mFacebookNativeAd.loadAd(isNativeBanner);

        } catch (Exception e) {
            notifyNativeAdFailed("facebook load error");
            MLog.a(TAG, "Load error", e);
        }

    }

    /**
     * Clears the dismissed listener and destroys the views and the Facebook ad, then drops the
     * wrapper, so a second call does nothing beyond the super call.
     */
    @Override
    public void removeAdapterListener() {
        super.removeAdapterListener();
        if (mFacebookNativeAd != null) {
            mFacebookNativeAd.setOnAdDismissedListener(null);
            mFacebookNativeAd.unregisterView();
            mFacebookNativeAd = null;
        }
    }

    @Override
    public String getAdKeyType() {
        return "fb";
    }

    @Override
    public long getDefaultCacheTime() {
        // 1,800,000 ms is 30 minutes.
        return 1800000L;
    }

    @Override
    public String getReportPkgName(String type) {
        return "fb";
    }

    @Override
    public int getReportRes(String type) {
        int res = 0;
        return res;
    }

    /**
     * Wraps one Facebook native or native-banner ad as a BaseNativeAd and acts as its Facebook
     * listener, relaying events to the enclosing adapter.
     */
    private class FacebookNativeAd extends BaseNativeAd implements NativeAdListener {

        private NativeAdBase mNativeAd;

        private MediaView mMediaView;
        private AdIconView mAdIconView;

        private boolean mIsNativeBannerAd;

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            MLog.d(TAG, "Native ad finished downloading all assets.");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The identity check ties the callback to the ad this wrapper created; if
            // unregisterView has already nulled mNativeAd, the load is reported as a failure
            // instead.
            if (mNativeAd != null && mNativeAd == ad) {
                // Fields are filled before notifyNativeAdLoaded, so whoever receives the loaded
                // event sees populated title, body and rating.
                updateData();
                FacebookNativeAdapter.this.notifyNativeAdLoaded(FacebookNativeAd.this);
            } else {
                FacebookNativeAdapter.this.notifyNativeAdFailed("response is null");
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyNativeAdImpression(this);
        }

        private void updateData() {
            setTitle(mNativeAd.getAdvertiserName());
            setAdBody(mNativeAd.getAdBodyText());
            setAdCallToAction(mNativeAd.getAdCallToAction());
            setAdSocialContext(mNativeAd.getAdSocialContext());

            double startRate;

            // A missing star rating is reported as 0 rather than left unset.
            if (mNativeAd.getAdStarRating() != null) {
                startRate = mNativeAd.getAdStarRating().getValue();
            } else {
                startRate = 0;
            }

            setAdStarRate(startRate);

            setIsNativeBannerAd(mIsNativeBannerAd);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String logInfo = "fb" + "," + "ErrorCode:" + adError.getErrorCode() + " ," + "ErrorMessage: " +
                    adError.getErrorMessage();
            MLog.a(TAG, logInfo);
            FacebookNativeAdapter.this.notifyNativeAdFailed(String.valueOf(adError.getErrorCode()));
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyNativeAdClick(FacebookNativeAd.this);
        }

        @Override
        public String getAdTypeName() {
            return "fb";
        }

        @Override
        public String getRawString(int key) {
            return "";
        }

        /**
         * The Facebook ad is built from the outer adapter's mContext and mPlacementId. The
         * listener is attached before loadAd, so the load result reaches this wrapper.
         */
        public void loadAd(boolean isNativeBannerAd) {
            mIsNativeBannerAd = isNativeBannerAd;
            MLog.b(TAG, "Facebook placementId: " + mPlacementId + " ," + "IsNativeBannerAd: " + isNativeBannerAd);
            if (isNativeBannerAd) {
                mNativeAd = new NativeBannerAd(mContext, mPlacementId);
            } else {
                mNativeAd = new NativeAd(mContext, mPlacementId);

            }
            mNativeAd.setAdListener(this);
            mNativeAd.loadAd();
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The single-view overload refuses to bind and returns false; callers must pass a list
            // of clickable views.
            MLog.b(TAG, "Facebook nativeAd must use registerViewForInteraction(View view, List<View> clickableViews)");
            return false;
        }

        @Override
        public boolean registerViewForInteraction(View impressionView, List<View> clickableViews, View... clickableViewGroups) {
            if (impressionView == null || clickableViews == null || clickableViews.size() == 0 || clickableViewGroups == null) {
                MLog.b(TAG, "Parameter is null");
                return false;
            }
            // Picks the icon and media views out of the varargs; if several match, the last one
            // wins, and a type that is absent keeps its previous value, which may be null.
            for (View view : clickableViewGroups) {
                if (view instanceof AdIconView) {
                    mAdIconView = (AdIconView) view;
                }
                if (view instanceof MediaView) {
                    mMediaView = (MediaView) view;
                }
            }
            // A full NativeAd binds with both the media view and the icon, while a NativeBannerAd
            // takes only the icon.
            if (mNativeAd instanceof NativeAd) {
                ((NativeAd) mNativeAd).registerViewForInteraction(impressionView, mMediaView, mAdIconView, clickableViews);
            } else if (mNativeAd instanceof NativeBannerAd) {
                ((NativeBannerAd) mNativeAd).registerViewForInteraction(impressionView, mAdIconView, clickableViews);
            }

            return true;
        }

        @Override
        public boolean registerViewForInteraction(View impressionView, List<View> clickableViewList) {
            if (impressionView == null || clickableViewList == null || clickableViewList.size() == 0) {
                return false;
            }
            // Same icon and media scan as the varargs overload, but taken from the clickable list
            // itself.
            for (View view : clickableViewList) {
                if (view instanceof AdIconView) {
                    mAdIconView = (AdIconView) view;
                }
                if (view instanceof MediaView) {
                    mMediaView = (MediaView) view;
                }
            }
            if (mNativeAd instanceof NativeAd) {
                ((NativeAd) mNativeAd).registerViewForInteraction(impressionView, mMediaView, mAdIconView, clickableViewList);
            } else if (mNativeAd instanceof NativeBannerAd) {
                ((NativeBannerAd) mNativeAd).registerViewForInteraction(impressionView, mAdIconView, clickableViewList);
            }
            return true;
        }

        @Override
        public void unregisterView() {
            // The views are destroyed before the ad, and the ad's listener is cleared before
            // destroy, so no later Facebook callback reaches this wrapper.
            if (mMediaView != null) {
                mMediaView.destroy();
                mMediaView = null;
            }
            if (mAdIconView != null) {
                mAdIconView.destroy();
                mAdIconView = null;
            }
            if (mNativeAd != null) {
                mNativeAd.setAdListener(null);
                mNativeAd.unregisterView();
                mNativeAd.destroy();
                mNativeAd = null;
            }
        }
    }
}
