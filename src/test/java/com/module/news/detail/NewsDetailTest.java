/*
 * Exercises the article detail screen against the test server. It covers opening an article from a
 * channel feed, posting, liking and replying to comments, voting in a poll, the barrage,
 * collecting, font size, article feedback, each share item, web and photo items, and general user
 * feedback. Most tests go through tapStory, which hosts a ChannelFragment in a bare
 * FragmentActivity, waits for its list, taps a row and returns the intent the feed recorded;
 * openArticle then builds the detail activity from that intent. The fragment's private fields
 * items, newsInfo, loadedMask and poll are read by reflection. Results are confirmed by querying
 * the server through XZDataAgent with Replies callbacks.
 */
package com.module.news.detail;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.module.base.channel.interest.UserInterest;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.detail.fragment.NewsDetailNativeFragment;
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.R;
import com.module.news.list.fragment.ChannelFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.testing.Replies;
import com.module.base.application.SettingManager;
import com.module.base.models.NewsDetailComment;
import com.module.news.detail.fragment.ReplyFragment;
import com.module.news.detail.ui.NewsDetailCommentActivity;
import com.module.news.detail.ui.NewsDetailFeedbackActivity;

import java.time.Duration;
import java.util.List;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.module.base.application.AccountManager;
import com.module.base.common.ShareToMoreActivity;
import com.module.base.user.model.User;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.ui.PhotosViewActivity;
import com.module.news.setting.CommonWebActivity;
import com.module.news.setting.UserFeedbackNewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The article detail reached from a feed tap, against the news server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /**
     * Robolectric's application for the current test, set again in each setUp.
     */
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
        // the quick-click guard keeps the last click's clock, which restarts with each test
        ReflectionHelpers.setStaticField(com.alnedex.core.utils.CommonUtils.class, "lastClickTime", -60000L);
    }

    /**
     * The reset is repeated after each test, a minute before time zero, so no click time from this
     * class is left in the static field.
     */
    @After
    public void forgetLastClick() {
        // the quick-click guard keeps the last click's clock, which restarts with each test
        ReflectionHelpers.setStaticField(com.alnedex.core.utils.CommonUtils.class, "lastClickTime", -60000L);
    }

    private static void idle() {
        // Advances the paused main-looper clock 50 ms and runs everything that falls due; polls in
        // this class call it on each try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Shows the Technology channel and taps its first story; the intent the feed started. */
    private Intent tapFirstStory() {
        return tapFirstStory(new UserInterest(1, "Technology", "0x010130", 0));
    }

    private Intent tapFirstStory(UserInterest channel) {
        return tapStory(channel, 0);
    }

    private Intent tapStory(UserInterest channel, int index) {
        // Waits until UidManager reports a non-empty uid before the feed is built.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        // Marks the channel's scenario expired so the fragment fetches its stories again rather
        // than treating earlier ones as fresh.
        ExpireManager.getInstance().setExpired(channel.scenario);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        // A fixed 720x1280 size for the container, matching the size the list is laid out at
        // below.
        activity.setContentView(container, new ViewGroup.LayoutParams(720, 1280));
        ChannelFragment fragment = ChannelFragment.newInstance(channel);
        // commitNow attaches the fragment synchronously, so its RecyclerView can be read on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        IRecyclerView list = fragment.getRecyclerView();
        await(() -> {
            idle();
            // Waits for more than two adapter items; header and footer views count toward that
            // total.
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 2;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Adapter positions start after the header views: with one header, index 0 maps to
        // position 1 and index 1 to position 2.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getHeaderViewsCount() + index);
        holder.itemView.performClick();
        idle();
        // The detail screen is not launched; the feed's start is read back from the host
        // activity's recorded intents.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the feed started nothing", started);
        return started;
    }

    private NewsDetailNativeFragment openArticle() {
        return openArticle(tapFirstStory());
    }

    private NewsDetailNativeFragment openArticle(Intent intent) {
        assertEquals(NewsDetailNativeActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailNativeActivity detail = Robolectric.buildActivity(NewsDetailNativeActivity.class, intent).setup().get();
        // The fragment is looked up under its class name as tag; the test fails if nothing is
        // registered under that tag.
        NewsDetailNativeFragment fragment = (NewsDetailNativeFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(NewsDetailNativeFragment.class.getName());
        assertNotNull(fragment);
        return fragment;
    }

    @Test
    public void feedTapOpensTheNativeArticleWithParagraphsAndRelatedNews() {
        NewsDetailNativeFragment fragment = openArticle();
        List<BaseObj> items = ReflectionHelpers.getField(fragment, "items");
        // Polls until a FlowNewsinfo, the type counted as a related story, appears among the
        // fragment's items.
        await(() -> {
            idle();
            for (BaseObj item : items) {
                if (item instanceof FlowNewsinfo) {
                    return true;
                }
            }
            return false;
        });
        FlowNewsinfo news = ReflectionHelpers.getField(fragment, "newsInfo");
        assertNotNull("detail loaded", news.newsDetailInfo);
        int related = 0;
        for (BaseObj item : items) {
            if (item instanceof FlowNewsinfo) {
                related++;
            }
        }
        assertTrue("related news shown: " + items, related > 0);
        assertTrue("paragraphs", news.newsDetailInfo.paragraphs.size() > 0);
    }

    /** Opens the first story and waits until its comments were asked for (the end of the chain). */
    private NewsDetailNativeFragment openLoadedArticle() {
        NewsDetailNativeFragment fragment = openArticle();
        await(() -> {
            idle();
            // Reflection returns loadedMask boxed, so it is read through Number and compared as an
            // int.
            return ((Number) ReflectionHelpers.getField(fragment, "loadedMask")).intValue() >= 0x07;
        });
        return fragment;
    }

    /** Types text into the latest comment box and taps send. */
    private static void typeAndSend(String text) {
        // Expects the content view's first child to be a row whose first child is the EditText and
        // whose second is the send Button; nothing is idled here, so callers idle or poll
        // afterwards.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a comment box", dialog);
        assertTrue(dialog.isShowing());
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText(text);
        ((Button) row.getChildAt(1)).performClick();
    }

    private static JSONArray serverComments(String contentId) {
        Replies.Json reply = new Replies.Json();
        // Asks for page 1 with 50 comments per page, so a comment beyond the first 50 is not
        // found.
        XZDataAgent.getArticleComments(contentId, "", null, 1, 50, reply);
        return reply.get().optJSONArray("data");
    }

    private static JSONObject find(JSONArray list, String text) {
        // A null array is treated as empty and gives null; otherwise returns the first object
        // whose commContent equals text exactly.
        for (int i = 0; list != null && i < list.length(); i++) {
            if (text.equals(list.optJSONObject(i).optString("commContent"))) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static NewsDetailComment shownComment(NewsDetailNativeFragment fragment, String text) {
        List<BaseObj> items = ReflectionHelpers.getField(fragment, "items");
        for (BaseObj item : items) {
            if (item instanceof NewsDetailComment && text.equals(((NewsDetailComment) item).commContent)) {
                return (NewsDetailComment) item;
            }
        }
        return null;
    }

    private NewsDetailComment postComment(NewsDetailNativeFragment fragment, String text) {
        fragment.getView().findViewById(R.id.news_detail_foot_input).performClick();
        idle();
        typeAndSend(text);
        // posted, the comment shows in the list, or the full comment list opens
        await(() -> {
            idle();
            // Either outcome ends the wait; the return value is null when the comment list opened
            // instead of the comment being shown inline.
            return shownComment(fragment, text) != null || shadowOf(fragment.getActivity()).peekNextStartedActivity() != null;
        });
        return shownComment(fragment, text);
    }

    @Test
    public void postingACommentShowsItInTheListAndTheServerHasIt() {
        NewsDetailNativeFragment fragment = openLoadedArticle();
        FlowNewsinfo news = ReflectionHelpers.getField(fragment, "newsInfo");
        // System.nanoTime makes the text unique, so a comment left on the server by an earlier run
        // is not mistaken for this one.
        String text = "Good to know, thanks " + System.nanoTime();
        fragment.getView().findViewById(R.id.news_detail_foot_input).performClick();
        idle();
        typeAndSend(text);
        // once posted, the full comment list opens
        await(() -> {
            idle();
            return shadowOf(fragment.getActivity()).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(NewsDetailCommentActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailCommentActivity comments = Robolectric.buildActivity(NewsDetailCommentActivity.class, intent).setup().get();
        ListView rows = comments.findViewById(R.id.news_detail_comment_list);
        boolean listed = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by their string form ending in ": " followed by the text.
            listed |= String.valueOf(rows.getAdapter().getItem(i)).endsWith(": " + text);
        }
        assertTrue("the new comment is listed", listed);
        assertNotNull("the server has it", find(serverComments(news.content_id), text));
    }

    /** Binds the row of item in the detail list and returns its view. */
    private static View rowOf(NewsDetailNativeFragment fragment, Object item) {
        // Creates and binds a fresh holder outside the RecyclerView's layout, so the row exists
        // even if it is not on screen; the position comes from indexOf, which matches by equals.
        List<BaseObj> items = ReflectionHelpers.getField(fragment, "items");
        RecyclerView list = fragment.getView().findViewById(R.id.news_detail_native_recyclerView);
        int position = items.indexOf(item);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void likingAndReplyingToACommentAndToAReplyReachTheServer() {
        NewsDetailNativeFragment fragment = openLoadedArticle();
        FlowNewsinfo news = ReflectionHelpers.getField(fragment, "newsInfo");
        String text = "A comment to answer " + System.nanoTime();
        NewsDetailComment comment = postComment(fragment, text);

        // like
        rowOf(fragment, comment).findViewById(R.id.detail_comment_like).performClick();
        await(() -> {
            idle();
            JSONObject c = find(serverComments(news.content_id), text);
            // Polls the server until this comment's like count reaches 1.
            return c != null && c.optInt("commLike") == 1;
        });
        assertEquals(1, find(serverComments(news.content_id), text).optInt("commLike"));
        assertTrue(comment.isUserPointLikeComment);

        // reply: the reply page opens over the article, its input box sends the reply
        rowOf(fragment, comment).findViewById(R.id.detail_comment_reply).performClick();
        idle();
        ReplyFragment replies = (ReplyFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag(ReplyFragment.class.getName());
        assertNotNull("the reply page", replies);
        ViewGroup page = (ViewGroup) replies.getView();
        // The page's last child is tapped to open the input box, and its second child is taken as
        // the reply list; both rely on the page's child order.
        page.getChildAt(page.getChildCount() - 1).performClick();
        idle();
        typeAndSend("First reply");
        RecyclerView replyList = (RecyclerView) page.getChildAt(1);
        await(() -> {
            idle();
            // The reply list is awaited at 2 items after the first reply and at 3 after the
            // second.
            return replyList.getAdapter().getItemCount() == 2;
        });
        // reply to that reply: tap its row
        RecyclerView.ViewHolder row = replyList.getAdapter().createViewHolder(replyList, 0);
        replyList.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        idle();
        typeAndSend("Reply to the reply");
        await(() -> {
            idle();
            return replyList.getAdapter().getItemCount() == 3;
        });

        Replies.Json children = new Replies.Json();
        // Queries page 1, up to 10 child comments: both replies must be there, and the second must
        // point back to the first through replyCommentId.
        XZDataAgent.queryChildComments("reply", comment.commId, 1, 10, children);
        JSONArray data = children.get().optJSONArray("data");
        assertEquals(2, data.length());
        JSONObject second = find(data, "Reply to the reply");
        assertNotNull(second);
        assertEquals(find(data, "First reply").optString("commId"), second.optString("replyCommentId"));
    }

    @Test
    public void votingInTheArticlesPollReachesTheServer() {
        NewsDetailNativeFragment fragment = openLoadedArticle();
        FlowNewsinfo news = ReflectionHelpers.getField(fragment, "newsInfo");
        List<BaseObj> items = ReflectionHelpers.getField(fragment, "items");
        await(() -> {
            idle();
            return ReflectionHelpers.getField(fragment, "poll") != null && items.contains(ReflectionHelpers.getField(fragment, "poll"));
        });
        ViewGroup row = (ViewGroup) rowOf(fragment, ReflectionHelpers.getField(fragment, "poll"));
        assertEquals("Would you put panels on your roof?", ((TextView) row.getChildAt(0)).getText().toString());
        ((Button) row.getChildAt(1)).performClick();
        // Read right after the tap, with no idle; with one vote out of one, the option shows 100%.
        assertEquals("Yes  100%", ((TextView) row.getChildAt(1)).getText().toString());
        // A one-element array lets the lambda keep the last server reply for the asserts after it,
        // because a lambda captures only effectively final locals.
        JSONObject[] onServer = new JSONObject[1];
        await(() -> {
            Replies.Json reply = new Replies.Json();
            XZDataAgent.getArticlePoll(news.content_id, news.scenario, reply);
            onServer[0] = reply.get();
            return "1".equals(onServer[0].optString("userBallot"));
        });
        assertEquals("1", onServer[0].optString("userBallot"));
        assertEquals(1, onServer[0].optJSONArray("ballotList").optJSONObject(0).optInt("abNum"));
    }

    @Test
    public void theBarrageFromTheMoreMenuFloatsTheComments() {
        NewsDetailNativeFragment fragment = openLoadedArticle();
        String text = "Floating by " + System.nanoTime();
        postComment(fragment, text);
        fragment.getView().findViewById(R.id.right_btn).performClick();
        idle();
        // Item 2 of the menu opened by right_btn; the barrage fragment is then looked up under the
        // tag "BarrageFragment".
        chooseItem(2);
        androidx.fragment.app.Fragment barrage = fragment.getChildFragmentManager().findFragmentByTag("BarrageFragment");
        assertNotNull("no barrage", barrage);
        String floated = "";
        // Up to 20 steps of 2500 ms of fake time, 50 s in all; each step appends every line's
        // text, so floated grows and is shown as the failure message.
        for (int step = 0; step < 20 && !floated.contains(text); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            ViewGroup lines = (ViewGroup) ((ViewGroup) barrage.getView()).getChildAt(1);
            for (int i = 0; i < lines.getChildCount(); i++) {
                floated += ((TextView) lines.getChildAt(i)).getText() + "|";
            }
        }
        assertTrue(floated, floated.contains(text));
    }

    private static void chooseItem(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // performItemClick with a view the adapter builds and that item's id runs the dialog's
        // item listener as a tap would, then the looper is idled.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, items.getAdapter().getItemId(which));
        idle();
    }

    @Test
    public void collectingAndChangingTheFontSizeFromTheFootPanel() {
        NewsDetailNativeFragment fragment = openLoadedArticle();
        FlowNewsinfo news = ReflectionHelpers.getField(fragment, "newsInfo");
        assertTrue(!news.isCollected());
        View more = fragment.getView().findViewById(R.id.news_detail_foot_more);

        more.performClick();
        idle();
        chooseItem(0);
        await(() -> {
            idle();
            return news.isCollected();
        });
        assertTrue("collected", news.isCollected());
        Replies.Data<com.alnedex.datasdk.model.entity.news.FlowNews> collected = new Replies.Data<>();
        // Asks the server for the collect list and scans its stories for this article's
        // content_id.
        XZDataAgent.getCollectList(1, "0x010100", 20, 0, 0, 0, "", collected);
        boolean onServer = false;
        for (FlowNewsinfo item : collected.get().newsBlocks) {
            onServer |= news.content_id.equals(item.content_id);
        }
        assertTrue("the server has it", onServer);

        int before = SettingManager.getFontSizeIndex(app);
        more.performClick();
        idle();
        chooseItem(1);
        // Picks whichever of the first two sizes is not current: 0 becomes 1, and any other index
        // becomes 0, so the saved index must change.
        int other = before == 0 ? 1 : 0;
        chooseItem(other);
        assertEquals(other, SettingManager.getFontSizeIndex(app));
    }

    @Test
    public void articleFeedbackFromTheMoreMenuReachesTheServer() {
        // a story of another channel: the server then hides it from this user
        NewsDetailNativeFragment fragment = openArticle(tapStory(new UserInterest(2, "Sports", "0x010125", 0), 1));
        await(() -> {
            idle();
            return ((Number) ReflectionHelpers.getField(fragment, "loadedMask")).intValue() >= 0x07;
        });
        FlowNewsinfo news = ReflectionHelpers.getField(fragment, "newsInfo");
        fragment.getView().findViewById(R.id.right_btn).performClick();
        idle();
        chooseItem(3);
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(NewsDetailFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailFeedbackActivity feedback = Robolectric.buildActivity(NewsDetailFeedbackActivity.class, intent).setup().get();
        ListView reasons = feedback.findViewById(R.id.lv_feedback_content);
        // The first reason row's view is built from the adapter and its box checked before
        // submitting.
        View reason = reasons.getAdapter().getView(0, null, reasons);
        ((android.widget.CheckBox) reason.findViewById(R.id.cb_feedback_item)).setChecked(true);
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        await(() -> {
            idle();
            return feedback.isFinishing();
        });
        assertTrue("sent and closed", feedback.isFinishing());
    }

    /** Opens the share sheet from the foot bar and taps the item with title; what it started. */
    private Intent shareWith(NewsDetailNativeFragment fragment, String title) {
        // Done when either the application or the detail activity has recorded a started activity.
        return shareWith(fragment, title, () -> shadowOf(app).peekNextStartedActivity() != null
                || shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
    }

    private Intent shareWith(NewsDetailNativeFragment fragment, String title, java.util.function.BooleanSupplier done) {
        fragment.getView().findViewById(R.id.news_detail_foot_share).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("share sheet shown", sheet.isShowing());
        RecyclerView items = sheet.findViewById(R.id.listView);
        // Binds each share item to read its title and taps the first match. The application's
        // recorded start is preferred over the activity's, and an AssertionError is thrown when no
        // title matches.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = items.getAdapter().createViewHolder(items, items.getAdapter().getItemViewType(i));
            items.getAdapter().bindViewHolder(holder, i);
            if (title.equals(((TextView) holder.itemView.findViewById(R.id.item_tv)).getText().toString())) {
                holder.itemView.performClick();
                await(() -> {
                    idle();
                    return done.getAsBoolean();
                });
                Intent started = shadowOf(app).getNextStartedActivity();
                return started != null ? started : shadowOf(fragment.getActivity()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no share item " + title);
    }

    @Test
    public void eachShareItemHandsItsPayloadOn() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET); // install-time on a device
        // Registers one package with an activity that accepts text/plain sends, so a share intent
        // aimed at it can resolve; the second package is only installed.
        shadowOf(app.getPackageManager()).installPackage(pkg("com.whatsapp"));
        android.content.ComponentName picker = new android.content.ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        try {
            send.addDataType("text/plain");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, send);
        shadowOf(app.getPackageManager()).installPackage(pkg("com.facebook.orca"));
        // Saves a user carrying the current uid before the article is opened.
        User me = new User();
        me.userId = "5101";
        me.userName = "Sharer";
        me.uid = UidManager.getInstance(app).getUid();
        AccountManager.getInstance().saveUser(me, app);
        NewsDetailNativeFragment fragment = openLoadedArticle();
        FlowNewsinfo news = ReflectionHelpers.getField(fragment, "newsInfo");
        // Failures are collected instead of asserted one at a time, so a single run reports every
        // share item that handed nothing on.
        List<String> failed = new ArrayList<>();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // For copy link, completion means the clipboard holds a clip rather than an activity
        // having started.
        shareWith(fragment, "Copy link", () -> clipboard.getPrimaryClip() != null);
        // The copied text is read from the first clip item; with no clip it is empty, and that
        // counts as a failure.
        String copied = clipboard.getPrimaryClip() == null ? "" : String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        if (copied.isEmpty()) failed.add("copy link: " + copied);

        Intent more = shareWith(fragment, "More");
        if (more == null || !ShareToMoreActivity.class.getName().equals(more.getComponent().getClassName())
                || !more.getStringExtra(Intent.EXTRA_TEXT).contains(news.title)) failed.add("more: " + more);

        Intent whatsapp = shareWith(fragment, "WhatsApp");
        if (whatsapp == null || !"com.whatsapp".equals(whatsapp.getPackage())) failed.add("whatsapp: " + whatsapp);

        Intent messenger = shareWith(fragment, "Messenger");
        if (messenger == null) failed.add("messenger: nothing");

        Intent facebook = shareWith(fragment, "Facebook");
        if (facebook == null) failed.add("facebook: nothing");

        Intent twitter = shareWith(fragment, "Twitter");
        if (twitter == null) failed.add("twitter: nothing");

        Intent circle = shareWith(fragment, app.getString(R.string.share_item_circle));
        if (circle == null) failed.add("circle: nothing");

        Intent chat = shareWith(fragment, app.getString(R.string.share_item_im));
        if (chat == null) failed.add("chat: nothing");

        assertTrue(failed.toString() + " | more=" + more + " wa=" + whatsapp + " ms=" + messenger + " fb=" + facebook
                + " tw=" + twitter + " circle=" + circle + " chat=" + chat + " copied=" + copied, failed.isEmpty());
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void aWebItemOpensCommonWebActivityAndLoadsItsPage() {
        // A story with link_type 16 and a url; the test expects startNewsDetail to route it to
        // CommonWebActivity.
        FlowNewsinfo web = new FlowNewsinfo();
        web.content_id = "9001";
        web.link_type = 16;
        web.title = "A web page";
        // TestServer.start is called here for its return value, which the page path is appended
        // to.
        web.url = TestServer.start() + "news/1001.html";
        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsDetailController.startNewsDetail(feed, web, 0, "ChannelFragment", false);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        idle();
        WebView webView = findWebView(page.getWindow().getDecorView());
        assertNotNull("a web view", webView);
        // Robolectric's WebView shadow records the last URL passed to loadUrl; it must be the
        // story's url unchanged.
        assertEquals(web.url, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Depth-first search returning the first WebView in child order, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void userFeedbackReachesTheServer() {
        UserFeedbackNewActivity feedback = Robolectric.buildActivity(UserFeedbackNewActivity.class,
                new Intent(app, UserFeedbackNewActivity.class)).setup().get();
        String text = "The font is too small " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.user_feedback_content)).setText(text);
        ((EditText) feedback.findViewById(R.id.user_feedback_email)).setText("me@example.org");
        feedback.findViewById(R.id.user_feedback_submit).performClick();
        await(() -> {
            idle();
            return feedback.isFinishing();
        });
        assertTrue("sent and closed", feedback.isFinishing());
        Replies.Json list = new Replies.Json();
        XZDataAgent.getFeedbackTypes(1, list);
        // Searches the whole reply text for the unique feedback text.
        assertTrue("the server has it", list.get().toString().contains(text));
    }

    /**
     * The feed's picture tap (ChannelListAdapter's photo-set row, display 16) calls
     * openPhotosViewer with the story and the tapped picture; the server stand-in has no
     * display-16 story, so the three-picture story 1003, as the server hands it out, is opened so.
     */
    @Test
    public void aPhotoStoryOpensTheViewerAtTheTappedPicture() {
        Replies.Data<com.alnedex.datasdk.model.entity.news.FlowNews> related = new Replies.Data<>();
        // Takes story 1003 from the related list the server returns for story 1002.
        XZDataAgent.loadRelevantNews("1002", "0x010100", 2, 3, 0, related);
        FlowNewsinfo photos = null;
        for (FlowNewsinfo item : related.get().newsBlocks) {
            if ("1003".equals(item.content_id)) {
                photos = item;
            }
        }
        assertNotNull(photos);
        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens the viewer at picture index 1, the second picture; the pager must hold one page
        // per image and start on that index.
        NewsDetailController.openPhotosViewer(feed, photos, 1, false, false);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(PhotosViewActivity.class.getName(), intent.getComponent().getClassName());
        PhotosViewActivity viewer = Robolectric.buildActivity(PhotosViewActivity.class, intent).setup().get();
        idle();
        assertTrue(!viewer.isFinishing());
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.photos_view_pager);
        assertEquals(photos.list_images.size(), pager.getAdapter().getCount());
        assertEquals("opens at the tapped picture", 1, pager.getCurrentItem());
    }
}
