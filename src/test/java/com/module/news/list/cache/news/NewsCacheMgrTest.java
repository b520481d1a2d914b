/*
 * Drives NewsCacheMgr for one channel and reads its answers as they come back through the event
 * bus. An observer registered for ACTION_ON_GET_LIST on the channel gathers each answer's Bundle.
 * request() clears that list, sends one request, waits for an answer and insists on exactly one.
 * The tests then take the cached news back by the token each request carried, so a pull's stories
 * and a load more's stories must come back apart. Each test marks the channel expired first, so
 * the server is asked again rather than a fresh copy being reused.
 */
package com.module.news.list.cache.news;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.module.base.application.BaseMainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed's paging through NewsCacheMgr against the news server stand-in: a pull and a load more
 * are answered through ACTION_ON_GET_LIST and their news kept apart by request token; an expired
 * channel starts over. Technology 0x010130 holds 1006, 1007 (seed.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseMainApplication.class)
public class NewsCacheMgrTest {

    /**
     * Channel id used both as the cache key and as the observer's filter, so answers for other
     * channels are not collected.
     */
    private static final String SCENARIO = "0x010130";

    private final List<Bundle> answers = new ArrayList<>();
    /**
     * Filled on whatever thread posts the event; request() reads it only after await has seen it
     * non-empty.
     */
    private final EventEye.IObserver observer = (action, observable, params) -> answers.add(params);

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Waits until the device has a uid before clearing the cache and listening, so the
        // requests below are not sent without one.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(RuntimeEnvironment.getApplication()).getUid()));
        NewsCacheMgr.getInstance().clearCache(SCENARIO);
        EventEye.registerObserver("ACTION_ON_GET_LIST", SCENARIO, observer);
    }

    /**
     * Token, reset flag, count and type are passed on unchanged; the tests use type 1 with reset
     * for a pull and type 2 without reset for a load more, and the answer's request_pull echoes
     * that type.
     */
    private Bundle request(long token, boolean reset, int count, int type) {
        answers.clear();
        NewsCacheMgr.getInstance().requestNews(token, reset, SCENARIO, false, count, type);
        await(() -> !answers.isEmpty());
        // A second answer to the same request would fail here, so each request must be answered
        // exactly once.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static List<String> ids(List<FlowNewsinfo> list) {
        List<String> ids = new ArrayList<>();
        for (FlowNewsinfo info : list) {
            ids.add(info.content_id);
        }
        return ids;
    }

    @Test
    public void pullThenLoadMoreArriveByToken() {
        ExpireManager.getInstance().setExpired(SCENARIO);
        // Count 1 asks for one story, so of the two seeded only 1006 comes now; the load more then
        // fetches 1007, leaving two stories kept under different tokens.
        Bundle pull = request(11L, true, 1, 1);
        assertEquals(11L, pull.getLong("request_token"));
        assertEquals(1, pull.getInt("request_pull"));
        assertEquals(1, pull.getInt("request_Code"));
        assertEquals(1, pull.getInt("request_size"));

        Bundle more = request(12L, false, 1, 2);
        assertEquals(2, more.getInt("request_pull"));
        assertEquals(1, more.getInt("request_Code"));
        assertEquals(2, NewsCacheMgr.getInstance().getCacheSize(SCENARIO));

        // Each request takes only its own news.
        assertEquals(Arrays.asList("1006"), ids(NewsCacheMgr.getInstance().getNews(11L, SCENARIO, 10, false, 1)));
        // Taking news out of the cache ends the channel's first load.
        assertFalse(NewsCacheMgr.getInstance().isFirstLoad(SCENARIO));
        assertEquals(Arrays.asList("1007"), ids(NewsCacheMgr.getInstance().getNews(12L, SCENARIO, 10, false, 2)));
        assertEquals(0, NewsCacheMgr.getInstance().getCacheSize(SCENARIO));

        // Nothing left on the server: answered without news.
        Bundle end = request(13L, false, 1, 2);
        // Code 1 meant news arrived; with 1006 and 1007 both already served, the third request
        // gets code 2.
        assertEquals(2, end.getInt("request_Code"));
    }

    @Test
    public void expiredChannelStartsOver() {
        ExpireManager.getInstance().setExpired(SCENARIO);
        request(21L, true, 2, 1);
        assertEquals(Arrays.asList("1006", "1007"), ids(NewsCacheMgr.getInstance().getNews(21L, SCENARIO, 10, false, 1)));
        assertFalse(ExpireManager.getInstance().isExpired(SCENARIO));

        ExpireManager.getInstance().setExpired(SCENARIO);
        // A blank item sits in the cache before the reset pull; if it survived, it would show up
        // in the ids checked below.
        NewsCacheMgr.getInstance().appendCache(SCENARIO, new ArrayList<>(Arrays.asList(new FlowNewsinfo())));
        request(22L, true, 2, 1);
        // the reset dropped what was kept; the fresh page is served again from its start
        assertEquals(Arrays.asList("1006", "1007"), ids(NewsCacheMgr.getInstance().getNews(22L, SCENARIO, 10, false, 1)));
    }
}
