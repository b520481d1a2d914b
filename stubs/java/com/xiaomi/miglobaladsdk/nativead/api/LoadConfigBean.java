package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;

/**
 * Stand-in for the Xiaomi mediation SDK's LoadConfigBean (miglobaladsdk is not served).
 */
public class LoadConfigBean {

    public static final class NativeAdOptions {
        public static final int ADCHOICES_TOP_LEFT = 0;
        public static final int ADCHOICES_TOP_RIGHT = 1;
        public static final int ADCHOICES_BOTTOM_RIGHT = 2;
        public static final int ADCHOICES_BOTTOM_LEFT = 3;
    }

    public Activity activity;
    public int positionAB = NativeAdOptions.ADCHOICES_TOP_RIGHT;

    public static final class Builder {
        private final LoadConfigBean bean = new LoadConfigBean();

        public Builder setActivity(Activity activity) {
            bean.activity = activity;
            return this;
        }

        public Builder setAdChoicesPosition(int position) {
            bean.positionAB = position;
            return this;
        }

        public LoadConfigBean build() {
            return bean;
        }
    }
}
