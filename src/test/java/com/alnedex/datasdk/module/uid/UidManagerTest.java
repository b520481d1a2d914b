/*
 * Tests how UidManager obtains the uid under Robolectric against the local test server. restart()
 * clears the static instance and uid fields by reflection, so getInstance builds a fresh manager
 * that reads the "uid_cache" preference of "data_sdk", or asks the server when that is empty. Each
 * test first waits for any uid already being fetched. Afterwards it restarts and waits again, so
 * the next test begins with a uid. The failure case points the host at a local server that answers
 * every call with code 500 and counts the attempts.
 */
package com.alnedex.datasdk.module.uid;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.testing.Replies;
import com.alnedex.testing.TestServer;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Where the uid comes from (preferences, else the server), the blacklisted uid, and the retries of
 * a failing request. Each case starts UidManager afresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public class UidManagerTest {

    /**
     * A saved uid equal to this value is not kept; the blacklist test saves it and expects a new
     * one from the server.
     */
    private static final String BLACKLISTED = "01011609220804275201000045748202";

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Writes a static field by reflection; a null target works only because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Clearing uid as well as instance keeps the new manager from reusing the uid the old one left
     * in the static field.
     */
    private UidManager restart() throws Exception {
        setStatic(UidManager.class, "instance", null);
        setStatic(UidManager.class, "uid", null);
        return UidManager.getInstance(app);
    }

    private void save(String uid) {
        SharedPreferenceHelp.saveStringToSharedPreference(app, "data_sdk", "uid_cache", uid);
    }

    private String saved() {
        return SharedPreferenceHelp.getStringFromSharedPreference(app, "data_sdk", "uid_cache");
    }

    /** Lets a request still running (the app's start asks for a uid too) finish first. */
    @Before
    public void settle() {
        // await gives up after 30 s without failing, so a uid that never arrives surfaces in the
        // test's own asserts instead.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
    }

    @After
    public void restoreUid() throws Exception {
        // Leaves a manager holding a uid behind, since the failure test ends with none.
        restart();
        settle();
    }

    @Test
    public void uidComesFromServerThenFromPreferences() throws Exception {
        String[] got = new String[1];
        // An empty saved uid counts as none, so the fresh manager has to request one.
        save("");
        restart().addCallback(new IUidCallback() {
            @Override
            public void getUidOk(String uid) {
                got[0] = uid;
            }

            @Override
            public void onFailed(String reason) {
            }
        });
        await(() -> got[0] != null);
        // The uid handed to the callback must also have been written to preferences and copied
        // into CommonParams.
        assertEquals(got[0], saved());
        assertEquals(got[0], CommonParams.getInstance().getUid());

        // a restart reads the saved uid at once, without asking the server
        assertEquals(got[0], restart().getUid());
    }

    @Test
    public void blacklistedSavedUidIsReplaced() throws Exception {
        save(BLACKLISTED);
        restart();
        // Waits until the preference changes, that is until the replacement uid has been saved.
        await(() -> !BLACKLISTED.equals(saved()));
        assertNotEquals(BLACKLISTED, saved());
        assertEquals(saved(), CommonParams.getInstance().getUid());
    }

    @Test
    public void failingRequestIsTriedSixTimesThenReported() throws Exception {
        // HTTP status 200 with a body whose code is 500, so the call itself succeeds but the reply
        // reports failure.
        Replies.Answerer failing = new Replies.Answerer(200, "{\"code\":500}");
        String host = AppConfig.SMART_HOST;
        HttpUrlConstants urls = HttpUrlConstants.getInstance();
        boolean[] failed = new boolean[1];
        Class.forName("com.alnedex.datasdk.XZDataAgent"); // keeps the URLs it first sees
        try {
            AppConfig.SMART_HOST = failing.baseUrl();
            // Dropping the HttpUrlConstants singleton makes the next getInstance build its URLs
            // from the changed SMART_HOST; finally puts back both the saved instance and the host.
            setStatic(HttpUrlConstants.class, "instance", null);
            save("");
            restart().addCallback(new IUidCallback() {
                @Override
                public void getUidOk(String uid) {
                }

                @Override
                public void onFailed(String reason) {
                    failed[0] = true;
                }
            });
            await(() -> failed[0]);
        } finally {
            AppConfig.SMART_HOST = host;
            setStatic(HttpUrlConstants.class, "instance", urls);
            failing.stop();
        }
        assertTrue(failed[0]);
        // One first attempt plus five retries reach /gate/getuid before onFailed. Counting only
        // that path ignores any other calls that reach the same server.
        assertEquals(6, Collections.frequency(failing.paths, "/gate/getuid"));
        // After the reported failure no uid is set.
        assertTrue(TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
    }
}
