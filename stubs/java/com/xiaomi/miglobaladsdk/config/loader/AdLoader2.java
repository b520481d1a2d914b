package com.xiaomi.miglobaladsdk.config.loader;

import android.content.Context;

/**
 * Stand-in for the Xiaomi mediation SDK's ad loader (miglobaladsdk is not served): the managers
 * load on request, so starting it only records that it runs.
 */
public final class AdLoader2 {

    private static final AdLoader2 INSTANCE = new AdLoader2();

    private boolean started;

    public static AdLoader2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
