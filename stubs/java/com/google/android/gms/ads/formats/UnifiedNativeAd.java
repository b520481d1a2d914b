package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdService;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (play-services-ads is not served): the assets of
 * an ad built from the unit id; shown and clicked through UnifiedNativeAdView, which tells the
 * loader's AdListener.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    private final String adUnitId;
    private final String headline;
    private AdListener adListener;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.headline = AdService.headline(adUnitId);
        this.adListener = adListener;
    }

    AdListener getAdListener() {
        return adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return "An ad of unit " + adUnitId;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(getIcon());
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return null;
            }

            @Override
            public Uri getUri() {
                return Uri.parse(AdService.IMAGE_URL);
            }

            @Override
            public double getScale() {
                return 1;
            }
        };
    }

    public String getCallToAction() {
        return "Open";
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
        adListener = null;
    }
}
