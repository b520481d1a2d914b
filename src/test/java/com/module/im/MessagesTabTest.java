/*
 * Drives the app under Robolectric from the launcher screen to the home screen's messages tab,
 * against a local HTTP server started once for the class. Each test first seeds server state with
 * post(), which sends a form-encoded POST to a circle action. It then opens the tab with
 * openMessagesTab and child and waits with runUntil until the flattened row texts from rows show
 * the expected names. setUp has to run before every test: it waits for a device uid and saves a
 * signed-in user under that uid, so seeded messages addressed to that uid reach this user.
 */
package com.module.im;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.Replies;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.application.AccountManager;
import com.module.base.config.ConfigMgr;
import com.module.arouter.DispatcherUtils;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.push.gcm.PushMessageHandler;
import com.module.base.user.model.User;
import com.module.im.message.contact.ContactFragment;
import com.module.im.message.im.IMFragment;
import com.module.main.MainHomeActivity;
import com.module.base.share.ShareInfo;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.circle.chat.ui.CircleChatDetailActivity;
import com.module.im.message.contact.groupchat.GroupChatActivity;
import com.module.im.message.contact.groupcreate.GroupCreateActivity;
import com.module.im.message.contact.newfrend.NewFriendActivity;
import com.module.im.selector.ChatSelectorActivity;
import com.module.im.selector.ShareToChatDialog;
import com.module.news.service.InitiateTask;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Messages tab from the launcher with a signed-in user: sessions from the server, unread
 * counts after the poll, and the contacts page (friends, new friends, group chats). The server
 * stand-in gives every user the friends Alice (2001), Bob (2002), Carol (2003) and a waiting
 * request from Dave (2004).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    /**
     * Root URL returned by TestServer.start; post joins it to "gateweb/circle/" and the action
     * with no separator of its own.
     */
    private static String base;
    private Application app;
    /**
     * The uid the app reports after setUp; it is both the signed-in user's ids and the
     * friendUserId or uid of every seeded request, so server data and the app agree on who this
     * user is.
     */
    private String uid;

    @BeforeClass
    public static void startServer() {
        // Static because @BeforeClass runs once before any instance exists, so all tests share one
        // server.
        base = TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
        // Blocks until UidManager has a non-empty uid; reading CommonParams earlier could yield an
        // empty uid that no seeded message would match.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        uid = CommonParams.getInstance().getUid();
        User me = new User();
        me.userId = uid;
        me.userName = "Me";
        me.uid = uid;
        // Signs the app in as "Me"; the group-creation test relies on this name appearing first in
        // the default group name.
        AccountManager.getInstance().saveUser(me, app);
        // The reply is discarded; the call is made for this uid before any screen is opened.
        post("getFriendList", "uid=" + uid);
    }

    /**
     * Returns the reply body decoded as UTF-8. The body must already be URL-encoded: callers write
     * "hello+from+alice" for "hello from alice" and "2001%232002" for "2001#2002". getInputStream
     * throws on an HTTP error status, so a rejected action fails the calling test.
     */
    static String post(String action, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "gateweb/circle/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Advances the main looper in up to 60 rounds until done is true. Each round moves the
     * simulated clock 250 ms, then makes up to 10 real 15 ms sleeps with an idle after each,
     * giving background threads time to post their results. The worst case is 15 s of simulated
     * time and about 9 s of real sleep. It returns silently on timeout, so the assertion that
     * follows is what fails.
     */
    static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            // Moving the clock lets delayed main-thread work, such as periodic polls, come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (int j = 0; j < 10 && !done.getAsBoolean(); j++) {
                try {
                    // A real sleep is needed because idling the looper does not wait for work
                    // running on other threads.
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Lays the list out and joins the texts of its rows, one row a line. */
    static String rows(RecyclerView list) {
        // An exact 1080 by 4000 pixel size forces a layout pass; only rows that fit in those 4000
        // pixels become children, so rows further down never appear in the text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder b = new StringBuilder();
        // getChildCount counts laid-out row views, not adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), b);
            b.append('\n');
        }
        return b.toString();
    }

    /**
     * Walks the tree depth first and wraps each visible TextView's text in brackets; a row with
     * the name Bob and a badge of 2 reads "[Bob]...[2]". Only the TextView's own visibility is
     * checked. Subclasses such as buttons count as text too.
     */
    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append('[').append(((TextView) v).getText()).append(']');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The row of the list whose texts hold text. */
    static View row(RecyclerView list, String text) {
        // Called only to force a fresh layout; its string is discarded.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(list.getChildAt(i), b);
            // This is a substring match and the first match wins; callers pass "[Bob]" rather than
            // "Bob" so that only a whole text equal to the name matches.
            if (b.toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every row's text to show what was on screen.
        throw new AssertionError(text + " not in " + rows(list));
    }

    /**
     * Goes through the real start-up path: launches LoadingActivity from the launcher intent,
     * takes the next started intent as the home intent, builds MainHomeActivity from it and clicks
     * the message tab button.
     */
    private MessageFragment openMessagesTab() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        // Gives the loading screen 3.5 s of simulated time before the intent it started is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent home = shadowOf(app).getNextStartedActivity();
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(com.module.main.R.id.tab_rb_message).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The tab is looked up among the activity's own fragments after the click has been idled
        // through.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    /**
     * Searches the manager the tab itself belongs to (getFragmentManager), not its child manager,
     * and returns the first fragment of the type.
     */
    private static <T extends Fragment> T child(MessageFragment tab, Class<T> type) {
        for (Fragment f : tab.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void sessionsFromServerAndLocalStoreAndUnreadAfterPoll() throws Exception {
        // Seeded before the tab opens, so Alice's session must come from the server's first
        // session list; chatType 3 marks a one-to-one chat here, as in SessionRulesTest.
        post("addMessage", "uid=2001&chatType=3&friendUserId=" + uid + "&msgType=1&msg=hello+from+alice");
        MessageFragment tab = openMessagesTab();
        RecyclerView sessions = child(tab, IMFragment.class).getView().findViewById(R.id.search_list);
        runUntil(() -> rows(sessions).contains("Alice"));
        assertTrue(rows(sessions), rows(sessions).contains("[Alice]"));

        // Bob's two messages arrive after the tab is open, so only a later poll can bring them,
        // and the badge must count both as "2".
        post("addMessage", "uid=2002&chatType=3&friendUserId=" + uid + "&msgType=1&msg=one");
        post("addMessage", "uid=2002&chatType=3&friendUserId=" + uid + "&msgType=1&msg=two");
        runUntil(() -> rows(sessions).contains("Bob"));
        View bob = row(sessions, "[Bob]");
        assertEquals("2", ((TextView) bob.findViewById(R.id.im_main_prompt)).getText().toString());

        // The server reports a session once; a new start lists them from the local store.
        IMDataSourceCache.getInstance().clear();
        // The second launch runs with the held sessions cleared, so seeing both Alice and Bob
        // shows they were rebuilt from stored sessions.
        RecyclerView again = child(openMessagesTab(), IMFragment.class).getView().findViewById(R.id.search_list);
        runUntil(() -> rows(again).contains("Bob"));
        assertTrue(rows(again), rows(again).contains("[Alice]") && rows(again).contains("[Bob]"));
    }

    /**
     * With the room's push on (its settings switch), a circle-chat push leaves the room's session;
     * the poll asks after it (chatIds) and brings another member's message with today's time; a
     * tap opens the room with the message.
     */
    @Test
    public void circleRoomSessionGetsAnotherMembersMessage() throws Exception {
        // Joins circle 7001 on the server with status 1.
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7001&status=1");
        Replies.Data<ArrayList<CirCircleModel>> mine = new Replies.Data<>();
        DispatcherUtils.dispatch("get_my_circle", mine);
        // Waits for the circle list reply so the circle is stored locally before its push status
        // is changed.
        mine.get();
        DispatcherUtils.dispatch("CircleDBSource_updatePushStatus_String_int", "7001", 1);
        // Waits until the stored push status reads true before the push arrives.
        runUntil(() -> (Boolean) DispatcherUtils.dispatch("CircleDBSource_getPushStatus_String", "7001"));
        // the switch keeps the stored circle's own fields
        Replies.Data<ArrayList<CirCircleModel>> stored = new Replies.Data<>();
        DispatcherUtils.dispatch("get_my_circle_from_local", stored);
        // Checks that turning push on left the stored circle's title as "Football Fans".
        assertTrue(stored.get().stream().anyMatch(c -> "7001".equals(c.getCircleId()) && "Football Fans".equals(c.getTitle())));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The data field is nested JSON serialized as a string, and pushDataTime is in seconds
        // (milliseconds divided by 1000).
        String push = new JSONObject().put("cmd", 514).put("ver", 1).put("data", new JSONObject().put("circleId", "7001")
                .put("circleName", "Football Fans").put("pushDataTime", System.currentTimeMillis() / 1000)
                .put("messageType", 1).put("messageText", "kick-off").toString()).toString();
        PushMessageHandler.handlePushResponse(app, push);
        // A posted notification shows that the handler processed the push before the tab is
        // opened.
        runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        RecyclerView sessions = child(openMessagesTab(), IMFragment.class).getView().findViewById(R.id.search_list);
        runUntil(() -> rows(sessions).contains("[Football Fans]"));
        // uid 40001 is another member; chatType 1 with chatId 7001 addresses the room rather than
        // a person.
        post("addMessage", "uid=40001&chatType=1&chatId=7001&msgType=1&msg=goal+from+sam");
        // row throws AssertionError when the room row is absent, and that error escapes runUntil
        // at once instead of being retried.
        runUntil(() -> "1".equals(((TextView) row(sessions, "[Football Fans]").findViewById(R.id.im_main_prompt)).getText().toString()));
        View room = row(sessions, "[Football Fans]");
        assertEquals("1", ((TextView) room.findViewById(R.id.im_main_prompt)).getText().toString());
        // The time cell must equal CircleUtil's formatting of the current time, the same value the
        // message carried.
        assertEquals(CircleUtil.formatTime(app, System.currentTimeMillis()),
                ((TextView) room.findViewById(R.id.im_main_time)).getText().toString());
        room.performClick();
        // nextStarted skips any other activities the click may have started.
        CircleChatDetailActivity chat = Robolectric.buildActivity(CircleChatDetailActivity.class,
                nextStarted(CircleChatDetailActivity.class)).setup().get();
        ListView list = chat.findViewById(R.id.lv_chat_list);
        // The newest message is expected as the adapter's last item.
        runUntil(() -> list.getAdapter().getCount() > 0
                && "goal from sam".equals(((MessageEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText()));
        assertEquals("goal from sam", ((MessageEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText());
    }

    /** Signed out, the tab recommends people with their real post and circle counts. */
    @Test
    public void signedOutTabRecommendsPeopleWithTheirCounts() {
        // Saving a null user signs the app out before the tab is opened.
        AccountManager.getInstance().saveUser(null, app);
        MessageFragment tab = openMessagesTab();
        RecyclerView people = tab.getView().findViewById(R.id.circle_recommend_person_irv);
        runUntil(() -> rows(people).contains("[Sam]"));
        // The expected string is three visible texts of one row, joined in view-tree order by
        // texts.
        assertTrue(rows(people), rows(people).contains("[Sam][3 posts][1 joined]"));
    }

    @Test
    public void contactsListFriendsAndGroups() throws Exception {
        // Creates a room named Team holding Alice and Bob; "%23" is the encoded "#" that separates
        // the user ids.
        post("createChatRooms", "uid=" + uid + "&userIds=2001%232002&groupName=Team");
        RecyclerView contacts = contacts(openMessagesTab());
        String shown = rows(contacts);
        assertTrue(shown, shown.contains("[Alice]") && shown.contains("[Bob]") && shown.contains("[Carol]"));
        // The chat-room entry is found by its string resource text, not by its position.
        row(contacts, app.getString(R.string.message_chatroom)).performClick();
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, nextStarted(GroupChatActivity.class)).setup().get();
        RecyclerView list = groups.findViewById(R.id.search_list);
        runUntil(() -> rows(list).contains("Team"));
        assertTrue(rows(list), rows(list).contains("Team"));
    }

    /** The next started activity of the given class, dropping others started before it. */
    static Intent nextStarted(Class<?> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Shows the pager's second page; the idle lets ContactFragment create its view before it is
     * read. Only Carol is awaited, and the callers then check Alice and Bob as well.
     */
    private RecyclerView contacts(MessageFragment tab) {
        ((ViewPager) tab.getView().findViewById(R.id.message_viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView contacts = child(tab, ContactFragment.class).getView().findViewById(R.id.search_list);
        runUntil(() -> rows(contacts).contains("Carol"));
        return contacts;
    }

    @Test
    public void friendRequestShownInNewFriendsAndAcceptingMakesAFriend() throws Exception {
        RecyclerView contacts = contacts(openMessagesTab());
        // Opens the new-friends screen from its entry in the contacts list.
        row(contacts, app.getString(R.string.im_contact_new_friends)).performClick();
        NewFriendActivity newFriends = Robolectric.buildActivity(NewFriendActivity.class, nextStarted(NewFriendActivity.class)).setup().get();
        RecyclerView requests = newFriends.findViewById(R.id.new_friend_list);
        runUntil(() -> rows(requests).contains("Dave"));
        // Dave's row holds the accept button for his pending request.
        row(requests, "[Dave]").findViewById(R.id.new_friend_accept).performClick();
        // Reads the friend list on the server until it holds Dave's id. The quotes keep ids such
        // as 20041 from matching. The checked exception is wrapped because BooleanSupplier cannot
        // throw one.
        runUntil(() -> {
            try {
                return post("getFriendList", "uid=" + uid).contains("\"2004\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(post("getFriendList", "uid=" + uid).contains("\"2004\""));
    }

    @Test
    public void creatingAGroupWithTwoFriendsOpensItsChat() throws Exception {
        RecyclerView contacts = contacts(openMessagesTab());
        row(contacts, app.getString(R.string.message_chatroom)).performClick();
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, nextStarted(GroupChatActivity.class)).setup().get();
        // The top-right button of the group list opens the group-creation screen.
        groups.findViewById(R.id.top_right).performClick();
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class, nextStarted(GroupCreateActivity.class)).setup().get();
        RecyclerView friends = create.findViewById(R.id.search_list);
        // Waiting for Bob ensures the friend list is loaded before rows are picked.
        runUntil(() -> rows(friends).contains("Bob"));
        row(friends, "[Alice]").performClick();
        row(friends, "[Bob]").performClick();
        create.findViewById(R.id.top_right).performClick();
        // The creation screen finishes only after the group is made and its chat has been started.
        runUntil(create::isFinishing);
        Intent chat = nextStarted(CircleChatDetailActivity.class);
        // The default name joins the creator's and the picked friends' names.
        assertEquals("Me、Alice、Bob", chat.getStringExtra(CircleChatDetailActivity.EXTRA_CHAT_NAME));
        // The group name holds the non-ASCII "、", which survives the round trip because post both
        // sends and reads UTF-8.
        String list = post("getGroupList", "uid=" + uid);
        assertTrue(list, list.contains("Me、Alice、Bob"));
    }

    @Test
    public void sharingANewsItemToASessionSendsIt() throws Exception {
        // Carol's message gives this user a session with Carol to share into.
        post("addMessage", "uid=2003&chatType=3&friendUserId=" + uid + "&msgType=1&msg=hi+from+carol");
        MessageFragment tab = openMessagesTab();
        RecyclerView recent = child(tab, IMFragment.class).getView().findViewById(R.id.search_list);
        runUntil(() -> rows(recent).contains("Carol"));
        FlowNewsinfo news = new FlowNewsinfo();
        news.content_id = "9001";
        news.title = "Shared headline";
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareType = 2010;
        shareInfo.news = news;
        // The share type and the news item reach the selector only through the "shareInfo" extra.
        Intent intent = new Intent(app, ChatSelectorActivity.class).putExtra("shareInfo", shareInfo);
        ChatSelectorActivity selector = Robolectric.buildActivity(ChatSelectorActivity.class, intent).setup().visible().get();
        RecyclerView sessions = selector.findViewById(R.id.search_list);
        runUntil(() -> rows(sessions).contains("Carol"));
        row(sessions, "[Carol]").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a session must first ask for confirmation in a ShareToChatDialog; nothing is
        // sent before the confirm button is pressed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareToChatDialog);
        ShadowDialog.getLatestDialog().findViewById(com.module.base.R.id.dialog_confirm).performClick();
        // A one-element array lets the lambda keep the last reply for the assertion message.
        String[] got = new String[1];
        runUntil(() -> {
            try {
                // Reads the conversation from Carol's side (uid 2003) to show the shared news item
                // reached her.
                got[0] = post("getMessage", "uid=2003&chatType=3&friendUserId=" + uid + "&maxMsgId=0&minMsgId=");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return got[0].contains("Shared headline");
        });
        assertTrue(got[0], got[0].contains("Shared headline"));
        // After sending, the session row's summary must show the app's label for a news message.
        String sent = app.getString(com.module.base.R.string.message_session_news);
        runUntil(() -> rows(recent).contains(sent));
        StringBuilder carol = new StringBuilder();
        texts(row(recent, "[Carol]"), carol);
        assertTrue(carol.toString(), carol.toString().contains(sent));
    }
}
