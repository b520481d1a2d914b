/*
 * Runs XZDataAgent calls end to end against the local TestServer, started once for the class. Each
 * test reads its replies from a Replies holder passed as the callback, then checks the parsed
 * fields. Before every test it waits for UidManager to hold a uid. The tests cover refresh then
 * load-more paging and the dropping of delivered items until a scenario expires. They also cover
 * detail and related news, posting and reading a comment, like and collect, and how each kind of
 * failure maps to an onFailure code.
 */
package com.alnedex.datasdk;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.Replies;
import com.alnedex.testing.Replies.Data;
import com.alnedex.testing.Replies.Json;
import com.alnedex.testing.TestServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app (MainApplication, started by Robolectric) against the news server stand-in, one job per
 * test, through XZDataAgent and the parsers it uses. Channels: World 0x010100 holds 1001 (pinned),
 * 1002, 1003, 1008; Sports 0x010125 holds 2001, 1004, 1005 (seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public class XZDataAgentServerTest {

    private static final int ALL = 0xffff; // type masks letting every seed item through

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void waitForUid() {
        // Polls until the app's uid is non-empty, so no test sends a request before the start-up
        // uid fetch has finished.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(RuntimeEnvironment.getApplication()).getUid()));
    }

    /**
     * Keeps content_id order, so a whole page compares as one list.
     */
    private static List<String> ids(FlowNews news) {
        List<String> ids = new ArrayList<>();
        for (FlowNewsinfo info : news.newsBlocks) {
            ids.add(info.content_id);
        }
        return ids;
    }

    /**
     * A refresh with all three masks open. The final false is the same flag the presenter passes
     * on refresh.
     */
    private static FlowNews refresh(String scenario, int count) {
        Data<FlowNews> reply = new Data<>();
        XZDataAgent.loadFlowNewsRefresh(scenario, count, ALL, ALL, ALL, false, reply);
        return reply.get();
    }

    @Test
    public void appGetsUidFromServerAtStart() {
        String uid = CommonParams.getInstance().getUid();
        assertEquals(uid, UidManager.getInstance(RuntimeEnvironment.getApplication()).getUid());
        // The uid must be "0101" followed by 28 digits, 32 characters in all.
        assertTrue(uid, uid.matches("0101\\d{28}"));
    }

    @Test
    public void feedRefreshesThenLoadsMore() {
        // The refresh of two gives the channel's first two items. The load-more with the same
        // count then continues at 1003 and 1008 instead of starting over.
        assertEquals(Arrays.asList("1001", "1002"), ids(refresh("0x010100", 2)));

        Data<FlowNews> more = new Data<>();
        XZDataAgent.loadFlowNews("0x010100", 2, ALL, ALL, ALL, true, more);
        assertEquals(Arrays.asList("1003", "1008"), ids(more.get()));
        // The reply's items carry the scenario they were loaded for, and the first keeps all three
        // of its images.
        assertEquals("0x010100", more.data.newsBlocks.get(0).scenario);
        assertEquals(3, more.data.newsBlocks.get(0).list_images.size());
    }

    @Test
    public void refreshDropsDeliveredItemsUntilScenarioExpires() {
        assertEquals(Arrays.asList("2001"), ids(refresh("0x010125", 1)));
        // 2001 was already delivered, so this refresh of two returns only 1004.
        assertEquals(Arrays.asList("1004"), ids(refresh("0x010125", 2)));

        // Marking the scenario expired makes the next refresh flag reset and start over from 2001.
        // It also clears the expiry, as the last assert checks.
        ExpireManager.getInstance().setExpired("0x010125");
        FlowNews afresh = refresh("0x010125", 2);
        assertTrue(afresh.reset);
        assertEquals(Arrays.asList("2001", "1004"), ids(afresh));
        assertFalse(ExpireManager.getInstance().isExpired("0x010125"));
    }

    @Test
    public void loadsDetailAndRelatedNews() {
        Data<NewsDetailInfo> detail = new Data<>();
        XZDataAgent.loadNewsDetail("1001", "0x010100", 2, detail);
        NewsDetailInfo info = detail.get();
        // The code and message are printed if the detail does not parse.
        assertNotNull(detail.code + " " + detail.message, info);
        assertEquals("Harbour bridge reopens after six months of repairs", info.title);
        assertEquals("Harbour Daily", info.source);
        assertEquals(4, info.paragraphs.size());
        assertNotNull(info.paragraphs.get(1).paragraph_image.img_url);
        assertEquals(1, info.allow_comment);

        Data<FlowNews> related = new Data<>();
        XZDataAgent.loadRelevantNews("1002", "0x010100", 2, 3, 0, related);
        // Related news for 1002 takes count 3 and can span channels: 1004 is a Sports item.
        assertEquals(Arrays.asList("1001", "1004", "1003"), ids(related.get()));
    }

    @Test
    public void postsCommentAndReadsItBack() {
        Json posted = new Json();
        XZDataAgent.addCommentWithParent("1002", "1", "See you at the market", null, null, posted);
        // The post reply must carry data.commId. The comment list's page 1 of 10 must show that id
        // first with the same text.
        String commId = posted.get().optJSONObject("data").optString("commId");
        assertFalse(commId.isEmpty());

        Json page = new Json();
        XZDataAgent.getArticleCommentsWithScenario("1002", "1", "0x010100", 1, 10, page);
        JSONObject first = page.get().optJSONArray("data").optJSONObject(0);
        assertEquals(commId, first.optString("commId"));
        assertEquals("See you at the market", first.optString("commContent"));

        Data<NewsDetailInfo> detail = new Data<>();
        XZDataAgent.loadNewsDetail("1002", "0x010100", 2, detail);
        // comment_count is a string, and it reads "1" after the single post on 1002.
        assertEquals("1", detail.get().comment_count);
    }

    @Test
    public void likesAndCollectsAnItem() {
        Json liked = new Json();
        XZDataAgent.praise("1003", 1, liked);
        // Praise and collect each report code 1.
        assertEquals(1, liked.code());
        Json collected = new Json();
        XZDataAgent.collect("1003", collected);
        assertEquals(1, collected.code());

        Data<FlowNews> list = new Data<>();
        XZDataAgent.getCollectList(1, "0x010100", 10, ALL, ALL, ALL, "", list);
        // The collect list's first item is 1003, with the like, the count of 22 and the favorite
        // flag as the server now holds them.
        FlowNewsinfo item = list.get().newsBlocks.get(0);
        assertEquals("1003", item.content_id);
        assertEquals(1, item.is_liked);
        assertEquals(22, item.like_count);
        assertEquals(1, item.newsDetailInfo.favorite);
    }

    @Test
    public void failuresReachOnFailureWithResultCode() throws Exception {
        HttpUrlConstants urls = HttpUrlConstants.getInstance();

        Data<NewsDetailInfo> unknown = new Data<>();
        XZDataAgent.loadNewsDetail("no-such-id", "0x010100", 2, unknown);
        assertNull(unknown.get());
        // An unknown id ends with -3, and the server's own JSON, with code 404, is kept on the
        // holder.
        assertEquals(-3, (int) unknown.code);
        assertEquals(404, unknown.json.optInt("code"));

        Json notParsed = new Json(new Data<>(), true);
        // The same detail request, posted raw into a Json holder built from a Data and true, ends
        // with -2.
        XZDataAgent.post(urls.newsDetailUrl, CommonParams.getInstance().buildDetailParams("1001", "", 2), notParsed);
        assertEquals(-2, notParsed.code());

        // A one-off server answering 200 with an empty body yields -1. It is stopped after the
        // check.
        Replies.Answerer empty = new Replies.Answerer(200, "");
        Json emptyBody = new Json();
        XZDataAgent.post(empty.baseUrl() + "gate/info/detail", CommonParams.getInstance().buildBaseParams(), emptyBody);
        assertEquals(-1, emptyBody.code());
        empty.stop();

        int closedPort;
        // Binding port 0 picks a free port, and the socket closes at the end of the block, so
        // nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Json down = new Json();
        XZDataAgent.post("http://127.0.0.1:" + closedPort + "/gate/info/list", CommonParams.getInstance().buildBaseParams(), down);
        // An unreachable host gives -4 and keeps no JSON.
        assertEquals(-4, down.code());
        assertNull(down.reply.json);
    }
}
