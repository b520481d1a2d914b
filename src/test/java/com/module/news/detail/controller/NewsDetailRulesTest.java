/*
 * Tests, under Robolectric and against a local test server, the rules the news detail flow relies
 * on. The link-type test passes items built by item() to
 * NewsDetailController.buildNewsDetailIntent and uses target() to check which activity or action
 * each returned intent names, or that it is null. The share test sends a parsed item through
 * ShareUtil.shareNews and reads the link back off the clipboard with copyLink. The reply test
 * posts a comment and twelve replies, opens the reply page and counts list rows before and after
 * scrolling. setUp sets the language preference to "en" and resets ConfigMgr before every test, so
 * no config carries over between tests.
 */
package com.module.news.detail.controller;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigMgr;
import com.module.news.detail.ui.NewsDetailH5Activity;
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.setting.CommonWebActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the detail jobs rest on: which screen a link_type opens, and the shared link. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailRulesTest {

    /**
     * Replaced in setUp before each test, so every test reads preferences and system services from
     * the current Robolectric application.
     */
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class; the uid waits, comment posts and replies in the tests
        // below go to this server.
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        // Clears applied config so each test starts from the same config state whatever an earlier
        // test applied.
        ConfigMgr.reset();
    }

    /**
     * Builds an item with a fixed id, scenario and title; callers choose link_type and url, and
     * may overwrite content_id afterwards, as the publisher and reply cases do.
     */
    private static FlowNewsinfo item(int linkType, String url) {
        FlowNewsinfo info = new FlowNewsinfo();
        info.content_id = "1001";
        info.scenario = "0x010100";
        info.title = "Harbour bridge reopens";
        info.link_type = linkType;
        info.url = url;
        return info;
    }

    /**
     * Gives null for a null intent, the class name for an explicit intent, and otherwise the
     * action, so one string comparison covers both activity screens and the browser's ACTION_VIEW
     * intent.
     */
    private static String target(Intent intent) {
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void linkTypePicksTheScreen() {
        // A plain FragmentActivity serves as the launching context; the controller only builds
        // intents here, and the test inspects them.
        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String page = "http://127.0.0.1/news/1001.html";
        // Each of these six link_type values is expected to open the native detail screen; the
        // assertion message names the value that fails.
        for (int native_ : new int[]{1, 2, 4, 256, 8192, 65536}) {
            assertEquals("link_type " + native_, NewsDetailNativeActivity.class.getName(),
                    target(NewsDetailController.buildNewsDetailIntent(feed, item(native_, page), null, 0)));
        }
        // link_type 16 is expected to open CommonWebActivity with the item's url in the "url"
        // extra, and to give null when the url is empty.
        Intent web = NewsDetailController.buildNewsDetailIntent(feed, item(16, page), null, 0);
        assertEquals(CommonWebActivity.class.getName(), target(web));
        assertEquals(page, web.getStringExtra("url"));
        assertNull("a web item without url", NewsDetailController.buildNewsDetailIntent(feed, item(16, ""), null, 0));

        // link_type 8 is expected to give an implicit ACTION_VIEW intent whose data is the parsed
        // page, with FLAG_ACTIVITY_NEW_TASK set; the bit test passes for any flag set that
        // includes it.
        Intent browser = NewsDetailController.buildNewsDetailIntent(feed, item(8, page), null, 0);
        assertEquals(Intent.ACTION_VIEW, target(browser));
        assertEquals(Uri.parse(page), browser.getData());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertNull("link_type 32 has no screen", NewsDetailController.buildNewsDetailIntent(feed, item(32, page), null, 0));

        // 16384 hands the H5 detail intent back for the caller to start, as every other type does
        Intent h5 = NewsDetailController.buildNewsDetailIntent(feed, item(16384, page), null, 0);
        assertEquals(NewsDetailH5Activity.class.getName(), target(h5));
        // Nothing is recorded as started on the feed, which shows the builder returned the H5
        // intent without starting it.
        assertNull(shadowOf(feed).getNextStartedActivity());

        // the publisher item rides along with any screen
        FlowNewsinfo from = item(2, page);
        // A different id on the publisher item lets the assertion below tell it apart from the
        // main item, which keeps "1001".
        from.content_id = "1002";
        Intent pair = NewsDetailController.buildNewsDetailIntent(feed, item(2, page), from, 0);
        // The extras class loader has to be set before getParcelableExtra so the bundle can
        // rebuild the FlowNewsinfo it holds.
        pair.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
        assertEquals("1002", ((FlowNewsinfo) pair.getParcelableExtra("extra_info_from")).content_id);
    }

    /**
     * Clears the clipboard first so the wait cannot pass on text left by an earlier share, shares
     * with channel 6 (expected to return true), then advances the main looper 50 ms at a time
     * until text shows up and returns it.
     */
    private String copyLink(FragmentActivity activity, FlowNewsinfo info, String link) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("");
        assertTrue(ShareUtil.shareNews(activity, 6, info, link, false, "test"));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !TextUtils.isEmpty(clipboard.getText());
        });
        return String.valueOf(clipboard.getText());
    }

    @Test
    public void theSharedLinkNamesTheTargetTheLinkTypeAndTheApp() {
        // Waits until UidManager reports a non-empty uid before building the activity and sharing.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlowNewsinfo info = FlowNewsinfo.Parser.parse(jsonItem());
        assertNotNull(info);

        // The input link already carries share_to=old; the result is expected to have share_to
        // replaced by "copylink", link_type and app added, and the path kept.
        Uri shared = Uri.parse(copyLink(activity, info, "http://127.0.0.1/news/1001.html?share_to=old"));
        assertEquals("copylink", shared.getQueryParameter("share_to"));
        assertEquals(info.linkType, shared.getQueryParameter("link_type"));
        assertEquals(app.getPackageName(), shared.getQueryParameter("app"));
        assertEquals("/news/1001.html", shared.getPath());

        // without a link the default host is shared bare
        assertEquals("http://www.sharehost.example/", copyLink(activity, info, ""));
        // Sharing is expected to leave the activity running.
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds the item JSON with hex-string fields; a JSONException becomes an AssertionError, so
     * callers need no checked exception.
     */
    private static org.json.JSONObject jsonItem() {
        try {
            return new org.json.JSONObject("{\"content_id\":\"1001\",\"title\":\"Harbour bridge reopens\","
                    + "\"link_type\":\"0x00000002\",\"content_type\":\"0x00000001\",\"display\":\"0x00000008\"}");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A reply page of a comment with 12 replies shows ten of them, and the rest when scrolled to the end. */
    @Test
    public void repliesArePagedByTen() {
        // The uid has to be present before posting; posted receives the server reply, and the
        // comment is parsed from its "data" object.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        com.alnedex.testing.Replies.Json posted = new com.alnedex.testing.Replies.Json();
        com.alnedex.datasdk.XZDataAgent.addComment("1007", "0x010130", "Which router?", null, posted);
        com.module.base.models.NewsDetailComment comment =
                com.module.base.models.NewsDetailCommentTools.parseComment(posted.get().optJSONObject("data"));
        for (int i = 1; i <= 12; i++) {
            com.alnedex.testing.Replies.Json reply = new com.alnedex.testing.Replies.Json();
            // Each of the 12 replies passes the comment's commId in both id arguments, and each
            // post is expected to return code 1.
            com.alnedex.datasdk.XZDataAgent.addCommentWithParent("1007", "0x010130", "reply " + i, comment.commId, comment.commId, reply);
            assertEquals(1, reply.code());
        }

        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlowNewsinfo story = item(2, "http://127.0.0.1/news/1007.html");
        story.content_id = "1007";
        NewsDetailNativeActivity detail = Robolectric.buildActivity(NewsDetailNativeActivity.class,
                NewsDetailController.buildNewsDetailIntent(feed, story, null, 0)).setup().get();
        // The bundle carries the comment and the story under the keys passed to showReplyPage,
        // which is expected to add a ReplyFragment tagged with its class name.
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("news_comment", comment);
        args.putParcelable("extra_info", story);
        detail.showReplyPage(args);
        com.module.news.detail.fragment.ReplyFragment page = (com.module.news.detail.fragment.ReplyFragment)
                detail.getSupportFragmentManager().findFragmentByTag(com.module.news.detail.fragment.ReplyFragment.class.getName());
        androidx.recyclerview.widget.RecyclerView list =
                (androidx.recyclerview.widget.RecyclerView) ((android.view.ViewGroup) page.getView()).getChildAt(1);
        // Idles the main looper until more than one row is present; 11 rows means the comment row
        // plus the first ten of the 12 replies.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter().getItemCount() > 1;
        });
        assertEquals("the comment and the first ten", 11, list.getAdapter().getItemCount());

        // scrolled to the end: the second page, which is short, is the last
        for (int i = 0; i < 3; i++) {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
            list.scrollBy(0, 10);
            await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return list.getAdapter().getItemCount() > 11;
            });
        }
        assertEquals(13, list.getAdapter().getItemCount());
    }
}
