/*
 * Robolectric tests that drive the short-video pager against a local test server. setUp stores
 * English as the language, resets config and start-up task state, then runs the launch activity so
 * the device gets a uid before each test. openPager reloads the channel's list, keeps the items
 * whose content ids were asked for, in that order, and builds the pager from the intent
 * NewsContract makes for them. Each test clicks through the page, advances the paused main looper
 * with idle, and polls with await until the screen or the server shows the result. currentPage,
 * serverCommentId and shownComment read the visible page, the server's comments and the dialog's
 * items.
 */
package com.module.news.video;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.VideoInfo;
import com.alnedex.testing.Replies;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.module.base.config.ConfigMgr;
import com.module.base.models.NewsDetailComment;
import com.module.base.router.controller.NewsContract;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.detail.ui.NewsDetailVideoPlayerActivity;
import com.module.news.detail.ui.NewsShortVideoFeedbackActivity;
import com.module.news.service.InitiateTask;
import com.module.news.video.model.CommentListItemModel;
import com.module.news.video.reply.VideoCommentReplyDialog;
import com.module.news.video.player.SimpleExoPlayerGlobe;
import com.module.news.video.view.VNewsVideoViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The short-video pager as the feed opens it (NewsContract's intent over the video channel's short
 * videos, seed.json 2201-2203): comments, report, and moving on when a video ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // Runs once for the class; the third test calls start again and uses what it returns as
        // the prefix of a video URL.
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        // Both resets come before the launch activity is built, so the start-up sync below runs
        // with them in effect.
        ConfigMgr.reset();
        InitiateTask.reset();
        // the start-up sync gives the device its uid
        Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // 3500 ms of looper time, not wall time: it runs every task posted to fall due within that
        // span.
        idle(3500);
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs the tasks due by then; it does
        // not sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The pager over the video channel's short videos with the given ids, as the feed opens it. */
    private NewsShortVideoDetailActivity openPager(String... ids) {
        // the channel's list as after a while away: loaded afresh
        ExpireManager.getInstance().setExpired("0x011032");
        Replies.Data<FlowNews> reply = new Replies.Data<>();
        XZDataAgent.loadFlowNewsRefresh("0x011032", 10, 0, 0, 0x200000, false, reply);
        ArrayList<FlowNewsinfo> list = new ArrayList<>();
        // The outer loop over ids keeps the order the caller gave, so the first id becomes pager
        // position 0. An id missing from the reply, or found twice, changes the size and fails the
        // assert below. For example, ids 2201 and 2202, each present once, give 2.
        for (String id : ids) {
            for (FlowNewsinfo item : reply.get().newsBlocks) {
                if (id.equals(item.content_id)) {
                    list.add(item);
                }
            }
        }
        assertEquals(ids.length, list.size());
        Intent intent = NewsContract.getInstance().createNewsListIntent(app, list, "ChannelFragment_0x011032", 0);
        NewsShortVideoDetailActivity page = Robolectric.buildActivity(NewsShortVideoDetailActivity.class, intent).setup().get();
        // Lets the fragments attach and the first video start before the test touches the page.
        idle(500);
        return page;
    }

    private static NewsShortVideoPlayFragment currentPage(NewsShortVideoDetailActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            // The page shown is the fragment whose user-visible hint is set; with none, the test
            // fails here instead of with a null later.
            if (fragment instanceof NewsShortVideoPlayFragment && fragment.getUserVisibleHint()) {
                return (NewsShortVideoPlayFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String serverCommentId(String contentId, String text) {
        Replies.Json reply = new Replies.Json();
        // Reads only the first page of up to 50 comments, so a comment beyond those comes back as
        // null.
        XZDataAgent.getArticleComments(contentId, "", null, 1, 50, reply);
        JSONArray list = reply.get().optJSONArray("data");
        // A reply without a "data" array gives null, not an exception.
        for (int i = 0; list != null && i < list.length(); i++) {
            if (text.equals(list.optJSONObject(i).optString("commContent"))) {
                return list.optJSONObject(i).optString("commId");
            }
        }
        return null;
    }

    private static NewsDetailComment shownComment(VideoCommentReplyDialog dialog, String text) {
        // Reads the dialog's private "items" list by reflection, so renaming that field breaks
        // these tests at run time.
        List<CommentListItemModel> items = ReflectionHelpers.getField(dialog, "items");
        for (CommentListItemModel item : items) {
            if (item.data instanceof NewsDetailComment && text.equals(((NewsDetailComment) item.data).commContent)) {
                return (NewsDetailComment) item.data;
            }
        }
        return null;
    }

    @Test
    public void commentPostedOnAShortVideoReachesTheServerAndShows() {
        NewsShortVideoDetailActivity page = openPager("2201");
        NewsShortVideoPlayFragment video = currentPage(page);
        video.getView().findViewById(R.id.news_video_detail_comment_ll).performClick();
        idle(500);
        // The dialog the click opened is read from the fragment's private field.
        VideoCommentReplyDialog comments = ReflectionHelpers.getField(video, "commentDialog");
        assertTrue(comments.isShowing());
        IRecyclerView list = comments.findViewById(R.id.listView);
        // the first page has come (none yet, so the comment box opens at once) and the refresh ended
        await(() -> {
            idle(50);
            return !list.isRefreshing();
        });
        assertFalse("the first load ends the refresh", list.isRefreshing());

        // The nano time makes the text unique, so a comment left on the server by an earlier run
        // is never matched.
        String text = "Lovely shot " + System.nanoTime();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("a comment box", box.isShowing());
        // Relies on the box's layout: the content's first child is a row holding the EditText at
        // index 0 and the send Button at index 1. Any other order fails the casts.
        ViewGroup row = (ViewGroup) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText(text);
        ((Button) row.getChildAt(1)).performClick();
        await(() -> {
            idle(50);
            NewsDetailComment shown = shownComment(comments, text);
            // Waits until the comment on screen carries the same id the server reports, which asks
            // the server again on each poll.
            return shown != null && shown.commId != null && shown.commId.equals(serverCommentId("2201", text));
        });
        String onServer = serverCommentId("2201", text);
        assertNotNull("the server has it", onServer);
        assertEquals("shown with the server's id", onServer, shownComment(comments, text).commId);
    }

    @Test
    public void reportSendsTheChosenReason() throws InterruptedException {
        NewsShortVideoDetailActivity page = openPager("2203");
        NewsShortVideoPlayFragment video = currentPage(page);
        video.getView().findViewById(R.id.right_btn).performClick();
        idle(300);
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue("the more sheet", more.isShowing());
        // The empty loop drains every queued start, so the next getNextStartedActivity returns the
        // one the report tap causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started so far are not the report's
        }
        // the page takes no second tap within 500 ms (wall clock) of the first
        Thread.sleep(600);
        more.findViewById(R.id.news_video_detail_report_rl).performClick();
        idle(300);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsShortVideoFeedbackActivity.class.getName(), intent.getComponent().getClassName());

        NewsShortVideoFeedbackActivity report = Robolectric.buildActivity(NewsShortVideoFeedbackActivity.class, intent).setup().get();
        ListView reasons = report.findViewById(R.id.lv_feedback_content);
        // the second reason, "2:Low quality video:1"
        ((CheckBox) reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.cb_feedback_item)).setChecked(true);
        report.findViewById(R.id.tv_feedback_submit).performClick();
        await(() -> {
            idle(50);
            return report.isFinishing();
        });
        assertTrue("sent and closed", report.isFinishing());
        // Reaches the static "server" of TestServer, then its "store" and its "reasons" map, all
        // by reflection.
        Object store = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(TestServer.class, "server"), "store");
        java.util.Map<String, List<String>> sent = ReflectionHelpers.getField(store, "reasons");
        boolean found = false;
        for (List<String> ofUser : sent.values()) {
            // Each entry has the form "contentId:reason". Every user's list is searched because
            // the test does not know which uid the device was given.
            found |= ofUser.contains("2203:2");
        }
        assertTrue("the server got reason 2 for 2203: " + sent, found);
    }

    @Test
    public void anEndedVideoMovesToTheNextAndTheLastStays() {
        // a news video page (same shared player) opened and closed before
        FlowNewsinfo news = new FlowNewsinfo();
        news.content_id = "2101";
        news.list_video = new VideoInfo();
        news.list_video.url = TestServer.start() + "video/2101.mp4";
        Robolectric.buildActivity(NewsDetailVideoPlayerActivity.class, new Intent(app, NewsDetailVideoPlayerActivity.class)
                .putExtra("extra_info", (Parcelable) news)).setup().pause().stop().destroy();
        NewsShortVideoDetailActivity page = openPager("2201", "2202");
        VNewsVideoViewPager pager = page.findViewById(R.id.news_video_details);
        SimpleExoPlayer player = SimpleExoPlayerGlobe.getInstance(page).getPlayer();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        // the stand-in cannot read a length from the media: the videos are given 2 s
        player.setDuration(2000);
        // 2500 ms of looper time passes the 2000 ms end, so the pager moves from position 0 to 1.
        idle(2500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2202", page.getCurrentContentId());
        // The second video is also given 2 s. It is the last one, so after it ends the pager stays
        // at 1.
        player.setDuration(2000);
        idle(2500);
        assertEquals("the last one stays", 1, pager.getCurrentItem());
    }
}
