/*
 * Checks the device news store: stories already received and stories left unread are written for
 * one channel, then loadNews is called more than once to see which come back and how often. load()
 * turns the asynchronous callback into a list of ids, treating a failure as an empty list, and
 * checks each returned story's display count on the way.
 */
package com.module.news.offline;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.testing.TestServer;
import com.module.base.application.BaseMainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * News a reset dropped unseen come back once from the device store when the server has none;
 * news the list already got do not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseMainApplication.class)
public class OfflineDBSourceTest {

    @BeforeClass
    public static void startServer() {
        // the app reads the server's address when it starts
        TestServer.start();
    }

    /**
     * displayCount starts at 3 so that the zero load() requires shows the store resets it when it
     * hands news back.
     */
    private static FlowNewsinfo news(String id, String scenario) {
        FlowNewsinfo info = new FlowNewsinfo();
        info.content_id = id;
        info.scenario = scenario;
        info.title = "story " + id;
        info.displayCount = 3;
        return info;
    }

    private static List<String> load(String scenario, int count) {
        // Stays null until either callback sets it; await polls it until then, which makes the
        // asynchronous load usable as a plain return value.
        AtomicReference<ArrayList<FlowNewsinfo>> result = new AtomicReference<>();
        OfflineDBSource.getInstance().loadNews(scenario, count, new IOfflineDBCallback() {
            @Override
            public void onLoaded(ArrayList<FlowNewsinfo> newsDatas) {
                result.set(newsDatas);
            }

            @Override
            public void onFailed() {
                result.set(new ArrayList<>());
            }
        });
        await(() -> result.get() != null);
        List<String> ids = new ArrayList<>();
        for (FlowNewsinfo info : result.get()) {
            ids.add(info.content_id);
            assertEquals(0, info.displayCount);
        }
        return ids;
    }

    @Test
    public void unreadNewsComeBackOnce() {
        // Story a is stored as already received, and b and c as unread, all under channel
        // 0x010100.
        OfflineDBSource.getInstance().saveNews(new ArrayList<>(Arrays.asList(news("a", "0x010100"))));
        OfflineDBSource.getInstance().saveUnread("0x010100",
                new ArrayList<>(Arrays.asList(news("b", "0x010100"), news("c", "0x010100"))));

        // Only the unread b and c come back on the first load; the second load gets none, and
        // 0x010125, never written to, gets none either.
        List<String> first = load("0x010100", 10);
        assertEquals(2, first.size());
        assertTrue(first.containsAll(Arrays.asList("b", "c")));
        assertEquals(0, load("0x010100", 10).size());
        assertEquals(0, load("0x010125", 10).size());
    }
}
