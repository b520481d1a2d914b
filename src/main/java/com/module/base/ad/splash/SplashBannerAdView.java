/*
 * Banner layout for the splash screen: it inflates splash_banner_ad and places the ad's view into
 * adIVContainer at wrap-content size.
 */
package com.module.base.ad.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.module.base.R;

public class SplashBannerAdView extends RelativeLayout {

    public SplashBannerAdView(Context context) {
        super(context);
    }

    public SplashBannerAdView(Context context, AdModel adModel) {
        this(context);
        View.inflate(context, R.layout.splash_banner_ad, this);

        ViewGroup adContainer = findViewById(R.id.adIVContainer);
        // For ads on this one platform, the native ad adds itself into the container before the
        // generic ad view is attached.
        if ("Xiaomi".equals(adModel.getPlatform()) && adModel.getNativeAd() != null) {

            adModel.getNativeAd().addToContainer(adContainer);
        }
        View adView = adModel.getAdView();
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            AdUtils.removeFromParent(adView);
            adContainer.addView(adView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }


}
