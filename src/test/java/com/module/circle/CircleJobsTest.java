/*
 * Drives the circle features end to end under Robolectric. Each test signs in through
 * AccountManager, seeds server state with form POSTs to the gateweb/circle endpoints, builds the
 * real activities, taps their views and waits for text to appear. setUp resets the language
 * preference, ConfigMgr and InitiateTask, then blocks until UidManager has a uid, so each test
 * starts from the same start-up state before it signs in. Checks run two ways: texts() flattens
 * the rendered view tree into a bar-separated string for UI assertions, and post() reads the
 * server's JSON back to confirm what the client sent. runUntil() is the shared wait, alternating
 * main-looper time with Replies.await.
 */
package com.module.circle;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.application.AccountManager;
import com.module.base.config.ConfigMgr;
import com.module.circle.home.ui.CircleAttentionCircleFragment;
import com.module.circle.home.ui.CircleMyCircleFragment;
import com.module.main.MainHomeActivity;
import com.module.news.service.InitiateTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
 * The circle jobs from the program's start against the news server stand-in, signed in through
 * AccountManager. Seeded circles: 7001 Football Fans, 7005 Street Food, 7009 Photography.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * Root URL returned once by TestServer.start() and shared by every test in the class; post()
     * appends the endpoint path to it directly, adding no separator of its own.
     */
    private static String base;
    private Application app;

    /**
     * Runs once before any test of the class, so all tests talk to this one server and the base
     * URL it returns.
     */
    @BeforeClass
    public static void startServer() {
        base = TestServer.start();
    }

    /**
     * Runs before each test. English is forced because the assertions match English strings such
     * as "My circles" and " joined". The two resets clear start-up state left by the previous
     * test. The await keeps later steps from ever reading an empty device uid.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
    }

    /**
     * Signs in through thirdLogin with type 1, using "Tester " plus the open id as the nickname;
     * the selector test looks for that name in the server's post list. The callback only raises a
     * flag, on success and on failure alike, so the await returns either way, and the
     * assertNotNull is what fails the test when no user was stored.
     */
    static void signIn(String openId) {
        // A one-element array lets the anonymous callback write a value that the lambda below
        // reads; a plain local would have to be effectively final.
        final boolean[] done = {false};
        AccountManager.getInstance().thirdLogin(1, openId, "Tester " + openId, "", null, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return null;
            }

            @Override
            public void onSuccess(Result result) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, JSONObject json, String msg) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertNotNull("not signed in", AccountManager.getInstance().getUser());
    }

    /**
     * Sends a form-encoded POST straight to the server, bypassing the app, and returns the whole
     * response body as UTF-8 text. Tests use it both to seed state, such as joining a circle, and
     * to read server state for assertions. The body is written as given, so callers must already
     * form-encode it. A non-2xx status makes getInputStream throw, and the polling lambdas below
     * treat that as not done yet.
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
     * Polls done at most 15 times. Each round advances the main looper by 200 ms of virtual time
     * so posted UI work and timers run, then waits through Replies.await. When the rounds run out
     * it returns without failing, so callers assert the condition again afterwards to get a
     * readable message. Example: if done turns true during the third round, the loop check sees it
     * before a fourth idle and stops.
     */
    static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            await(done);
        }
    }

    /** All text shown under a view, one piece after another. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    /**
     * Depth-first, pre-order walk: a TextView's text comes before its children's, and every piece
     * ends with '|'. The bars let assertions such as "|0 posts|" pin a whole text piece rather
     * than a fragment. EditText and Button extend TextView, so typed input and button labels are
     * included too.
     */
    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /**
     * Starts the app as the launcher would. It builds LoadingActivity with the package's launch
     * intent and lets 3.5 s of virtual time pass so the splash can start its next screen. It then
     * builds whatever intent was started as a MainHomeActivity and gives it another 500 ms to
     * settle. The assertNotNull catches a splash that started nothing.
     */
    private MainHomeActivity startFromLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash went nowhere", home);
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Returns the first fragment of the given type among the activity's top-level fragments or,
     * one level down, their child fragments. Deeper nesting is not searched. Returns null when
     * nothing matches, and callers assert against that.
     */
    private static <T extends Fragment> T find(MainHomeActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) {
                    return type.cast(c);
                }
            }
        }
        return null;
    }

    @Test
    public void circleTabShowsFollowedAndDiscoveredCirclesAndPosts() throws Exception {
        signIn("circle-tab");
        // Membership is seeded on the server before the app starts, so the first load of the
        // followed page already includes circle 7009.
        post("manageCircleUserStatus", "uid=" + CommonParams.getInstance().getUid() + "&circleId=7009&status=1");
        MainHomeActivity activity = startFromLauncher();
        // A tap on the tab's button switches to the circle tab. The 600 ms idle lets its fragments
        // attach and send their first requests before the second tap.
        View tab = activity.findViewById(com.module.main.R.id.tab_rb_circle);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the discover page is shown first; a second tap on the tab refreshes it
        tab.performClick();
        CircleMyCircleFragment discover = find(activity, CircleMyCircleFragment.class);
        assertNotNull(discover);
        // A text piece ending in " joined" appears only once post rows are bound with their circle
        // line, so the wait targets that piece rather than the circle names.
        runUntil(() -> texts(discover.getView()).contains(" joined|"));
        String shown = texts(discover.getView());
        assertTrue(shown, shown.contains("Street Food"));
        assertTrue("a post row with its circle: " + shown, shown.contains(" joined|"));
        // every circle has its owner and posts: the rows show the real counts
        assertFalse(shown, shown.contains("|0 posts|") || shown.contains("|0 joined|"));
        // the followed page: the joined circle and its posts
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.circle_fragment_vp)).setCurrentItem(0);
        CircleAttentionCircleFragment followed = find(activity, CircleAttentionCircleFragment.class);
        assertNotNull(followed);
        runUntil(() -> texts(followed.getView()).contains(" joined|"));
        shown = texts(followed.getView());
        // "My circles|" is matched as one whole text piece on the followed page.
        assertTrue(shown, shown.contains("My circles|"));
        assertTrue("a post row with its circle: " + shown, shown.contains(" joined|"));
        assertFalse(shown, shown.contains("|0 posts|") || shown.contains("|0 joined|"));
    }

    /**
     * Builds the circle detail screen in the state the tab lists leave behind. The circle is
     * fetched with XZCircleDataAgent.getCircleById and stored with CircleUtil.cacheCircle, and
     * only then is the detail intent built and the activity set up. onFailure does nothing, so a
     * failed fetch is not reported here and the wait rests on await alone. The controller is
     * returned so callers can keep it or call get().
     */
    private org.robolectric.android.controller.ActivityController<com.module.circle.detail.CircleDetailActivity> openDetail(String circleId) {
        // a user comes from the circle tab, whose lists keep the circles they show (CircleUtil.cacheCircle)
        final com.module.base.circle.model.CirCircleModel[] circle = {null};
        XZCircleDataAgent.getCircleById(circleId, new com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack<com.module.base.circle.model.CirCircleModel>() {
            @Override
            public void onSuccess(com.module.base.circle.model.CirCircleModel data) {
                circle[0] = data;
            }

            @Override
            public void onFailure(int code, JSONObject json, String msg) {
            }
        });
        await(() -> circle[0] != null);
        com.module.base.circle.util.CircleUtil.cacheCircle(circle[0]);
        Intent intent = CircleController.getCircleDetailIntent(app, circleId);
        return Robolectric.buildActivity(com.module.circle.detail.CircleDetailActivity.class, intent).setup();
    }

    @Test
    public void circleDetailJoinsThroughItsDialogAndTheServerCountsTheMember() throws Exception {
        signIn("circle-join");
        String uid = CommonParams.getInstance().getUid();
        // opened by its id alone, as Discover cards, post rows and pushes open it, before any
        // list has cached the circle
        MainHomeActivity activity = startFromLauncher();
        // Clears the activities started during start-up, so the getNextStartedActivity below
        // returns the one openCircleDetail launches.
        shadowOf(app).clearNextStartedActivities();
        CircleController.openCircleDetail(activity, "7009");
        com.module.circle.detail.CircleDetailActivity detail = Robolectric.buildActivity(
                com.module.circle.detail.CircleDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView title = detail.findViewById(R.id.circle_host_title);
        // Nothing was cached for 7009, so the title can only come from a server reply; it is
        // waited for rather than read right after setup.
        runUntil(() -> "Photography".contentEquals(title.getText()));
        assertEquals("Photography", title.getText().toString());
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("Photography post"));
        // not a member yet: the post button asks to join first
        detail.findViewById(R.id.circle_create_icon).performClick();
        // getLatestDialog returns the dialog Robolectric recorded last. The isShowing check rules
        // out an earlier dialog that has already been dismissed.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no join dialog", dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        // The join is checked on the server: the test polls the getPostList reply for this uid
        // until its roleId field reads 3. An exception from post counts as not yet.
        runUntil(() -> {
            try {
                return post("getPostList", "uid=" + uid + "&circleId=7009").contains("\"roleId\":3");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(post("getPostList", "uid=" + uid + "&circleId=7009").contains("\"roleId\":3"));
        // a member goes on to the post editor
        runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertTrue(String.valueOf(editor), editor != null
                && editor.getComponent().getClassName().endsWith("CirclePostActivity"));
    }

    @Test
    public void newPostWithTextAndPickedImageIsPublishedAndShownInTheCircle() throws Exception {
        signIn("circle-post");
        String uid = CommonParams.getInstance().getUid();
        // With 7001 joined beforehand, the post button goes straight to the editor and shows no
        // join dialog.
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7001&status=1");
        // Writes a real 40x30 PNG into the cache directory. Its absolute path is then published as
        // a system property before the album picker runs.
        java.io.File image = new java.io.File(app.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("xiaozhi.picker.files", image.getAbsolutePath());

        com.module.circle.detail.CircleDetailActivity detail = openDetail("7001").get();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("Football Fans post"));
        detail.findViewById(R.id.circle_create_icon).performClick();
        // The intent is taken from the detail activity's own started queue; membership is already
        // in place, so it should be the editor.
        Intent editorIntent = shadowOf(detail).getNextStartedActivity();
        assertNotNull("no editor", editorIntent);
        com.module.circle.post.ui.CirclePostActivity editor =
                Robolectric.buildActivity(com.module.circle.post.ui.CirclePostActivity.class, editorIntent).setup().get();
        ((TextView) editor.findViewById(R.id.circle_post_edit)).setText("My match photo");
        editor.findViewById(R.id.circle_post_from_album).performClick();
        // The album button starts an activity for result. The test builds the picker from that
        // intent, then hands the picker's result code and intent back to the editor through
        // receiveResult, as the system would on return. idle() runs whatever the editor posts on
        // receiving the result.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("no picker", pick);
        android.app.Activity picker = Robolectric.buildActivity(com.luck.picture.lib.PictureSelectorActivity.class, pick.intent).setup().get();
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.top_confirm).performClick();

        // Publishing is confirmed on the server by polling the post list until the typed text
        // appears.
        runUntil(() -> {
            try {
                return post("getPostList", "uid=" + uid + "&circleId=7001").contains("My match photo");
            } catch (Exception e) {
                return false;
            }
        });
        String list = post("getPostList", "uid=" + uid + "&circleId=7001");
        assertTrue(list, list.contains("My match photo"));
        // The raw reply must also mention "img"; this is the only check that the picked image
        // reached the server with the post.
        assertTrue(list, list.contains("img"));
        // the circle, opened again, shows it
        com.module.circle.detail.CircleDetailActivity again = openDetail("7001").get();
        runUntil(() -> texts(again.getWindow().getDecorView()).contains("My match photo"));
        assertTrue(texts(again.getWindow().getDecorView()), texts(again.getWindow().getDecorView()).contains("My match photo"));
    }

    /**
     * Depth-first search that returns root itself, or the first descendant of the given type in
     * child order, or null. The dialog steps use it to reach the first EditText and the first
     * Button of a comment or reply box.
     */
    static <V extends View> V first(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void postDetailShowsCommentsAddsOneAndAReplyAndCountsALike() throws Exception {
        signIn("circle-comment");
        String uid = CommonParams.getInstance().getUid();
        // Opens post 8006 of circle 7005 directly by intent, without passing through a list.
        Intent intent = CircleController.getPostDetailIntent(app, "7005", "8006");
        com.module.circle.post.CirclePostDetailActivity detail =
                Robolectric.buildActivity(com.module.circle.post.CirclePostDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        runUntil(() -> texts(root).contains("Street Food post"));
        assertTrue(texts(root), texts(root).contains("Street Food post"));

        // A tap on the footer's input opens a dialog. The test treats that dialog's first EditText
        // as the text field and its first Button as the send button.
        detail.findViewById(R.id.detail_footer_comment_edittext).performClick();
        android.app.Dialog box = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no comment box", box);
        first(box.getWindow().getDecorView(), android.widget.EditText.class).setText("Tasty!");
        first(box.getWindow().getDecorView(), android.widget.Button.class).performClick();
        runUntil(() -> texts(root).contains("Tasty!"));
        assertTrue(texts(root), texts(root).contains("Tasty!"));

        Thread.sleep(600); // the footer drops taps within 500 ms of the last one
        View like = detail.findViewById(R.id.detail_footer_praise);
        like.performClick();
        // The like is checked on the server. likeCount 1 holds only while no earlier step has
        // liked post 8006 on this shared server.
        runUntil(() -> {
            try {
                return post("getPostById", "uid=" + uid + "&postId=8006").contains("\"likeCount\":1");
            } catch (Exception e) {
                return false;
            }
        });
        String p = post("getPostById", "uid=" + uid + "&postId=8006");
        assertTrue(p, p.contains("\"likeCount\":1"));

        // the comment row opens its replies; a reply sent there goes under the comment
        androidx.recyclerview.widget.RecyclerView list = detail.findViewById(R.id.post_list_rv);
        // Scans every bound row and keeps the last one whose text holds the comment, not the
        // first.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Tasty!")) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(texts(list), row);
        // The like tap was the last one, so this waits out the same 500 ms tap guard again before
        // tapping the row.
        Thread.sleep(600);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply page is looked up by its fragment tag and must be visible, not just added.
        Fragment reply = detail.getSupportFragmentManager().findFragmentByTag("CircleReplyFragment");
        assertTrue("no reply page", reply != null && reply.isVisible());
        reply.getView().findViewById(R.id.bottom_view).performClick();
        android.app.Dialog replyBox = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        first(replyBox.getWindow().getDecorView(), android.widget.EditText.class).setText("Agreed");
        first(replyBox.getWindow().getDecorView(), android.widget.Button.class).performClick();
        // The wait reads the reply fragment's own view, so the reply must appear under the comment
        // and not elsewhere on the screen.
        runUntil(() -> texts(reply.getView()).contains("Agreed"));
        assertTrue(texts(reply.getView()), texts(reply.getView()).contains("Agreed"));
    }

    @Test
    public void selectorListsMyCirclesAndForwardsASharedNewsItemAsAPost() throws Exception {
        signIn("circle-selector");
        String uid = CommonParams.getInstance().getUid();
        // Only 7009 is joined, which lets the selector check show that it lists joined circles and
        // leaves out Street Food.
        post("manageCircleUserStatus", "uid=" + uid + "&circleId=7009&status=1");
        // The share carries a news item with id 1006 and a title. The editor must show that title,
        // and later so must the circle's post card.
        com.module.base.share.ShareInfo share = new com.module.base.share.ShareInfo();
        share.shareType = 2000;
        share.news = new com.alnedex.datasdk.model.entity.news.FlowNewsinfo();
        share.news.content_id = "1006";
        share.news.title = "Shared headline";
        // as ShareUtil's "forward to circle" builds it
        Intent intent = new Intent(app, com.module.circle.selector.CircleSelectorActivity.class);
        intent.putExtra("shareInfo", share);
        com.module.circle.selector.CircleSelectorActivity selector =
                Robolectric.buildActivity(com.module.circle.selector.CircleSelectorActivity.class, intent).setup().get();
        View root = selector.getWindow().getDecorView();
        // the user pulls the list down
        first(root, com.module.base.widget.recyclerview.IRecyclerView.class).autoRefresh(0);
        runUntil(() -> texts(root).contains("Photography"));
        assertTrue(texts(root), texts(root).contains("Photography"));
        assertTrue(texts(root), !texts(root).contains("Street Food"));

        androidx.recyclerview.widget.RecyclerView list = first(root, androidx.recyclerview.widget.RecyclerView.class);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Photography")) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.performClick();
        // Robolectric fills the application's started queue from any context, so the editor intent
        // started by the row click is read there.
        Intent editorIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no editor", editorIntent);
        com.module.circle.post.ui.CirclePostActivity editor =
                Robolectric.buildActivity(com.module.circle.post.ui.CirclePostActivity.class, editorIntent).setup().get();
        assertTrue(texts(editor.getWindow().getDecorView()), texts(editor.getWindow().getDecorView()).contains("Shared headline"));
        editor.findViewById(R.id.top_confirm).performClick();
        // The post is found on the server by the nickname signIn gave this user, because the text
        // being shared is not typed by the test.
        runUntil(() -> {
            try {
                return post("getPostList", "uid=" + uid + "&circleId=7009").contains("Tester circle-selector");
            } catch (Exception e) {
                return false;
            }
        });
        String posts = post("getPostList", "uid=" + uid + "&circleId=7009");
        assertTrue(posts, posts.contains("\"userName\":\"Tester circle-selector\""));
        // the post comes back with its card
        com.module.circle.detail.CircleDetailActivity circle = openDetail("7009").get();
        runUntil(() -> texts(circle.getWindow().getDecorView()).contains("Shared headline"));
        assertTrue(texts(circle.getWindow().getDecorView()), texts(circle.getWindow().getDecorView()).contains("Shared headline"));
    }
}
