package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.AdService;
import com.huawei.hms.ads.BannerAdSize;

/**
 * Stand-in for Huawei Ads Kit's BannerView (HMS ads is not served): a load fills it with a banner
 * of its size naming the ad id; a tap opens the ad (clicked, opened).
 */
public class BannerView extends FrameLayout {

    private String adId;
    private BannerAdSize bannerAdSize = BannerAdSize.BANNER_SIZE_360_144;
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
            }
        });
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The AdParam is ignored and the answer comes from AdService alone, whereas Huawei's
     * BannerView builds its ad request from it.
     */
    public void loadAd(AdParam adParam) {
        AdService.answer(() -> {
            if (adListener == null) {
                return;
            }
            if (AdService.noFill()) {
                adListener.onAdFailed(AdService.AD_NO_FILL);
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText(AdService.title(adId));
            banner.setGravity(Gravity.CENTER);
            banner.setBackgroundColor(Color.rgb(0xe5, 0x39, 0x35));
            float density = getResources().getDisplayMetrics().density;
            addView(banner, new LayoutParams((int) (bannerAdSize.getWidth() * density), (int) (bannerAdSize.getHeight() * density)));
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
