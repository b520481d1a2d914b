/*
 * Loads an AdMob unified native ad and exposes its text and image URLs to the host framework
 * through BaseNativeAd. loadNativeAd validates the extras and creates an inner AdmobNativeAd,
 * stored in mAdmobNativeAd. That object reads the unit id, the non-personalized flag and an
 * optional LoadConfigBean from the extras to build an AdLoader. The loader delivers the ad to
 * onUnifiedNativeAdLoaded, which copies headline, body, first image, icon and call to action into
 * the base fields before reporting the load. The loader's AdListener reports failures, impressions
 * and clicks. registerViewForInteraction binds nothing here; removeAdapterListener and
 * unregisterView destroy the loaded ad.
 */
package com.misadex.ad.xiaomi.adapter.google;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

public class AdmobNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "AdmobNativeAdapter";

    /**
     * Holds the most recent native ad object so removeAdapterListener can release it; each
     * loadNativeAd call replaces it.
     */
    private AdmobNativeAd mAdmobNativeAd = null;

    @Override
    public void loadNativeAd(@NonNull Context context, @NonNull Map<String, Object> localExtras) {

        // Validate ad configuration data.
        if (!extrasAreValid(localExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        mAdmobNativeAd = new AdmobNativeAd(context, localExtras);
        mAdmobNativeAd.loadAd();
    }

    @Override
    public void removeAdapterListener() {
        // After the base behaviour runs, this detaches the dismissal listener, destroys any loaded
        // UnifiedNativeAd through unregisterView, and drops the reference.
        super.removeAdapterListener();
        if (null != mAdmobNativeAd) {
            mAdmobNativeAd.setOnAdDismissedListener(null);
            mAdmobNativeAd.unregisterView();
            mAdmobNativeAd = null;
        }
    }

    @Override
    public String getAdKeyType() {
        return "ab";
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour in milliseconds: 3,600,000.
        return 1 * 60 * 60 * 1000L;
    }

    @Override
    public String getReportPkgName(String packageName) {
        return "ab";
    }

    @Override
    public int getReportRes(String packageName) {
        return 0;
    }

    private class AdmobNativeAd extends BaseNativeAd implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

        /**
         * Stored as given, not copied; loadAd reads the unit id, the non-personalized flag and the
         * load config from it.
         */
        private Map<String, Object> mExtras;
        private UnifiedNativeAd mNativeAd;
        private Context mContext;

        public AdmobNativeAd(@NonNull Context context, @Nullable Map<String, Object> extras) {
            // The application context is what AdLoader.Builder receives in loadAd.
            mContext = context.getApplicationContext();
            mExtras = extras;
        }

        @Override
        public boolean registerViewForInteraction(View container) {
            // Binds nothing to the given view and always reports success. The UnifiedNativeAd is
            // reachable through getAdObject.
            return true;
        }

        @Override
        public void unregisterView() {
            if (null != mNativeAd) {
                mNativeAd.destroy();
                mNativeAd = null;
            }
        }

        @Override
        public Object getAdObject() {
            // Null until onUnifiedNativeAdLoaded runs, and null again after unregisterView.
            return mNativeAd;
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            // The fields are copied before the ad is stored and the host is notified, so they are
            // already filled when notifyNativeAdLoaded fires.
            setUpData(unifiedNativeAd);
            mNativeAd = unifiedNativeAd;
            AdmobNativeAdapter.this.notifyNativeAdLoaded(this);
        }

        private void setUpData(@NonNull UnifiedNativeAd unifiedNativeAd) {
            this.setTitle(unifiedNativeAd.getHeadline());
            this.setAdBody(unifiedNativeAd.getBody());
            // Only the first image becomes the cover. A null or empty list, a null image or a null
            // URI leaves the cover URL unset.
            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            if (images != null && !images.isEmpty()) {
                NativeAd.Image image = images.get(0);
                if (null != image && null != image.getUri()) {
                    this.setAdCoverImageUrl(image.getUri().toString());
                }
            }
            NativeAd.Image adIcon = unifiedNativeAd.getIcon();
            // The icon URL is set only when both the icon and its URI are present.
            if(null != adIcon && null != adIcon.getUri()) {
                this.setAdIconUrl(adIcon.getUri().toString());
            }

            this.setAdCallToAction(unifiedNativeAd.getCallToAction());
        }

        @Override
        public String getAdTypeName() {
            return "ab";
        }

        public void loadAd() {
            String mUnitId = (String) mExtras.get("placementid");
            MLog.b(TAG, "ADMOB: mUnitId:" + mUnitId);

            // The load config is optional; without it, the AdChoices position keeps its default.
            LoadConfigBean bean = null;
            if (mExtras.containsKey("load_config_adapter")) {
                bean = (LoadConfigBean) mExtras.get("load_config_adapter");
            }

            AdLoader.Builder builder  = null;
            boolean isNonPersonalizedAd = false;
            if (mExtras.containsKey("is_non_personalized_ad")) {
                isNonPersonalizedAd = (boolean)mExtras.get("is_non_personalized_ad");
                MLog.a(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            }
            // Translates the host's AdChoices constants into AdMob's, defaulting to top right. For
            // example, a positionAB equal to the host's ADCHOICES_BOTTOM_LEFT yields AdMob's
            // ADCHOICES_BOTTOM_LEFT. Any value outside the four known constants keeps the default.
            int position = NativeAdOptions.ADCHOICES_TOP_RIGHT;
            if (bean != null) {
                if (bean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_LEFT) {
                    position = NativeAdOptions.ADCHOICES_TOP_LEFT;
                } else if (bean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_RIGHT) {
                    position = NativeAdOptions.ADCHOICES_TOP_RIGHT;
                } else if (bean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT) {
                    position = NativeAdOptions.ADCHOICES_BOTTOM_LEFT;
                } else if (bean.positionAB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_RIGHT) {
                    position = NativeAdOptions.ADCHOICES_BOTTOM_RIGHT;
                }
            }

            // Video assets in the native ad start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(position)
                    .build();
            builder = new AdLoader.Builder(mContext, mUnitId);

            // This object is registered as the receiver of loaded unified native ads; the
            // AdListener handles the remaining events.
            AdLoader adLoader = builder.forUnifiedNativeAd(this)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            MLog.b(TAG, "ADMOB: errorCode:" + errorCode);
                            // The numeric error code is reported as a decimal string.
                            AdmobNativeAdapter.this.notifyNativeAdFailed(String.valueOf(errorCode));
                        }

                        @Override
                        public void onAdImpression() {
                            // AdMob's own impression event drives the host impression, unlike the
                            // banner, which reports one when the view is attached.
                            notifyNativeAdImpression(AdmobNativeAd.this);
                        }

                        @Override
                        public void onAdOpened() {
                            // Opening the ad is reported to the host as a click.
                            notifyNativeAdClick(AdmobNativeAd.this);
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();

            // The extras bundle always goes into the request; it gets npa set to "1" only when the
            // non-personalized flag was true in the extras.
            Bundle extras = new Bundle();
            if (isNonPersonalizedAd) {
                MLog.a(TAG, "Admob set isNonPersonalizedAd");
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adLoader.loadAd(adRequest);
        }

    }
}
