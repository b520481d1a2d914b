/*
 * Checks the shared news de-duplication manager: ids recorded under one scenario key are reported
 * by isUnimpressed only for that key. reset(key) forgets one scenario while the others keep
 * theirs, and init() empties them all.
 */
package com.alnedex.datasdk.module.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Delivered ids are remembered per scenario until that scenario (or all) is reset. */
public class NewsInfoDeDuplicationManagerTest {

    @Test
    public void recordsPerScenarioUntilReset() {
        NewsInfoDeDuplicationManager manager = NewsInfoDeDuplicationManager.getInstance();
        // init() comes first because the singleton may still hold records from earlier tests.
        manager.init();
        manager.record("a", "1");
        manager.record("b", "1");
        assertTrue(manager.isUnimpressed("a", "1"));
        assertFalse(manager.isImpressed("a", "1"));
        assertFalse(manager.isUnimpressed("a", "2"));

        manager.reset("a");
        assertFalse(manager.isUnimpressed("a", "1"));
        assertTrue(manager.isUnimpressed("b", "1"));

        manager.init();
        assertFalse(manager.isUnimpressed("b", "1"));
    }
}
