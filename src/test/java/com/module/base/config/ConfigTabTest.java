/*
 * Tests ConfigTab's parser and how ConfigMgr applies a tabbar config. The parser test feeds JSON
 * straight in. The second test starts from the six built-in tabs, applies an incremental config,
 * checks the tab list and module gating through CommonUtil, and then checks that the config
 * survives a ConfigMgr reset. setUp resets ConfigMgr before each test so that an instance held in
 * memory does not carry over.
 */
package com.module.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnedex.testing.TestServer;
import com.module.base.common.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bottom tab bar's config: parsing, the defaults, persistence and module gating. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTabTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigMgr.reset();
    }

    /**
     * Flattens a ConfigTab to its module ids in tab order, so tab lists compare as plain lists.
     */
    private static List<String> modules(ConfigTab tab) {
        List<String> ids = new ArrayList<>();
        for (ConfigTab.TabBean bean : tab.tabs) {
            ids.add(bean.moduleId);
        }
        return ids;
    }

    @Test
    public void parserSkipsTabsWithoutModuleAndKeepsObjectConfigAsString() throws Exception {
        ConfigTab tab = ConfigTab.Parser.parse(new JSONObject("{\"configData\":{\"tabs\":["
                + "{\"moduleId\":\":app_news\"},{\"title\":\"no module\"},"
                + "{\"moduleId\":\":app_dyn_h5\",\"type\":1,\"config\":{\"path\":\"/news/h5_page\"}}]}}"));
        // The tab with only a title has no moduleId and is dropped.
        assertEquals(List.of(":app_news", ":app_dyn_h5"), modules(tab));
        ConfigTab.TabBean h5 = tab.tabs.get(1);
        // An object-valued config is kept as a JSON string and parses back to the same path.
        assertEquals("/news/h5_page", new JSONObject(h5.config).getString("path"));
        // A tab with a type gets a key of moduleId, "_", the type and a further suffix; a tab
        // without one is keyed by its moduleId alone.
        assertTrue(h5.getKey().startsWith(":app_dyn_h5_1_"));
        assertEquals(":app_news", tab.tabs.get(0).getKey());
        // An object without configData parses to null.
        assertNull(ConfigTab.Parser.parse(new JSONObject("{\"configName\":\"tabbarConfig\"}")));
    }

    @Test
    public void tabbarConfigReplacesTheDefaultsGatesModulesAndSurvivesARestart() throws Exception {
        ConfigMgr mgr = ConfigMgr.getInstance(app);
        assertEquals(List.of(":app_news", ":app_video", ":app_im", ":app_circle", ":app_integration", ":app_user"),
                modules(mgr.getTabConfig()));
        assertTrue(CommonUtil.isModuleEnabled(":app_circle"));

        int bits = mgr.applyIncrConfig(app, new JSONObject("{\"ver\":\"3\",\"data\":[{\"configName\":\"tabbarConfig\","
                + "\"configData\":{\"tabs\":[{\"moduleId\":\":app_news\"},{\"moduleId\":\":app_user\"}]}}]}"));
        // A tabbar-only update must make applyIncrConfig return 1 << 18.
        assertEquals(1 << 18, bits);
        assertEquals(List.of(":app_news", ":app_user"), modules(mgr.getTabConfig()));
        // A module that is no longer among the tabs is reported as disabled.
        assertFalse(CommonUtil.isModuleEnabled(":app_circle"));
        assertFalse(CommonUtil.isIntegrationEnabled());

        // After the reset a fresh instance still returns the two tabs, so the applied config was
        // persisted, not just held in memory.
        ConfigMgr.reset();
        assertEquals(List.of(":app_news", ":app_user"), modules(ConfigMgr.getInstance(app).getTabConfig()));
    }
}
