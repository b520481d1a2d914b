/*
 * Drives the chat detail screen in Robolectric against the HTTP server TestServer starts. It
 * checks the "@" member picker, an album image, resending a refused message and the order of
 * stored history after reopening. setUp signs in with the device uid and joins circle 7001. Each
 * test opens a chat through openChat, steers its views by id, and changes membership and other
 * users' messages through post. runUntil mixes main-looper clock steps with short real sleeps
 * until a condition holds. Screens started for a result are found with nextStarted and answered
 * through answer, and stored reads the local message table.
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
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.luck.picture.lib.PictureSelectorActivity;
import com.module.base.application.AccountManager;
import com.module.im.message.data.IMDao;
import com.module.base.config.ConfigMgr;
import com.module.base.message.data.IMSessionModel;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.IMRouter;
import com.module.base.user.model.User;
import com.module.circle.R;
import com.module.circle.chat.ui.CircleChatDetailActivity;
import com.module.circle.chat.ui.GroupMouseMembersActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The chat's "@" member picker, an image message picked from the album, resending a failed
 * message and the stored history of a reopened chat, against the news server stand-in (circle
 * 7001 Football Fans).
 */
@RunWith(RobolectricTestRunner.class)
public class CircleChatMediaTest {

    /**
     * Server base URL shared by the class's tests; post appends "gateweb/circle/" and the action
     * to it.
     */
    private static String base;
    private Application app;
    /**
     * Device uid read in setUp; it serves as the account's ids, the user id in server requests and
     * the database name in stored.
     */
    private String uid;

    @BeforeClass
    public static void startServer() {
        base = TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        // The uid arrives asynchronously, so the test waits for a non-empty one before copying it
        // from CommonParams.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        uid = CommonParams.getInstance().getUid();
        User me = new User();
        me.userId = uid;
        me.userName = "Me";
        me.uid = uid;
        // The saved account uses the device uid for userId and uid alike.
        AccountManager.getInstance().saveUser(me, app);
        // Status 1 puts this user in circle 7001 before every test; failedSendIsResentFromItsRow
        // switches membership of 7005 instead.
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7001&status=1");
    }

