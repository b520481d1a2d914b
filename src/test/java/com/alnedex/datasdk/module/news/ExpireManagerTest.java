package com.alnedex.datasdk.module.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** When a scenario counts as expired: its own time, or the time set for every scenario. */
public class ExpireManagerTest {

    private final ExpireManager manager = ExpireManager.getInstance();
    private final long now = System.currentTimeMillis();

    @Before
    public void noExpiryForAll() {
        manager.setExpireTime(null, Long.MAX_VALUE);
    }

    @Test
    public void scenarioExpiresAtItsTimeUntilCleared() {
        manager.setExpireTime("a", now + 60_000);
        assertFalse(manager.isExpired("a"));
        manager.setExpireTime("a", now - 1);
        assertTrue(manager.isExpired("a"));
        manager.clearExpired("a");
        assertFalse(manager.isExpired("a"));
        manager.setExpired("a");
        assertTrue(manager.isExpired("a"));
        assertFalse(manager.isExpired("b"));
    }

    @Test
    public void timeForAllExpiresEachScenarioUntilItIsCleared() {
        manager.setExpireTime(null, now - 1);
        assertTrue(manager.isExpired("c") && manager.isExpired("d"));
        manager.clearExpired("c");
        assertFalse(manager.isExpired("c"));
        assertTrue(manager.isExpired("d"));

        // setting a new time for all expires the cleared scenarios again
        manager.setExpireTime(null, now - 1);
        assertTrue(manager.isExpired("c"));
    }
}
