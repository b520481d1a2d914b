/*
 * Keeps one process-wide instance that sends a monitor event at most once per randomized interval.
 * The last send time is kept in shared preferences. `reportIfDue` first checks a feature switch,
 * then the elapsed time, and saves the new time before reporting.
 */
package com.miui.analytics.internal.heartbeat;

import android.content.Context;

import com.miui.analytics.internal.EventReporter;
import com.miui.analytics.internal.LogEvent;
import com.miui.analytics.internal.util.ContextUtils;
import com.miui.analytics.internal.util.IdentifierUtils;
import com.miui.analytics.internal.util.SharedPrefs;

import java.util.Random;

/**
 * 按随机间隔上报 monitor 事件。
 */
public class HeartbeatMonitor {
    private static volatile HeartbeatMonitor instance;
    private Context context;
    /**
     * 存储上次上报的时间。
     */
    private SharedPrefs heartbeatPrefs;

    private HeartbeatMonitor(Context context) {
        // Holds the application context rather than the caller's, since the singleton outlives any
        // single caller.
        this.context = ContextUtils.getAppContext(context);
        this.heartbeatPrefs = new SharedPrefs(this.context, "co", "heartbeat");
    }

    public static synchronized HeartbeatMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new HeartbeatMonitor(context);
        }
        return instance;
    }

    private synchronized long getLastTime() {
        // The default of 0 makes the first check always due, because the elapsed time then far
        // exceeds the longest possible interval.
        return heartbeatPrefs.getLong("time", 0L);
    }

    private synchronized void saveLastTime(long time) {
        heartbeatPrefs.putLong("time", time);
    }

    public synchronized void reportIfDue() {
        if (IdentifierUtils.isFeatureDisabled(context, "Monitor")) {
            return;
        }
        if (isIntervalElapsed()) {
            // The time is saved before sending, so a failed report is not retried until a later
            // interval passes.
            saveLastTime(System.currentTimeMillis());

            sendMonitorEvent();
        }
    }

    private boolean isIntervalElapsed() {
        long lastTime = getLastTime();
        // 12 小时加上 (-6, 6) 小时内的随机偏移
        long interval = new Random().nextLong() % (6 * 60 * 60 * 1000L) + 12 * 60 * 60 * 1000L;
        return System.currentTimeMillis() - lastTime >= interval;
    }

    /**
     * 发送MonitorEvent事件
     */
    private void sendMonitorEvent() {
        LogEvent event = new LogEvent(context, "com.miui.analytics", "analytics_monitor", "");
        EventReporter.getInstance(context).report(event);
    }
}
