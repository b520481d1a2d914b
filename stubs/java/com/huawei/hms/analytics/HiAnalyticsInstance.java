// Stand-in for com.huawei.hms.analytics.HiAnalyticsInstance (Huawei HMS Analytics SDK, not served by Maven Central).
// Events are only written to logcat; nothing is sent anywhere.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {

    HiAnalyticsInstance() {
    }

    public void onEvent(String eventId, Bundle params) {
        Log.d("HiAnalytics", "onEvent " + eventId + " " + params);
    }
}
