package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Facebook Audience Network's AdIconView (audience-network-sdk is not served): the frame the
 * ad's asset is drawn in.
 */
public class AdIconView extends FrameLayout {

    public AdIconView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
