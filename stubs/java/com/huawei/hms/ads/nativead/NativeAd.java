package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdService;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Huawei Ads Kit's NativeAd (HMS ads is not served): the assets of an ad built from
 * the ad id; shown and clicked through NativeView, which tells the loader's AdListener.
 */
public class NativeAd {

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String adId;
    private final String title;
    private AdListener adListener;

    public NativeAd(String adId, AdListener adListener) {
        this.adId = adId;
        this.title = AdService.title(adId);
        this.adListener = adListener;
    }

    AdListener getAdListener() {
        return adListener;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "An ad of " + adId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdSource() {
        return "Huawei";
    }

    public List<Image> getImages() {
        return Collections.singletonList(AdService.image());
    }

    public Image getIcon() {
        return AdService.image();
    }

    public MediaContent getMediaContent() {
        return new MediaContent(AdService.image());
    }

    public VideoOperator getVideoOperator() {
        return new VideoOperator();
    }

    public void destroy() {
        adListener = null;
    }
}
