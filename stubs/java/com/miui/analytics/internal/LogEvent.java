package com.miui.analytics.internal;

import android.content.Context;

/**
 * Stand-in for MIUI analytics' LogEvent (MIUI analytics is not served): one event of a package.
 */
public class LogEvent {

    public final String packageName;
    public final String eventName;
    public final String data;
    public final long time = System.currentTimeMillis();

    public LogEvent(Context context, String packageName, String eventName, String data) {
        this.packageName = packageName;
        this.eventName = eventName;
        this.data = data;
    }
}
