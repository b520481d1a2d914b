package com.miui.zeus.monitor.crash;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the Xiaomi zeus crash monitor (not served): once started, an uncaught exception
 * from one of the watched packages is logged under the monitor's tag before the previous handler
 * gets it.
 */
public final class CrashMonitor {

    private static final CrashMonitor INSTANCE = new CrashMonitor();

    private List<String> packages;
    private boolean debug;
    private boolean started;

    public static CrashMonitor getInstance() {
        return INSTANCE;
    }

    public CrashMonitor setMonitorPackages(List<String> packages) {
        this.packages = packages;
        return this;
    }

    public CrashMonitor setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public synchronized void start(Context context, final String tag) {
        if (started) {
            return;
        }
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (isWatched(e)) {
                Log.e(tag, "crash in an ad package", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    private boolean isWatched(Throwable e) {
        if (packages == null) {
            return false;
        }
        for (StackTraceElement element : e.getStackTrace()) {
            for (String prefix : packages) {
                if (element.getClassName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
