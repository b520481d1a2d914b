/*
 * Checks that the start-up task pass runs its version check once and then skips it until its bits
 * are reset. The test first waits for a uid. It then counts each ACTION_CHECK_VERSION notification
 * through an EventEye observer and requests all tasks three times. The process-wide InitiateTask
 * bits are the shared state; only the calls to reset() between passes decide whether the check
 * runs again.
 */
package com.module.news.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.module.base.config.ConfigMgr;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The start-up sync's task bits: a done task is skipped by later passes until reset() clears the bits. */
@RunWith(RobolectricTestRunner.class)
public class InitiateTaskTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
    }

    /**
     * Polls the condition every 20 ms of real time and idles the main looper before each poll, for
     * at most millis. On a timeout it returns quietly, so the assertion after the call decides the
     * result. The last idle runs any work posted after the final check.
     */
    private static void await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDoneTaskIsSkippedUntilReset() throws InterruptedException {
        // Waits up to 30 s for the uid manager to hold a non-empty uid before any pass is
        // requested.
        await(30000, () -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        AtomicInteger versionChecks = new AtomicInteger();
        // Each notification adds one to the count, so the count equals the number of passes that
        // ran the version-check task.
        EventEye.registerObserver("ACTION_CHECK_VERSION", "InitiateTaskTest", (action, o, bundle) -> versionChecks.incrementAndGet());

        // Clears any bits left by earlier tests, so the first pass runs the check.
        InitiateTask.reset();
        InitiateTask.getInstance().requestAllTasks(1);
        await(30000, () -> versionChecks.get() == 1);
        assertEquals(1, versionChecks.get());

        InitiateTask.getInstance().requestAllTasks(1);
        // Without a reset, a second notification should never arrive. The wait therefore runs its
        // full 8 s, and the count must still be 1.
        await(8000, () -> versionChecks.get() > 1);
        assertEquals(1, versionChecks.get());

        // Once reset clears the bits, the next pass runs the check again and the count goes from 1
        // to 2.
        InitiateTask.reset();
        InitiateTask.getInstance().requestAllTasks(1);
        await(30000, () -> versionChecks.get() == 2);
        assertEquals(2, versionChecks.get());
    }
}
