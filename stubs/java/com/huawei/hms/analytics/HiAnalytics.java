// Stand-in for com.huawei.hms.analytics.HiAnalytics (Huawei HMS Analytics SDK, not served by Maven Central).
// Hands out one HiAnalyticsInstance per process; nothing is sent anywhere.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
