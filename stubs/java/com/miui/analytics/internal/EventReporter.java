package com.miui.analytics.internal;

import android.content.Context;

import com.miui.analytics.internal.util.Logger;

/**
 * Stand-in for MIUI analytics' EventReporter (MIUI analytics is not served): there is no MIUI
 * analytics service to send to, so a reported event is logged.
 */
public final class EventReporter {

    private static EventReporter instance;

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void report(LogEvent event) {
        Logger.log("EventReporter", event.packageName + " " + event.eventName + " " + event.data);
    }
}
