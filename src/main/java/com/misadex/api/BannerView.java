package com.misadex.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A banner ad as the RTB networks deliver it: a view the app adds to its layout and destroys when
 * it is done with the ad.
 */
public abstract class BannerView extends RelativeLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Releases the ad and the views that show it.
     */
    public abstract void destroy();
}
