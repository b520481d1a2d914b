package com.misadex.api.ad;

/**
 * A parsed banner answer: its size in dp and the HTML markup that shows it.
 */
public interface IBannerAd {

    int getWidth();

    int getHeight();

    String getAdMarkup();
}