    private static String post(String action, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "gateweb/circle/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as UTF-8; an HTTP error status makes getInputStream throw, failing
        // the test at this call.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void runUntil(BooleanSupplier done) {
        // At most 60 rounds of 200 ms looper time, about 12 s of clock. Each round also sleeps up
        // to ten times 15 ms so work on other threads can post back, and idle() runs what they
        // posted. The loop stops once done holds and never fails by itself, so callers assert
        // afterwards.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int j = 0; j < 10 && !done.getAsBoolean(); j++) {
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Session id, chat type and name become the intent's extras through setupChatIntent; the tests
     * here pass type 1 for circle rooms.
     */
    private ActivityController<CircleChatDetailActivity> openChat(String chatId, int chatType, String name) {
        IMSessionModel session = new IMSessionModel();
        session.setId(chatId);
        session.setChatType(chatType);
        session.setUserName(name);
        Intent intent = new Intent(app, CircleChatDetailActivity.class);
        IMRouter.setupChatIntent(intent, app, session, 0, true);
        // setup() runs create, start and resume before the controller is returned.
        return Robolectric.buildActivity(CircleChatDetailActivity.class, intent).setup();
    }

    private static Intent nextStarted(Class<?> type) {
        Intent next;
        // Consumes started intents in order and drops those for other classes, so a skipped intent
        // is gone for later calls; if none matches, the test fails naming the class.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Runs the screen started for a result and hands its answer back to the chat. */
    private static <T extends Activity> void answer(Activity chat, Class<T> type) {
        Intent started = nextStarted(type);
        T picker = Robolectric.buildActivity(type, started).setup().get();
        // The started screen must finish on its own. Only then are its result code and intent read
        // and delivered to the chat as the answer to the request that started it.
        runUntil(picker::isFinishing);
        shadowOf(chat).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // Covers every adapter row, visible or not, as [msgId type=.. state=.. text], which the
        // tests search with contains.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MessageEntity m = (MessageEntity) list.getAdapter().getItem(i);
            b.append('[').append(m.getMsgId()).append(" type=").append(m.getMsgType()).append(" state=").append(m.getState())
                    .append(' ').append(m.getText()).append(']');
        }
        return b.toString();
    }

    @Test
    public void atPicksAMember() throws Exception {
        ActivityController<CircleChatDetailActivity> chat = openChat("7001", 1, "Football Fans");
        EditText input = chat.get().findViewById(R.id.et_chat_message_content);
        // Typing "@" is what must start the member picker; nextStarted fails the test if it does
        // not.
        input.append("@");
        Intent started = nextStarted(GroupMouseMembersActivity.class);
        GroupMouseMembersActivity members = Robolectric.buildActivity(GroupMouseMembersActivity.class, started).setup().get();
        RecyclerView list = members.findViewById(R.id.circle_users);
        android.view.View[] member = new android.view.View[1];
        // RecyclerView creates row views only when laid out, so measure and layout repeat each
        // round until a row with a non-empty name exists. The one-element array lets the lambda
        // keep the first such row.
        runUntil(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView name = list.getChildAt(i).findViewById(R.id.group_chat_name);
                if (name != null && name.getText().length() > 0 && member[0] == null) {
                    member[0] = list.getChildAt(i);
                }
            }
            return member[0] != null;
        });
        String picked = ((android.widget.TextView) member[0].findViewById(R.id.group_chat_name)).getText().toString();
        member[0].performClick();
        // Clicking a member finishes the picker at once; its result is then handed back to the
        // chat by hand.
        assertTrue(members.isFinishing());
        shadowOf(chat.get()).receiveResult(started, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        // The input must hold exactly "@", the picked name and one space, so the typed "@" is not
        // doubled.
        assertEquals("@" + picked + " ", input.getText().toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void imageFromTheAlbumUploadsAndShows() throws Exception {
        // An 8×8 PNG in a temp file is the picture whose path goes into the system property before
        // the album is opened.
        File image = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("xiaozhi.picker.files", image.getAbsolutePath());
        ActivityController<CircleChatDetailActivity> chat = openChat("7001", 1, "Football Fans");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        chat.get().findViewById(R.id.iv_chat_more).performClick();
        chat.get().findViewById(R.id.iv_chat_icon_album).performClick();
        // The album button starts PictureSelectorActivity; answer runs it to its finish and passes
        // its result back to the chat.
        answer(chat.get(), PictureSelectorActivity.class);
        runUntil(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            // Type 2 marks the image row and state 2 a send that went through, as these tests read
            // the states.
            return rows(list).contains("type=2 state=2");
        });
        assertTrue(rows(list), rows(list).contains("type=2 state=2"));
        // Asking the server as u2 checks that the image reached the server, not only the local
        // list. msgType may come as a JSON string or number, so both forms pass.
        String server = post("getMessage", "uid=u2&chatType=1&chatId=7001&maxMsgId=0&minMsgId=");
        assertTrue(server, server.contains("\"msgType\":\"2\"") || server.contains("\"msgType\":2"));
        System.clearProperty("xiaozhi.picker.files");
        chat.pause().stop().destroy();
    }

    @Test
    public void failedSendIsResentFromItsRow() throws Exception {
        // Status 0 takes this user out of 7005, so the send is refused and the row stays at state
        // 1.
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7005&status=0");
        ActivityController<CircleChatDetailActivity> chat = openChat("7005", 1, "Street Food");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        EditText input = chat.get().findViewById(R.id.et_chat_message_content);
        input.setText("retry me");
        chat.get().findViewById(R.id.iv_chat_send).performClick();
        runUntil(() -> rows(list).contains("state=1 retry me"));
        assertTrue(rows(list), rows(list).contains("state=1 retry me"));

        // Membership is restored before the retry so the second attempt can go through.
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7005&status=1");
        // Laid out once so the ListView has child views for its visible rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        android.view.View failed = null;
        for (int i = 0; i < list.getChildCount() && failed == null; i++) {
            // ListView children cover only visible rows, so child i is adapter position
            // getFirstVisiblePosition() + i; with first visible position 4, child 0 is row 4.
            MessageEntity m = (MessageEntity) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if ("retry me".equals(m.getText())) {
                failed = list.getChildAt(i).findViewById(R.id.iv_chat_state_failed);
            }
        }
        assertTrue("no failed icon", failed != null);
        // Clicking the failed icon resends that row, which must then show state 2 with the same
        // text.
        failed.performClick();
        runUntil(() -> rows(list).contains("state=2 retry me"));
        assertTrue(rows(list), rows(list).contains("state=2 retry me"));
        chat.pause().stop().destroy();
    }

    /** The messages stored for the chat on this device (0 before its table exists). */
    private int stored(String chatId) {
        // The database is opened under the device uid, and the table name is tb_msg_ plus the chat
        // id, e.g. tb_msg_7001. A SQLiteException is read as the table not existing yet.
        IMDao dao = new IMDao(app);
        dao.initDatabase(uid);
        try {
            return dao.getAllMessages("tb_msg_" + chatId).size();
        } catch (android.database.sqlite.SQLiteException noTableYet) {
            return 0;
        }
    }

    @Test
    public void reopenedChatShowsItsStoredHistoryOnceOldestFirst() throws Exception {
        // u2 joins 7001 and posts, so the first visit has a server message to store.
        post("manageCircleUserStatus", "uid=u2&circleId=7001&status=1");
        post("addMessage", "uid=u2&chatType=1&chatId=7001&msgType=1&msg=first+visit");
        ActivityController<CircleChatDetailActivity> chat = openChat("7001", 1, "Football Fans");
        ListView first = chat.get().findViewById(R.id.lv_chat_list);
        // The first visit waits until the message both shows and sits in the local table, so the
        // reopened chat has stored history to load.
        runUntil(() -> rows(first).contains("first visit") && stored("7001") > 0);
        chat.pause().stop().destroy();

        chat = openChat("7001", 1, "Football Fans");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        runUntil(() -> rows(list).contains("first visit"));
        // Four seconds of looper clock and then a real wait leave time for any later load to add
        // rows before the order is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> false, 5000);
        // Nonzero ids must rise strictly down the list, so a repeat such as 3, 5, 5 or a reversal
        // such as 5, 3 fails. Rows with id 0 are skipped and leave last unchanged.
        long last = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            long id = ((MessageEntity) list.getAdapter().getItem(i)).getMsgId();
            if (id != 0) {
                assertTrue(rows(list), id > last);
                last = id;
            }
        }
        chat.pause().stop().destroy();
    }
}
