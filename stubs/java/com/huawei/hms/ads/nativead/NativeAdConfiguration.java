package com.huawei.hms.ads.nativead;

/**
 * Stand-in for Huawei Ads Kit's NativeAdConfiguration (HMS ads is not served).
 */
public class NativeAdConfiguration {

    private final int choicesPosition;

    private NativeAdConfiguration(int choicesPosition) {
        this.choicesPosition = choicesPosition;
    }

    public int getChoicesPosition() {
        return choicesPosition;
    }

    public static final class Builder {
        private int choicesPosition = 1;

        public Builder setChoicesPosition(int choicesPosition) {
            this.choicesPosition = choicesPosition;
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration(choicesPosition);
        }
    }
}
