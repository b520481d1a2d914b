package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;

/**
 * Stand-in for Google Ad Manager's PublisherAdRequest (play-services-ads is not served).
 */
public final class PublisherAdRequest extends AdRequest {

    private PublisherAdRequest() {
        super(new HashMap<>());
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
