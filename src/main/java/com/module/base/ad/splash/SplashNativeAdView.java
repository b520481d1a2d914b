/*
 * Layout for a native splash ad. Type 2 ads are handed to initBannerAdView; for others, the image
 * is sized by the ad's background aspect ratio, and for narrow images the call-to-action, logo and
 * description are hidden before AdUtils binds the ad to the view. Each touch-up is reported to the
 * WillClickListener before normal dispatch.
 */
package com.module.base.ad.splash;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.module.base.R;

public class SplashNativeAdView extends RelativeLayout {

    private WillClickListener mWillClickListener;
    private boolean mIsMeasured = false;

    public SplashNativeAdView(Context context) {
        super(context);
    }

    public SplashNativeAdView(Context context, AdModel adModel) {
        this(context);
        View.inflate(context, R.layout.splash_native_ad, this);

        if(2 == adModel.adType){
            initBannerAdView(adModel);
            return;
        }

        ImageView adBGIV = findViewById(R.id.ad_image_iv);
        TextView adDesc = findViewById(R.id.ad_desc_tv);
        View logoView = findViewById(R.id.splashLogoIV);

        // Skipped when either dimension is 0, which also avoids dividing by zero.
        if (adModel.bgHeight > 0 && adModel.bgWidth > 0) {
            // Example: 720 x 1280 gives 0.5625, so the ratio is "H,0.5625:1", the CTA and logo are
            // hidden (below 1.0) and the description too (below 0.65); 1280 x 720 gives about 1.78
            // and keeps all three.
            float ratio = (float) adModel.bgWidth / adModel.bgHeight;
            if (adBGIV.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) adBGIV.getLayoutParams()).dimensionRatio
                        = "H," + ratio + ":1";
            }
            if (ratio < 1.0f) {
                findViewById(R.id.ad_cta_tv).setVisibility(GONE);

                if(logoView != null){
                    logoView.setVisibility(GONE);
                }
            }

            if (ratio < 0.65) {
                adDesc.setVisibility(GONE);
            }

        }

        AdUtils.bindNativeAdView(context, adModel, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires on the last finger lift of every gesture, taps and swipes alike, before children
        // see the event; the event is not consumed here.
        if (MotionEvent.ACTION_UP == ev.getAction() && mWillClickListener != null) {
            mWillClickListener.onSplashAdWillClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setWillClickListener(WillClickListener adWillClickListener) {
        mWillClickListener = adWillClickListener;
    }

    public interface WillClickListener {
        void onSplashAdWillClick();
    }

    public void initBannerAdView(AdModel adModel){
        RelativeLayout adIVContainer = (RelativeLayout) findViewById(R.id.adContainer);
        // Clears the placeholder children from the inflated layout so only the banner content
        // remains.
        adIVContainer.removeAllViews();

        if ("Xiaomi".equals(adModel.getPlatform()) && adModel.getNativeAd() != null) {

            adModel.getNativeAd().addToContainer(adIVContainer);
        }
        View adView = adModel.getAdView();
        if (adView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            AdUtils.removeFromParent(adView);
            adIVContainer.addView(adView, params);
        }
    }
}
