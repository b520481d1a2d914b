package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.Image;

/**
 * Stand-in for Huawei Ads Kit's MediaContent (HMS ads is not served): the ad's image.
 */
public class MediaContent {

    private final Image image;

    public MediaContent(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
