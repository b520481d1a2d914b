/*
 * Exercises the task centre's rules without any screen: the day's read marks in StorageUtil,
 * reading time added through the "add_up_read_text_image" dispatcher action, and how the tab
 * configuration gates the module. Each test resets config and dispatches "destroy" first, then
 * acts and reads back through StorageUtil or the dispatcher.
 */
package com.module.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.TestServer;
import com.module.arouter.DispatcherUtils;
import com.module.base.config.ConfigMgr;
import com.module.integration.taskcenter.bean.TaskMgr;
import com.module.integration.util.StorageUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the task centre's jobs rest on: the day's marks go at the first session of a new day,
 * reading time adds up across stories against the target, and the module's tab gates its tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreRulesTest {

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
        DispatcherUtils.dispatch("destroy");
    }

    @Test
    public void theDaysMarksLastUntilTheFirstSessionOfTheNextDay() {
        StorageUtil.updateSessionTimestamp(app);
        StorageUtil.markNewsRead(app, "n1");
        StorageUtil.updateSessionTimestamp(app);
        // A second session on the same day keeps the mark.
        assertTrue(StorageUtil.isNewsRead(app, "n1"));

        // Writes the same preference StorageUtil reads, moved back 24 hours, so the next session
        // is treated as the first of a new day and clears the marks.
        SharedPreferenceHelp.saveLongToSharedPreferenceApply(app, "integration_global", "last_session_timestamp",
                System.currentTimeMillis() - 24 * 3600 * 1000L);
        StorageUtil.updateSessionTimestamp(app);
        assertFalse(StorageUtil.isNewsRead(app, "n1"));
    }

    @Test
    public void readingTimeAddsUpAcrossStoriesAndCarriesTheExcess() {
        // Trace with a 30 s target: a brings 20 s (no step); b brings 35 s, one step with 5 s left
        // over; b again adds nothing; c brings 25 s; d brings exactly 30 s, so reaching the target
        // counts.
        long target = TaskMgr.getInstance().getNewsReadTarget();
        assertEquals(30000L, target);
        DispatcherUtils.dispatch("add_up_read_text_image", 20000L, "a");
        assertFalse(StorageUtil.isNewsRead(app, "a"));
        DispatcherUtils.dispatch("add_up_read_text_image", 15000L, "b");   // 35 s: one step, 5 s kept
        assertTrue(StorageUtil.isNewsRead(app, "b"));
        DispatcherUtils.dispatch("add_up_read_text_image", 30000L, "b");   // a counted story adds nothing
        DispatcherUtils.dispatch("add_up_read_text_image", 20000L, "c");   // 25 s
        assertFalse(StorageUtil.isNewsRead(app, "c"));
        DispatcherUtils.dispatch("add_up_read_text_image", 5000L, "d");    // 30 s
        assertTrue(StorageUtil.isNewsRead(app, "d"));
    }

    @Test
    public void withoutItsTabTheModuleCountsNothing() throws Exception {
        // Version 3 of tabbarConfig lists only the :app_news and :app_user tabs, so this module
        // has no tab.
        ConfigMgr.getInstance(app).applyIncrConfig(app, new JSONObject("{\"ver\":\"3\",\"data\":[{\"configName\":\"tabbarConfig\","
                + "\"configData\":{\"tabs\":[{\"moduleId\":\":app_news\"},{\"moduleId\":\":app_user\"}]}}]}"));
        // 60 s is twice the target, yet no story is marked.
        DispatcherUtils.dispatch("add_up_read_text_image", 60000L, "g");
        assertFalse(StorageUtil.isNewsRead(app, "g"));
        // Both the entrance bar and the daily task are null without the tab.
        assertNull(DispatcherUtils.dispatch("key_taskcenterentrancebar"));
        assertNull(DispatcherUtils.dispatch("key_integrationdailytask"));
    }
}
