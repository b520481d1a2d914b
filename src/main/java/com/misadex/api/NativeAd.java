package com.misadex.api;

import android.view.View;

import java.util.Collection;

/**
 * Read-only ad assets plus view registration for click and impression tracking.
 */
public interface NativeAd {

    String getTitle();

    String getDescription();

    String getIconUrl();

    String getImageUrl();

    String getCallToAction();
    //register the views that are used to represent the ad
    void registerView(View view, Collection<View> clickableViews);
}
