/*
 * Shows a banner ad's markup in a web view child once this layout is attached to a window. The
 * constructor that takes an ad stores it with its listener. The first attach creates a
 * BannerDisplayView, loads the markup at the ad's size and centers it. destroy drops the ad and
 * tears down the child.
 */
package com.misadex.api.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.misadex.api.BannerView;

public class BannerAdView extends BannerView {

    private BannerDisplayView bannerDisplayView = null;
    private IBannerAd bannerAd = null;
    private AdListener adListener = null;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, IBannerAd bannerAd, AdListener adListener) {
        super(context);
        this.bannerAd = bannerAd;
        this.adListener = adListener;
    }

    /**
     * Does nothing without an ad, so a view built from XML attributes stays empty; the child is
     * added only while it has no parent.
     */
    private void loadBannerAd() {
        if (bannerAd != null) {
            if (bannerDisplayView == null) {
                bannerDisplayView = new BannerDisplayView(getContext());
            }

            bannerDisplayView.setAdListener(adListener);
            bannerDisplayView.loadData(bannerAd.getWidth(), bannerAd.getHeight(), bannerAd.getAdMarkup());
            if (bannerDisplayView.getParent() == null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(bannerDisplayView, layoutParams);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Later attaches do not reload; after destroy the ad is null, so a re-attach adds nothing.
        if (bannerDisplayView == null) {
            loadBannerAd();
        }
    }

    @Override
    public void destroy() {
        if (bannerAd != null) {
            bannerAd = null;
        }

        if (bannerDisplayView != null) {
            bannerDisplayView.destroy();
            bannerDisplayView = null;
        }
    }


}
