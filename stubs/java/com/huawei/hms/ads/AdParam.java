package com.huawei.hms.ads;

/**
 * Stand-in for Huawei Ads Kit's AdParam (HMS ads is not served).
 */
public class AdParam {

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
