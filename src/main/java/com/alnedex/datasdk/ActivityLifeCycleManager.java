/*
 * Registers at most one application-wide lifecycle listener and keeps a running count of started
 * activities in a static field. The count only moves in the start and stop callbacks, and every
 * other callback is left empty.
 */
package com.alnedex.datasdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alnedex.datasdk.module.report.ReportTriggerManager;

/**
 * 监听前后台: counts started activities; when the last one stops the app went to the background,
 * and the queued report events are sent.
 */
class ActivityLifeCycleManager {

    private static boolean registered;
    private static int startedCount;

    static synchronized void init(Context context) {
        // Repeated calls do nothing, and so do contexts whose application context is not an
        // Application. The listener is added once, and counting starts only from the first
        // successful call.
        if (registered || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        registered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        startedCount++;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        startedCount--;
                        // The count is clamped at zero. A stop for an activity started before init
                        // would otherwise leave -1. With two activities started later, stopping
                        // one would then bring the count to 0 and report a background while the
                        // other is still started.
                        if (startedCount <= 0) {
                            startedCount = 0;
                            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_BACKGROUND);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
