package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Facebook Audience Network's banner AdView (audience-network-sdk is not served): a
 * load fills it with a banner of its height naming the placement (or no fill); a tap is a click.
 */
public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        FbService.answer(() -> {
            if (adListener == null) {
                return;
            }
            if (FbService.noFill()) {
                adListener.onError(this, AdError.NO_FILL);
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText(FbService.title(placementId));
            banner.setGravity(Gravity.CENTER);
            banner.setBackgroundColor(Color.rgb(0x18, 0x77, 0xf2));
            float density = getResources().getDisplayMetrics().density;
            addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density)));
            adListener.onAdLoaded(this);
            adListener.onLoggingImpression(this);
        });
    }

    @Override
    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
