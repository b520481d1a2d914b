package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' MediaView (play-services-ads is not served): an empty frame.
 */
public final class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
