package com.huawei.hms.ads;

import android.net.Uri;

/**
 * Stand-in for Huawei Ads Kit's Image asset (HMS ads is not served).
 */
public class Image {

    public Uri getUri() {
        return Uri.parse(AdService.IMAGE_URL);
    }
}
