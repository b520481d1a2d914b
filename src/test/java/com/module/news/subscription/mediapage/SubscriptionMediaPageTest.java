/*
 * Builds feed, media-page, subscriptions and user-centre screens under Robolectric against the
 * test server and checks follow state across them. Follows are set and undone both through the UI
 * and straight through XZDataAgent. serverFollowers reads the server's follower count so that the
 * header can be checked against it. Most waits go through Replies.await with a condition that
 * idles the looper, lays the window out at 720×1280 and searches the shown texts. Follows made in
 * a test are undone before it ends because the server's state is shared by all tests.
 */
package com.module.news.subscription.mediapage;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.Replies;
import com.alnedex.testing.TestServer;
import com.module.base.channel.interest.UserInterest;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.list.fragment.ChannelFragment;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.main.MainHomeActivity;
import com.module.news.service.InitiateTask;
import com.module.news.subscription.channel.SubRecommendActivity;
import com.module.news.subscription.channel.SubscriptionActivity;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A source name in the feed (a video row of 0x011032) opens its media page; follow changes the
 * server's follower count and the header; the subscriptions channel (0x010180) lists the followed
 * source and its card opens the recommended ones (Circuit has no videos in seed.json, so it is
 * among them). The user centre's subscriptions row lists the followed sources.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionMediaPageTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Pins English, resets the config and start-up task bits, and waits until a uid exists
        // before each test.
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
    }

    private static void idle() {
        // Runs 50 ms of virtual time on the main looper. The waits call it on each poll so that
        // posted work and replies get handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void layout(View root) {
        // Measures and lays out the view at exactly 720×1280. A RecyclerView adds row views only
        // when it is laid out, so getChildAt and texts need this step first.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static List<String> texts(View view, List<String> out) {
        // Walks the tree depth first and collects the text of each TextView whose isShown is true.
        // Views that are hidden, or that sit under a hidden parent, are left out. It returns out
        // so that a call can start with a new list.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static ChannelFragment showChannel(FragmentActivity activity, UserInterest interest) {
        // The container gets a generated id so the fragment can be added to it. commitNow means
        // the fragment's view exists by the time the method returns.
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container, new ViewGroup.LayoutParams(720, 1280));
        ChannelFragment fragment = ChannelFragment.newInstance(interest);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return fragment;
    }

    private static int serverFollowers(String source) throws Exception {
        // Asks the server for the source's subscription detail and reads data.follower_count from
        // the JSON reply; a missing field throws a JSONException.
        Replies.Json reply = new Replies.Json();
        XZDataAgent.getSubscriptionDetail(source, reply);
        JSONObject json = reply.get();
        return json.getJSONObject("data").getInt("follower_count");
    }

    private MainHomeActivity startFromLauncher() {
        // Follows the same launcher route as a user: LoadingActivity gets 3500 ms to start the
        // home screen, which is then built from the recorded intent and given 500 ms.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent home = shadowOf(app).getNextStartedActivity();
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /**
     * The news tab's subscriptions page (the 0x010180 list inside SubscriptionFragment) once its
     * list shows the text, or null.
     */
    private static ChannelFragment channelShowing(androidx.fragment.app.FragmentManager fm, String text) {
        // Searches fragments depth first, child managers included, and skips fragments that are
        // not added. A matching list is laid out before its texts are read, and the first fragment
        // that matches is returned.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (!f.isAdded()) {
                continue;
            }
            if (f instanceof ChannelFragment && "0x010180".equals(((ChannelFragment) f).getListReportScenario())
                    && ((ChannelFragment) f).getRecyclerView() != null) {
                IRecyclerView list = ((ChannelFragment) f).getRecyclerView();
                layout(list);
                if (texts(list, new ArrayList<>()).contains(text)) {
                    return (ChannelFragment) f;
                }
            }
            ChannelFragment found = channelShowing(f.getChildFragmentManager(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSourceFollowedElsewhereOpensAsFollowing() throws Exception {
        Replies.Json follow = new Replies.Json();
        // Follows through the data agent with action 1, before the page opens. A reply code of 1
        // is the success this test requires.
        XZDataAgent.setSubscriptionHandle("Circuit", 1, follow);
        assertEquals(1, follow.code());
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // start only records the intent, so the page is built from the intent that start recorded.
        SubscriptionMediaPageActivity.start(from, "Circuit");
        Intent started = shadowOf(from).getNextStartedActivity();
        SubscriptionMediaPageActivity page = Robolectric.buildActivity(SubscriptionMediaPageActivity.class, started).setup().get();
        View root = page.getWindow().getDecorView();
        // The page has to learn the follow state from the server after it opens, so this waits
        // until the following label is visible; the follow button must then be hidden.
        await(() -> {
            idle();
            layout(root);
            return root.findViewById(R.id.subscriptionFollowingTV) != null
                    && root.findViewById(R.id.subscriptionFollowingTV).getVisibility() == View.VISIBLE;
        });
        assertTrue(root.findViewById(R.id.subscriptionFollowTV).getVisibility() != View.VISIBLE);

        // a story's change sent with the position of another row (the header): the story is found
        // by its id and no row is lost
        RecyclerView content = root.findViewById(R.id.subscriptionContentLV);
        // Waits until the list has more than two rows before the change event is sent.
        await(() -> {
            idle();
            return content.getAdapter().getItemCount() > 2;
        });
        int rows = content.getAdapter().getItemCount();
        FlowNewsinfo changed = new FlowNewsinfo();
        changed.content_id = "1007";
        changed.like_count = 5;
        Bundle extras = new Bundle();
        // extra_class names the fragment that should handle the event, and position 0 is the
        // header row, not the story.
        extras.putString("extra_class", "SubscriptionMediaPageFragment");
        extras.putInt("extra_position", 0);
        extras.putParcelable("extra_info", changed);
        EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, extras);
        idle();
        // The row count must not change after the event.
        assertEquals(rows, content.getAdapter().getItemCount());

        Replies.Json unfollow = new Replies.Json();
        // Action 2 unfollows, which returns the server to its earlier state for other tests.
        XZDataAgent.setSubscriptionHandle("Circuit", 2, unfollow);
        assertEquals(1, unfollow.code());
    }

    @Test
    public void userCentreListsTheFollowedSources() throws Exception {
        Replies.Json follow = new Replies.Json();
        XZDataAgent.setSubscriptionHandle("Field Notes", 1, follow);
        assertEquals(1, follow.code());

        MainHomeActivity main = startFromLauncher();
        main.findViewById(R.id.tab_rb_user).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This row must start SubscriptionActivity, which the test treats as the user centre's
        // subscriptions list.
        main.findViewById(R.id.user_comics_collect_rel).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, started).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> {
            idle();
            layout(root);
            return texts(root, new ArrayList<>()).contains("Field Notes");
        });
        // A source that was not followed must not appear in the list.
        assertFalse(texts(root, new ArrayList<>()).contains("Harbour Daily"));

        Replies.Json unfollow = new Replies.Json();
        XZDataAgent.setSubscriptionHandle("Field Notes", 2, unfollow);
        assertEquals(1, unfollow.code());
    }

    @Test
    public void sourceNameInTheFeedOpensTheMediaPageAndFollowCounts() throws Exception {
        ExpireManager.getInstance().setExpired("0x011032");
        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Shows the channel in a bare FragmentActivity, not in the home screen.
        ChannelFragment channel = showChannel(feed, new UserInterest(5, "Video", "0x011032", 0));
        IRecyclerView list = channel.getRecyclerView();
        await(() -> {
            idle();
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 2;
        });
        layout(list);
        // video rows make their source name a link to the source's media page
        TextView sourceName = null;
        // Takes the first row whose news_source view has a click listener.
        for (int i = 0; i < list.getChildCount() && sourceName == null; i++) {
            View found = list.getChildAt(i).findViewById(R.id.news_source);
            if (found != null && found.hasOnClickListeners()) {
                sourceName = (TextView) found;
            }
        }
        assertNotNull(sourceName);
        String name = sourceName.getText().toString();
        sourceName.performClick();
        idle();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertNotNull("the source name opened nothing", started);
        assertEquals(SubscriptionMediaPageActivity.class.getName(), started.getComponent().getClassName());

        // Reads the count before the page opens, so the header can be checked against it and the
        // follow checked against it plus one.
        int before = serverFollowers(name);
        SubscriptionMediaPageActivity page = Robolectric.buildActivity(SubscriptionMediaPageActivity.class, started).setup().get();
        View root = page.getWindow().getDecorView();
        await(() -> {
            idle();
            layout(root);
            RecyclerView content = root.findViewById(R.id.subscriptionContentLV);
            // Waits for the follow button and for more than three rows in the content list.
            return root.findViewById(R.id.subscriptionFollowTV) != null && content.getAdapter().getItemCount() > 3;
        });
        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(name));
        // The header shows the count through the subscription_follower_count string with the count
        // read above.
        assertTrue(shown.toString(), shown.contains(page.getString(R.string.subscription_follower_count, before)));

        // After the follow click the header and the server both have to show before + 1; with a
        // count of 10, for example, the header must show the string for 11.
        root.findViewById(R.id.subscriptionFollowTV).performClick();
        await(() -> {
            idle();
            layout(root);
            return texts(root, new ArrayList<>()).contains(page.getString(R.string.subscription_follower_count, before + 1));
        });
        assertEquals(before + 1, serverFollowers(name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.subscriptionFollowingTV).getVisibility());

        // the news tab's first channel (0x010180, subscriptions) lists the followed source
        MainHomeActivity mine = startFromLauncher();
        ((androidx.viewpager.widget.ViewPager) mine.findViewById(R.id.main_channel_viewpager)).setCurrentItem(0, false);
        // A lambda cannot assign a local variable, so the fragment it finds is passed out through
        // a one-element array.
        ChannelFragment[] shownChannel = new ChannelFragment[1];
        await(() -> {
            idle();
            shownChannel[0] = channelShowing(mine.getSupportFragmentManager(), name);
            return shownChannel[0] != null;
        });
        ChannelFragment subscriptions = shownChannel[0];
        // the card's first entry opens the recommended sources: the ones not followed
        View card = null;
        // The card is the first laid-out row that contains the subscription list view.
        for (int i = 0; i < subscriptions.getRecyclerView().getChildCount() && card == null; i++) {
            View row = subscriptions.getRecyclerView().getChildAt(i);
            if (row.findViewById(R.id.subscription) != null) {
                card = row;
            }
        }
        assertNotNull("no My Subscription card: " + texts(subscriptions.getRecyclerView(), new ArrayList<>()), card);
        android.widget.AdapterView<?> cardList = card.findViewById(R.id.subscription);
        List<String> cardSources = new ArrayList<>();
        // Sources are read from the adapter's items and not from its views, so the list also
        // includes entries that have no view laid out.
        for (int i = 0; i < cardList.getAdapter().getCount(); i++) {
            cardSources.add(((com.alnedex.datasdk.model.entity.news.Subscription) cardList.getAdapter().getItem(i)).getSource());
        }
        assertTrue(cardSources.toString(), cardSources.contains(name));
        // Clicking position 0 must start SubRecommendActivity.
        cardList.performItemClick(cardList.getChildAt(0), 0, 0);
        idle();
        Intent recommend = shadowOf(mine).getNextStartedActivity();
        assertEquals(SubRecommendActivity.class.getName(), recommend.getComponent().getClassName());
        SubRecommendActivity recommended = Robolectric.buildActivity(SubRecommendActivity.class, recommend).setup().get();
        View recommendRoot = recommended.getWindow().getDecorView();
        // Waits until the recommended list shows a source with no follow. The source just followed
        // must be absent from it.
        await(() -> {
            idle();
            layout(recommendRoot);
            return texts(recommendRoot, new ArrayList<>()).contains("Circuit");
        });
        assertFalse(texts(recommendRoot, new ArrayList<>()).contains(name));

        // unfollow: back to the count before
        root.findViewById(R.id.subscriptionFollowingTV).performClick();
        // Waits until the header shows the original count again; the server's count must then
        // equal before.
        await(() -> {
            idle();
            layout(root);
            return texts(root, new ArrayList<>()).contains(page.getString(R.string.subscription_follower_count, before));
        });
        assertEquals(before, serverFollowers(name));
    }
}
