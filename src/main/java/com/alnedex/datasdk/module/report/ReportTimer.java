/*
 * Runs one background timer that asks ReportTriggerManager to upload the queued events with
 * REASON_TIMER, first after one interval and then every interval. Later calls to init return as
 * soon as the timer exists, so a second schedule is never created. Passing true creates a daemon
 * timer thread.
 */
package com.alnedex.datasdk.module.report;

import com.alnedex.core.config.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Triggers an upload of the queued events every AppConfig.INTERVAL milliseconds.
 */
public class ReportTimer {

    private static ReportTimer instance;
    private Timer timer;

    private ReportTimer() {
    }

    public static synchronized ReportTimer getInstance() {
        if (instance == null) {
            instance = new ReportTimer();
        }
        return instance;
    }

    public synchronized void init() {
        if (timer != null) {
            return;
        }
        timer = new Timer("xz-report-timer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_TIMER);
            }
        }, AppConfig.INTERVAL, AppConfig.INTERVAL);
    }
}
