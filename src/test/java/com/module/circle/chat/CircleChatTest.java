/*
 * Exercises the chat detail screen and its settings screens in Robolectric through the HTTP server
 * TestServer starts. setUp fixes the language, resets ConfigMgr and waits for the device uid. Each
 * test calls signIn itself to save an account with userId 5001, and seeds server state through
 * post. Screens open via openChat or are picked up with nextStarted. The tests drive views by id
 * and child position, then check adapter rows, the text under views, the server's replies and the
 * local message table. runUntil and shownAt advance the main looper's clock in steps and let other
 * threads run between them; shownAt also reports the clock when a text appears.
 */
package com.module.circle.chat;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.module.base.application.AccountManager;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.message.data.IMSessionModel;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.IMRouter;
import com.module.base.user.model.User;
import com.module.circle.R;
import com.module.circle.account.AccountActivity;
import com.module.circle.setting.ui.CircleNoticeActivity;
import com.module.im.message.data.IMDao;
import com.module.circle.chat.setting.CircleChatSettingActivity;
import com.module.circle.chat.ui.CircleChatDetailActivity;
import com.module.circle.chat.ui.GroupMembersActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat screen ("/circle/chat_detail", opened with IMRouter.setupChatIntent's extras) and its
 * settings against the news server stand-in: a circle room's history, a message another user adds
 * arriving by polling, sending, the join prompt for a non-member, a person-to-person chat, and the
 * personal settings rows. Seeded circles: 7001 Football Fans, 7005 Street Food; friend 2001 Alice.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleChatTest {

    private static String base;
    private Application app;
    /**
     * Device uid from CommonParams, used as this user's id in server requests and as the uid of
     * signIn's account.
     */
    private String uid;

    @BeforeClass
    public static void startServer() {
        base = TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        // Blocks until the uid manager has produced a uid, so the copy below is not empty.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        uid = CommonParams.getInstance().getUid();
    }

    private static String post(String action, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "gateweb/circle/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the reply as UTF-8; an HTTP error status makes getInputStream throw at this call.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Saves an account with userId 5001 and the device uid. Each test calls it itself;
     * circleRoomShowsHistoryPollsAndSends calls it only just before sending.
     */
    private void signIn() {
        User me = new User();
        me.userId = "5001";
        me.userName = "Me";
        me.uid = uid;
        AccountManager.getInstance().saveUser(me, app);
    }

    private ActivityController<CircleChatDetailActivity> openChat(String chatId, int chatType, String name) {
        IMSessionModel session = new IMSessionModel();
        session.setId(chatId);
        session.setChatType(chatType);
        session.setUserName(name);
        Intent intent = new Intent(app, CircleChatDetailActivity.class);
        IMRouter.setupChatIntent(intent, app, session, 0, true);
        return Robolectric.buildActivity(CircleChatDetailActivity.class, intent).setup();
    }

    /** Runs the main looper (polls are 3 s apart) until done holds, at most about 10 s of clock. */
    private static void runUntil(BooleanSupplier done) {
        // Each round steps 200 ms of clock, then awaits done in real time. The loop ends early
        // once done holds and never fails by itself.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            await(done);
        }
    }

    /** Steps the clock 100 ms at a time until the text shows; the clock then. */
    private static long shownAt(ListView list, String text) {
        // Up to 60 steps of 100 ms, about 6 s of clock, each followed by up to 20 real sleeps of
        // 10 ms with idle(). The returned time is therefore within one 100 ms step of the arrival;
        // if the text never shows, the clock at the end is returned anyway.
        for (int i = 0; i < 60 && !rows(list).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int j = 0; j < 20 && !rows(list).contains(text); j++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Robolectric's SystemClock follows the looper clock that idleFor advances, so a
        // difference of two results measures looper time, not real time.
        return SystemClock.uptimeMillis();
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MessageEntity m = (MessageEntity) list.getAdapter().getItem(i);
            // Rows read as [msgId state=.. text]; state=1 marks a refused send and state=2 one
            // that went through, as these tests use them.
            b.append('[').append(m.getMsgId()).append(" state=").append(m.getState()).append(' ').append(m.getText()).append(']');
        }
        return b.toString();
    }

    @Test
    public void circleRoomShowsHistoryPollsAndSends() throws Exception {
        // Both the device user and u2 join 7001, and u2 posts before the chat opens, so the
        // message arrives as history.
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7001&status=1");
        post("manageCircleUserStatus", "uid=u2&circleId=7001&status=1");
        post("addMessage", "uid=u2&chatType=1&chatId=7001&msgType=1&msg=hello+from+u2");

        ActivityController<CircleChatDetailActivity> chat = openChat("7001", 1, "Football Fans");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        runUntil(() -> rows(list).contains("hello from u2"));
        assertTrue(rows(list), rows(list).contains("hello from u2"));

        // Polls come the server's requestInterval (3 s) apart.
        post("addMessage", "uid=u2&chatType=1&chatId=7001&msgType=1&msg=second+from+u2");
        long second = shownAt(list, "second from u2");
        // The third message is posted right after the second shows, so it can only appear at the
        // next poll. For example, shown at 12000 and then 15000 gives 3000, inside the 2500 to
        // 3500 window that allows for the 100 ms steps.
        post("addMessage", "uid=u2&chatType=1&chatId=7001&msgType=1&msg=third+from+u2");
        long apart = shownAt(list, "third from u2") - second;
        assertTrue(rows(list) + " " + apart, apart > 2500 && apart < 3500);

        signIn();
        TextView input = chat.get().findViewById(R.id.et_chat_message_content);
        input.setText("my text");
        chat.get().findViewById(R.id.iv_chat_send).performClick();
        // After the row reaches state 2, the server is asked as u2 to confirm the text was stored
        // there.
        runUntil(() -> rows(list).contains("state=2 my text"));
        assertTrue(rows(list), rows(list).contains("state=2 my text"));
        assertTrue(post("getMessage", "uid=u2&chatType=1&chatId=7001&maxMsgId=0&minMsgId=").contains("\"text\":\"my text\""));
        chat.pause().stop().destroy();
    }

    @Test
    public void nonMemberSendGetsJoinPrompt() {
        signIn();
        // This test posts no membership for 7005, so the send must bring up a ConfirmDialog while
        // the row stays at state 1.
        ActivityController<CircleChatDetailActivity> chat = openChat("7005", 1, "Street Food");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        TextView input = chat.get().findViewById(R.id.et_chat_message_content);
        input.setText("hi");
        chat.get().findViewById(R.id.iv_chat_send).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(rows(list), rows(list).contains("state=1 hi"));
        chat.pause().stop().destroy();
    }

    @Test
    public void personChatFromAUserPageSends() {
        signIn();
        Intent page = new Intent(app, AccountActivity.class).putExtra("user_id", "2001").putExtra("user_name", "Alice");
        // The user page gets the friend's id and name as extras; its top-right button starts the
        // chat, whose intent nextStarted picks up.
        Robolectric.buildActivity(AccountActivity.class, page).setup().get().findViewById(R.id.top_right_next).performClick();
        ActivityController<CircleChatDetailActivity> chat = Robolectric.buildActivity(CircleChatDetailActivity.class,
                nextStarted(CircleChatDetailActivity.class)).setup();
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        TextView input = chat.get().findViewById(R.id.et_chat_message_content);
        input.setText("hey alice");
        chat.get().findViewById(R.id.iv_chat_send).performClick();
        runUntil(() -> rows(list).contains("state=2 hey alice"));
        assertTrue(rows(list), rows(list).contains("state=2 hey alice"));
        chat.pause().stop().destroy();
    }

    /**
     * Package-visible so other tests in the package can use it. It consumes started intents in
     * order, dropping other classes, and fails if none matches.
     */
    static Intent nextStarted(Class<?> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The settings button of a person's chat: push off, a remark, and clearing the stored chat. */
    @Test
    public void chatSettingsTogglePushRenameAndClearTheChat() throws Exception {
        signIn();
        // Friend 2001 sends this user a chatType 3 message, so the person chat has something to
        // store.
        post("addMessage", "uid=2001&chatType=3&friendUserId=" + uid + "&msgType=1&msg=stored+here");
        ActivityController<CircleChatDetailActivity> chat = openChat("2001", 3, "Alice");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        // Waits until the message both shows and is in the local table, so clearing later has rows
        // to remove.
        runUntil(() -> rows(list).contains("stored here") && stored("2001") > 0);
        assertTrue(stored("2001") > 0);
        // The chat's top-right button starts the settings screen.
        chat.get().findViewById(R.id.circle_host_right).performClick();
        CircleChatSettingActivity settings = Robolectric.buildActivity(CircleChatSettingActivity.class,
                nextStarted(CircleChatSettingActivity.class)).setup().get();
        RecyclerView rows = settings.findViewById(R.id.circle_users);
        // Laid out once so the RecyclerView creates its rows. They are then addressed by position:
        // 2 the remark, 3 the push switch, 4 clearing the chat, as this test uses them.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);

        rows.getChildAt(3).findViewById(R.id.circle_setting_switch).performClick();
        // Turning push off shows on the server's friend list as isPush 2.
        runUntil(() -> friends().contains("\"isPush\":2"));
        assertTrue(friends(), friends().contains("\"isPush\":2"));

        rows.getChildAt(2).performClick();
        // The remark is typed into CircleNoticeActivity; the friend list is checked only after
        // saving has finished that screen.
        Activity edit = Robolectric.buildActivity(CircleNoticeActivity.class, nextStarted(CircleNoticeActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.circle_edit_et)).setText("Ally");
        edit.findViewById(R.id.circle_edit_save).performClick();
        runUntil(edit::isFinishing);
        assertTrue(friends(), friends().contains("\"remark\":\"Ally\""));

        rows.getChildAt(4).performClick();
        // Clearing must empty the chat's local table, read back through stored.
        runUntil(() -> stored("2001") == 0);
        assertEquals(0, stored("2001"));
        chat.pause().stop().destroy();
    }

    /** The texts under a view, each followed by "|". */
    private static String shown(android.view.View v) {
        // Any TextView subclass, such as an EditText or Button, ends the descent with its text,
        // and other views that are not groups add nothing. The "|" lets "Alice|" match a text
        // ending in Alice, not one that merely starts with it.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            b.append(shown(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** A group chat's settings: the members grid lists the group's members; the title row renames the group. */
    @Test
    public void groupSettingsRenameTheGroup() throws Exception {
        signIn();
        // userIds is form-encoded: %23 decodes to #, so the group is requested with 2001 and 2002.
        String created = post("createChatRooms", "uid=" + uid + "&userIds=2001%232002&groupName=Team");
        // (?s) lets . cross line breaks, so the whole reply is replaced by the groupId value. If
        // the reply has no groupId, the string comes back unchanged and later steps fail.
        String groupId = created.replaceAll("(?s).*\"groupId\":\"([^\"]+)\".*", "$1");
        // Type 2 opens the created group's chat.
        ActivityController<CircleChatDetailActivity> chat = openChat(groupId, 2, "Team");
        chat.get().findViewById(R.id.circle_host_right).performClick();
        CircleChatSettingActivity settings = Robolectric.buildActivity(CircleChatSettingActivity.class,
                nextStarted(CircleChatSettingActivity.class)).setup().get();
        RecyclerView rows = settings.findViewById(R.id.circle_users);
        // Members fill in after the screen opens, so layout repeats until both Alice and Bob
        // appear in the grid.
        runUntil(() -> {
            rows.measure(1080, 1920);
            rows.layout(0, 0, 1080, 1920);
            return shown(rows).contains("Alice|") && shown(rows).contains("Bob|");
        });
        assertTrue(shown(rows), shown(rows).contains("Alice|") && shown(rows).contains("Bob|"));
        rows.getChildAt(1).performClick();   // all members
        Activity members = Robolectric.buildActivity(GroupMembersActivity.class, nextStarted(GroupMembersActivity.class)).setup().get();
        ListView names = (ListView) ((android.view.ViewGroup) members.findViewById(R.id.circle_host_container)).getChildAt(0);
        // The all-members list must reach three entries, with Alice at 1 and Bob at 2; entry 0 is
        // not checked.
        runUntil(() -> names.getAdapter().getCount() == 3);
        assertEquals("Alice", names.getAdapter().getItem(1));
        assertEquals("Bob", names.getAdapter().getItem(2));
        // The settings list is laid out again before its title row at position 2 is clicked.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(2).performClick();
        Activity edit = Robolectric.buildActivity(CircleNoticeActivity.class, nextStarted(CircleNoticeActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.circle_edit_et)).setText("Dream Team");
        edit.findViewById(R.id.circle_edit_save).performClick();
        runUntil(edit::isFinishing);
        // The new name is checked on the server's group list, not only on screen.
        String groups = post("getGroupList", "uid=" + uid);
        assertTrue(groups, groups.contains("Dream Team"));
        chat.pause().stop().destroy();
    }

    /**
     * Wraps post's checked exception so the friend list can be read inside BooleanSupplier
     * lambdas.
     */
    private String friends() {
        try {
            return post("getFriendList", "uid=" + uid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages stored for the chat on this device (0 before its table exists). */
    private int stored(String chatId) {
        // Opens the database under CircleUserUtil's user id. The table is tb_msg_ plus the chat
        // id, and a SQLiteException counts as no table yet.
        IMDao dao = new IMDao(app);
        dao.initDatabase(CircleUserUtil.getUserId());
        try {
            return dao.getAllMessages("tb_msg_" + chatId).size();
        } catch (android.database.sqlite.SQLiteException noTableYet) {
            return 0;
        }
    }
}
