package com.module.circle.chat;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.uid.UidManger;
import com.alnedex.testing.TestServer;
import com.module.base.application.AccountManager;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.message.data.IMSessionModel;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.IMRouter;
import com.module.base.user.model.User;
import com.module.circle.R;
import com.module.circle.chat.setting.CircleChatPersonalSettingController;
import com.module.circle.chat.setting.CircleChatSettingActivity;
import com.module.circle.chat.ui.CircleChatDetailActivity;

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
    private String uid;

    @BeforeClass
    public static void startServer() {
        base = TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        await(() -> !TextUtils.isEmpty(UidManger.getInstance(app).getUid()));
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
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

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
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            await(done);
        }
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MessageEntity m = (MessageEntity) list.getAdapter().getItem(i);
            b.append('[').append(m.getMsgId()).append(" state=").append(m.getState()).append(' ').append(m.getText()).append(']');
        }
        return b.toString();
    }

    @Test
    public void circleRoomShowsHistoryPollsAndSends() throws Exception {
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7001&status=1");
        post("manageCircleUserStatus", "uid=u2&circleId=7001&status=1");
        post("addMessage", "uid=u2&chatType=1&chatId=7001&msgType=1&msg=hello+from+u2");

        ActivityController<CircleChatDetailActivity> chat = openChat("7001", 1, "Football Fans");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        runUntil(() -> rows(list).contains("hello from u2"));
        assertTrue(rows(list), rows(list).contains("hello from u2"));

        post("addMessage", "uid=u2&chatType=1&chatId=7001&msgType=1&msg=second+from+u2");
        runUntil(() -> rows(list).contains("second from u2"));
        assertTrue(rows(list), rows(list).contains("second from u2"));

        signIn();
        TextView input = chat.get().findViewById(R.id.et_chat_message_content);
        input.setText("my text");
        chat.get().findViewById(R.id.iv_chat_send).performClick();
        runUntil(() -> rows(list).contains("state=2 my text"));
        assertTrue(rows(list), rows(list).contains("state=2 my text"));
        assertTrue(post("getMessage", "uid=u2&chatType=1&chatId=7001&maxMsgId=0&minMsgId=").contains("\"text\":\"my text\""));
        chat.pause().stop().destroy();
    }

    @Test
    public void nonMemberSendGetsJoinPrompt() {
        signIn();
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
    public void personChatSends() throws Exception {
        signIn();
        assertTrue(post("getFriendList", "uid=" + uid).contains("\"2001\""));
        ActivityController<CircleChatDetailActivity> chat = openChat("2001", 3, "Alice");
        ListView list = chat.get().findViewById(R.id.lv_chat_list);
        TextView input = chat.get().findViewById(R.id.et_chat_message_content);
        input.setText("hey alice");
        chat.get().findViewById(R.id.iv_chat_send).performClick();
        runUntil(() -> rows(list).contains("state=2 hey alice"));
        assertTrue(rows(list), rows(list).contains("state=2 hey alice"));
        chat.pause().stop().destroy();
    }

    @Test
    public void personalSettingsListItsRows() {
        Intent intent = new Intent(app, CircleChatSettingActivity.class).putExtra("chat_type", 3)
                .putExtra("chat_params", CircleChatPersonalSettingController.Params.create("2001", "Alice", "", "2001"));
        ActivityController<CircleChatSettingActivity> settings = Robolectric.buildActivity(CircleChatSettingActivity.class, intent).setup();
        RecyclerView rows = settings.get().findViewById(R.id.circle_users);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(6, rows.getAdapter().getItemCount());
        TextView first = rows.getChildAt(0).findViewById(R.id.item_name);
        assertNotNull(first);
        assertEquals(app.getString(R.string.circle_chatroom_visite_person_info), first.getText().toString());
        assertEquals(app.getString(R.string.circle_setting_top_title_2),
                ((TextView) settings.get().findViewById(R.id.navigation_title_tv)).getText().toString());
    }
}
