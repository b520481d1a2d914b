/*
 * Exercises push handling end to end. receive wraps a {cmd, ver, data} payload the way FCM
 * delivers it, passes it to MyFcmListenerService and returns the notification that was newly
 * posted. The tests then follow that notification's saved content intent into the activity or
 * receiver it names. Other tests call PushMessageHandler.handlePushResponse directly, to check its
 * return codes for new, repeated and expired news and the in-app dialog shown while home is in
 * front. Another test hands the service a new FCM token and polls the server until it reports the
 * token. TestServer starts once for the class, and setUp resets the language, ConfigMgr and
 * InitiateTask before each test.
 */
package com.module.base.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.Replies;
import com.alnedex.testing.TestServer;
import com.google.firebase.messaging.RemoteMessage;
import com.module.base.config.ConfigMgr;
import com.module.base.message2.broadcast.NotificationClickReceiver;
import com.module.news.service.InitiateTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** FCM messages {cmd, ver, data} as the listener service receives them: notification, then its click. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageHandlerTest {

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
        InitiateTask.reset();
    }

    /**
     * Advances the paused main looper clock by the given time, running any work posted up to then.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands the push to the listener service as FCM does; returns the notification it posts. */
    private Notification receive(int cmd, int ver, JSONObject data) throws Exception {
        // data is nested as a JSON string rather than an object, and the whole push travels as the
        // "message" entry of the FCM data map.
        JSONObject push = new JSONObject().put("cmd", cmd).put("ver", ver).put("data", data.toString());
        // Snapshot of the notifications already posted, so one left by an earlier receive is not
        // mistaken for this one.
        final List<Notification> before = notifications();
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", push.toString()).build());
        // The looper is advanced first; Replies.await then polls until a notification that is not
        // in the snapshot appears.
        idle(100);
        Replies.await(() -> posted(before) != null);
        Notification n = posted(before);
        assertNotNull("no notification for cmd " + cmd, n);
        return n;
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Returns the first notification that is not in before, compared by Notification equality, or
     * null when none is new.
     */
    private Notification posted(List<Notification> before) {
        for (Notification n : notifications()) {
            if (!before.contains(n)) {
                return n;
            }
        }
        return null;
    }

    private static JSONObject news(String id) throws Exception {
        // Times are Unix seconds. publish_time is now and expire_time is an hour later, so with
        // now=1000 the story expires at 4600.
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("content_id", id).put("title", "Rain in Delhi").put("desc", "Monsoon arrives")
                .put("source", "Daily").put("link_type", "0x1").put("publish_time", now)
                .put("expire_time", now + 3600);
    }

    @Test
    public void newsPushGivesANotificationThatOpensHome() throws Exception {
        Notification n = receive(302, 1, news("9001"));
        assertEquals("Rain in Delhi", shadowOf(n).getContentTitle().toString());
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.module.main.MainHomeActivity", click.getComponent().getClassName());
        // The click carries the story as an extra, and home uses it to open the detail screen.
        assertNotNull(click.getParcelableExtra("extra_external_link_info"));
        // Cleared so that only activities started after home is built are scanned.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(com.module.main.MainHomeActivity.class, click).setup();
        idle(1000);
        Intent detail = null;
        // Drains the started-activity queue and keeps the last intent whose class name contains
        // NewsDetail.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().contains("NewsDetail")) {
                detail = next;
            }
        }
        assertNotNull("the click did not open the news", detail);
    }

    @Test
    public void newsPushWhileTheAppIsInFrontShowsTheInAppDialogWhoseReadOpensTheNews() throws Exception {
        android.app.Activity home = Robolectric.buildActivity(com.module.main.MainHomeActivity.class).setup().get();
        idle(500);
        SharedPreferenceStorage.putLong(app, "push_show_time", 0L);
        JSONObject push = new JSONObject().put("cmd", 302).put("ver", 1).put("data", news("9002").toString());
        // The handler must return 1 for this push, as it does for the first news push in the drop
        // test. The dialog appears only after further work, hence the wait.
        assertEquals(1, PushMessageHandler.handlePushResponse(app, push.toString()));
        Replies.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(app).clearNextStartedActivities();
        // The positive button is the dialog's Read action, which must start the news detail
        // screen.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertNotNull("Read opened nothing", detail);
        assertTrue(detail.getComponent().getClassName(), detail.getComponent().getClassName().contains("NewsDetail"));
        home.finish();
    }

    @Test
    public void circlePushNotificationClickGoesThroughTheReceiverToTheCircle() throws Exception {
        JSONObject data = new JSONObject().put("circle", new JSONObject().put("circleId", "77").put("userName", "Ana"));
        Intent click = shadowOf(receive(506, 1, data).contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), click.getComponent().getClassName());
        // The receiver is called directly with the saved intent, as the system would call it on a
        // click.
        new NotificationClickReceiver().onReceive(app, click);
        // logged out: the circle screen is started in a task under home
        Intent circle = null;
        // Drains every started activity and keeps the one whose circle_id extra is "77".
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("77".equals(next.getStringExtra("circle_id"))) {
                circle = next;
            }
        }
        assertNotNull("the click opened no circle", circle);
        assertEquals("com.module.circle.detail.CircleDetailActivity", circle.getComponent().getClassName());
    }

    @Test
    public void customAndUpdatePushesGiveNotifications() throws Exception {
        JSONObject custom = new JSONObject().put("custData",
                new JSONObject().put("type", "1001").put("title", "We replied").put("content", "See feedback"));
        Intent click = shadowOf(receive(601, 1, custom).contentIntent).getSavedIntent();
        assertEquals("com.module.news.setting.UserFeedbackNewActivity", click.getComponent().getClassName());

        // For the update push, only the notification's title is checked.
        Notification update = receive(2001, 1, new JSONObject().put("versionCode", 99999).put("versionName", "9.9.9")
                .put("title", "New version").put("downloadUrl", "http://example.org/app.apk").put("updateType", 2));
        assertEquals("New version", shadowOf(update).getContentTitle().toString());
    }

    /** FCM hands the listener a new token: it is registered with the server and kept for the push switches. */
    @Test
    public void aNewTokenIsRegisteredWithTheServer() {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // A NEW_TOKEN intent goes through the service's token handling. The token is already
        // stored when handleIntent returns, as the next assertion requires.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        assertEquals("fcm-token-1", SharedPreferenceStorage.getString(app, "push_token"));
        int status = 0;
        // Registration completes in the background, so the offline-push status is queried up to 50
        // times until token_status is 1. If it never reaches 1, the final assertion fails.
        for (int i = 0; i < 50 && status != 1; i++) {
            Replies.Json reply = new Replies.Json();
            com.alnedex.datasdk.XZDataAgent.getOfflinePush("", reply);
            status = reply.get().optInt("token_status");
        }
        assertEquals(1, status);
    }

    @Test
    public void repeatedAndExpiredNewsPushesAreDropped() throws Exception {
        JSONObject first = new JSONObject().put("cmd", 302).put("ver", 1).put("data", news("9100").toString());
        assertEquals(1, PushMessageHandler.handlePushResponse(app, first.toString()));
        // Handling the same payload a second time returns -1005.
        assertEquals(-1005, PushMessageHandler.handlePushResponse(app, first.toString()));
        // An expire_time a minute in the past makes the handler return -1004.
        JSONObject old = news("9101").put("expire_time", System.currentTimeMillis() / 1000 - 60);
        JSONObject expired = new JSONObject().put("cmd", 302).put("ver", 1).put("data", old.toString());
        assertEquals(-1004, PushMessageHandler.handlePushResponse(app, expired.toString()));
    }
    @Test
    public void commentReplyPushGivesANotificationThatOpensMyMessagesWithTheReply() throws Exception {
        // The reply payload carries the original comment, the story it belongs to and, under
        // childComment, the reply itself.
        JSONObject reply = new JSONObject().put("commId", "c-71").put("commContent", "Good piece")
                .put("content", new JSONObject().put("content_id", "1001").put("title", "Harbour bridge reopens"))
                .put("childComment", new JSONObject().put("commId", "c-72").put("userName", "Ana")
                        .put("commContent", "Agreed, about time").put("commInsertTime", System.currentTimeMillis()));
        Notification n = receive(501, 1, reply);
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.module.news.setting.UserMessageActivity", click.getComponent().getClassName());
        // The click opens the messages screen on its comment_reply list.
        assertEquals("comment_reply", click.getStringExtra("message_type"));
        android.app.Activity messages = Robolectric.buildActivity(
                com.module.news.setting.UserMessageActivity.class, click).setup().get();
        android.view.View list = messages.findViewById(com.module.news.R.id.comment_listView);
        // Measures and lays out the list on each poll until its adapter exists and has rows; the
        // test cannot read the reply text before then.
        Replies.await(() -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            return ((android.widget.ListView) list).getAdapter() != null
                    && ((android.widget.ListView) list).getAdapter().getCount() > 0;
        });
        assertTrue(shows(list, "Agreed, about time"));
    }

    /**
     * Depth-first search for a TextView whose text contains the string; it returns true at the
     * first match.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView
                && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
