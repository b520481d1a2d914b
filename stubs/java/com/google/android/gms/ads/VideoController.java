package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' VideoController (play-services-ads is not served): the stand-in's
 * native ads have an image, no video.
 */
public final class VideoController {

    public boolean hasVideoContent() {
        return false;
    }
}
