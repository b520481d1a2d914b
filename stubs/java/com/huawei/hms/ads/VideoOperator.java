package com.huawei.hms.ads;

/**
 * Stand-in for Huawei Ads Kit's VideoOperator (HMS ads is not served): the stand-in's ads have an
 * image, no video.
 */
public class VideoOperator {

    public boolean hasVideo() {
        return false;
    }
}
