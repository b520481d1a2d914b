/*
 * Drives the task-centre screens of the whole app from its launcher entry, signed in as a freshly
 * saved user, against the server that TestServer.start() brings up once per class. setUp resets
 * configuration and start-up state, waits for a uid and saves a new user before each test.
 * startFromLauncher runs the splash and then builds the home activity from the intent the splash
 * started. Every UI check relies on advancing the paused main looper by hand through idle, while
 * server replies arrive in real time and are polled with await. The find helper locates widgets by
 * class anywhere in a view tree.
 */
package com.module.integration;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.AccountManager;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.common.WebAppInterface;
import com.module.base.models.ShareDialog;
import com.module.base.router.logic.IntegrationLogic;
import com.module.base.user.model.User;
import com.module.integration.taskcenter.widget.TaskCenterEntranceBar;
import com.module.integration.widget.common.IntegrationUserBanner;
import com.module.integration.widget.common.IntegrationUserFeatureList;
import com.module.main.MainHomeActivity;
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.service.InitiateTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The task centre from the program's start, signed in, against the news server stand-in: the
 * wallet on the Me tab, sharing the invite code, reading past the target, the daily sign from the
 * task page's bridge, the entrance bar on the feed, and the Facebook share of the sign.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {

    /**
     * Counts the users made in this JVM; it is appended to each new userId so that two tests
     * started in the same nanosecond range still get different ids.
     */
    private static int users = 0;
    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // ConfigMgr.reset and InitiateTask.reset clear state left by the previous test, so each
        // test starts like a fresh process against the same server.
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        ConfigMgr.reset();
        InitiateTask.reset();
        // Blocks until UidManager reports a non-empty uid, so the user saved below is created only
        // after the uid step has finished.
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(app).getUid()));
        User me = new User();
        // String concatenation runs left to right: with nanoTime % 100000 = 4321 and users = 0
        // this gives "66" + "4321" + "0" = "6643210"; the post-increment means the next test
        // appends 1.
        me.userId = "66" + System.nanoTime() % 100000 + (users++);
        me.userName = "Reader";
        me.uid = CommonParams.getInstance().getUid();
        AccountManager.getInstance().saveUser(me, app);
    }

    /**
     * Runs every main-looper task that falls due within the given time and moves the looper clock
     * forward by that much; nothing posted to the main thread runs unless this is called.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The 3.5 s idle lets the splash's delayed start of the next screen fire. Only after that does
     * getNextStartedActivity hold the intent, which is then used to build the home activity so
     * that it receives the splash's extras.
     */
    private MainHomeActivity startFromLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash went nowhere", home);
        MainHomeActivity activity = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        idle(500);
        return activity;
    }

    /**
     * Opens the Me tab and returns once the invite code is shown. The code arrives from the
     * server, so each poll idles 50 ms to let posted UI updates run; a missing view keeps the
     * condition false.
     */
    private MainHomeActivity openMeTab() {
        MainHomeActivity activity = startFromLauncher();
        activity.findViewById(com.module.main.R.id.tab_rb_user).performClick();
        idle(300);
        TextView code = activity.findViewById(com.module.news.R.id.user_invite_code);
        await(() -> {
            idle(50);
            return code != null && !TextUtils.isEmpty(code.getText());
        });
        return activity;
    }

    /**
     * Walks the view tree depth-first, adding root itself before its children. It fills and
     * returns the list it was given, so each caller passes a new list; a view that is not a
     * ViewGroup ends the recursion.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }

    @Test
    public void meTabShowsTheServersWallet() {
        MainHomeActivity activity = openMeTab();
        TextView code = activity.findViewById(com.module.news.R.id.user_invite_code);
        TextView level = activity.findViewById(com.module.news.R.id.user_level);
        TextView gold = activity.findViewById(com.module.news.R.id.user_gold_count);
        // The shown code must equal the invitation code in AccountManager's wallet info, which
        // shows the tab reads the wallet from there.
        assertEquals(AccountManager.getInstance().getWallInfo().invitationCode, code.getText().toString());
        assertEquals("Lv. 1", level.getText().toString());
        assertTrue(gold.getText().toString(), gold.getText().toString().contains("0"));
    }

    @Test
    public void meTabShowsTheConfiguredBannerAndFeatures() {
        MainHomeActivity activity = openMeTab();
        View root = activity.getWindow().getDecorView();
        // The feature list is added after the config reply arrives, so the test polls until at
        // least one list exists before counting the banners.
        await(() -> {
            idle(50);
            return !find(root, IntegrationUserFeatureList.class, new ArrayList<>()).isEmpty();
        });
        assertEquals(1, find(root, IntegrationUserBanner.class, new ArrayList<>()).size());
        IntegrationUserFeatureList features = find(root, IntegrationUserFeatureList.class, new ArrayList<>()).get(0);
        // Joins the text of every TextView in the list with "|", so one contains check can look
        // for each title and the failure message shows all of them.
        String titles = "";
        for (TextView t : find(features, TextView.class, new ArrayList<>())) {
            titles += t.getText() + "|";
        }
        assertTrue(titles, titles.contains("Help and feedback") && titles.contains("My wallet"));
    }

    @Test
    public void tappingTheInviteCodeOpensTheShareSheetAndCopiesIt() {
        MainHomeActivity activity = openMeTab();
        TextView code = activity.findViewById(com.module.news.R.id.user_invite_code);
        String invite = code.getText().toString();
        code.performClick();
        idle(100);
        Dialog dialog = null;
        // the start-up sync may bring the privacy dialog on top
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last ShareDialog among the shown dialogs; a dialog of any other type
            // leaves the earlier choice in place.
            dialog = shown instanceof ShareDialog ? shown : dialog;
        }
        assertTrue(String.valueOf(dialog), dialog != null && dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invite, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the sheet's items hand on the invite link with the code
        RecyclerView items = dialog.findViewById(com.module.base.R.id.listView);
        // The sheet's RecyclerView is never laid out here, so each row is created and bound
        // through the adapter by hand; only the row whose item_tv reads "More" is clicked.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = items.getAdapter().createViewHolder(items, items.getAdapter().getItemViewType(i));
            items.getAdapter().bindViewHolder(holder, i);
            if ("More".equals(((TextView) holder.itemView.findViewById(com.module.base.R.id.item_tv)).getText().toString())) {
                holder.itemView.performClick();
            }
        }
        idle(100);
        Intent more = shadowOf(app).getNextStartedActivity();
        // The share intent may be recorded against the application or against the activity, so
        // both queues are checked.
        more = more != null ? more : shadowOf(activity).getNextStartedActivity();
        assertNotNull("More started nothing", more);
        // EXTRA_TEXT must carry "code=" followed by the exact code, e.g. "code=AB12" for code
        // AB12.
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT), more.getStringExtra(Intent.EXTRA_TEXT).contains("code=" + invite));
    }

    @Test
    public void readingAnArticlePastTheTargetShowsTheServersReward() throws InterruptedException {
        MainHomeActivity home = startFromLauncher();
        // the shown channel's first story (the pager keeps its neighbours' feeds beside it, off
        // screen); a tap on a row the start-up sync has just refreshed away is ignored, so it is
        // tapped again after the feed's 650 ms click guard
        Intent article = null;
        // At most five taps; the loop stops as soon as a tap has started an activity with a
        // component.
        for (int tap = 0; tap < 5 && article == null; tap++) {
            // A one-element array lets the await lambda hand the found list back, since a lambda
            // can only capture effectively final locals.
            IRecyclerView[] feed = new IRecyclerView[1];
            await(() -> {
                idle(50);
                // Chooses the first list that is visible on screen and has bound its first row
                // after the headers; off-screen neighbour feeds fail the visibility check.
                feed[0] = find(home.getWindow().getDecorView(), IRecyclerView.class, new ArrayList<>()).stream()
                        .filter(f -> f.getGlobalVisibleRect(new android.graphics.Rect())
                                && f.findViewHolderForAdapterPosition(f.getHeaderViewsCount()) != null)
                        .findFirst().orElse(null);
                return feed[0] != null;
            });
            feed[0].findViewHolderForAdapterPosition(feed[0].getHeaderViewsCount()).itemView.performClick();
            // Drains every started intent and keeps the last one with a component, so intents that
            // name no component are ignored.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                article = next.getComponent() != null ? next : article; // not the sync's location-permission request
            }
            if (article == null) {
                // Thread.sleep passes wall-clock time, which idling the looper does not, and 700
                // ms is longer than the 650 ms guard.
                Thread.sleep(700);
            }
        }
        assertNotNull("the first story opened nothing", article);
        assertEquals(NewsDetailNativeActivity.class.getName(), article.getComponent().getClassName());
        NewsDetailNativeActivity detail = Robolectric.buildActivity(NewsDetailNativeActivity.class, article).setup().get();
        RecyclerView page = detail.findViewById(com.module.news.R.id.news_detail_native_recyclerView);
        // the detail screen counts reading time while the reader scrolls; the server's target is 30 s
        for (int s = 0; s < 40 && shadowOf(app).getLatestPopupWindow() == null; s++) {
            idle(1000);
            page.scrollBy(0, s % 2 == 0 ? 60 : -60);
            await(() -> true);
        }
        // the server's answer to the task's completion comes back in real time
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull("no reward popup", popup);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The reward values are read from the popup's own views: +2 experience and +5 money, as
        // the server answered.
        assertEquals("+2", ((TextView) content.findViewById(R.id.integration_task_completed_exp_num)).getText().toString());
        assertEquals("+5", ((TextView) content.findViewById(R.id.integration_task_completed_money_num)).getText().toString());
    }

    @Test
    public void dailySignFromTheTaskPageCompletesOnceADay() {
        MainHomeActivity activity = startFromLauncher();
        activity.findViewById(com.module.main.R.id.tab_rb_integration).performClick();
        idle(500);
        // Exactly one WebView must be in the tree; its "Android" interface is the object the page
        // would call.
        List<WebView> pages = find(activity.getWindow().getDecorView(), WebView.class, new ArrayList<>());
        assertEquals(1, pages.size());
        // the task page calls Android.startCompletingTask(...) on the object its fragment gave it
        WebAppInterface bridge = (WebAppInterface) shadowOf(pages.get(0)).getJavascriptInterface("Android");
        bridge.startCompletingTask("{\"id\":101}");
        await(() -> {
            idle(50);
            return ShadowToast.getLatestToast() != null;
        });
        List<TextView> text = find(ShadowToast.getLatestToast().getView(), TextView.class, new ArrayList<>());
        // The toast uses a custom view, so its first TextView holds the reward text.
        assertEquals("+5 exp +10 gold", text.get(0).getText().toString());
        // Records the toast count after the first sign, so the second call can be shown to add no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        bridge.startCompletingTask("{\"id\":101}");
        idle(300);
        // The condition is never true, so this only lets time pass for any late answer to the
        // second sign before the count is compared.
        await(() -> false, 5000);
        assertEquals("the second sign of the day was paid", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void entranceBarShowsOnTheFeedAndCloses() {
        MainHomeActivity activity = startFromLauncher();
        List<TaskCenterEntranceBar> bars = find(activity.getWindow().getDecorView(), TaskCenterEntranceBar.class, new ArrayList<>());
        // Exactly one entrance bar is on the feed; the close click hides it at once, without any
        // idle.
        assertEquals(1, bars.size());
        TaskCenterEntranceBar bar = bars.get(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.integration_task_center_entrance_close_iv).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void facebookShareOfTheSignWithoutTheFacebookApp() {
        // INTERNET is a normal permission: granted on install, which Robolectric leaves to the test
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        MainHomeActivity activity = startFromLauncher();
        // The task service is looked up through the router by path and key and cast to the bridge
        // interface.
        IntegrationLogic.IIntegrationTask bridge =
                (IntegrationLogic.IIntegrationTask) ServiceDispatcher.dispatch("/integration/IntegrationService", "key_iintegrationtask");
        List<Object> results = new ArrayList<>();
        // Every message the bridge sends is recorded as "what:obj" on the main looper; the test
        // expects none while the share is only handed to Facebook.
        bridge.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what + ":" + msg.obj);
            }
        });
        bridge.setActivity(activity);
        // The JSON carries the title, description, image URL and share URL the bridge reads; both
        // URLs point at localhost.
        bridge.dailySignCompleteShareUrlTask("{\"title\":\"Signed\",\"des\":\"today\",\"imgurl\":\"http://127.0.0.1/a.png\",\"surl\":\"http://127.0.0.1/sign\"}");
        idle(500);
        // no Facebook app here: the share goes to Facebook's web dialog in its FacebookActivity
        Intent started;
        // Drains the activity's started intents until one targets FacebookActivity; an intent
        // without a component counts as no match, and an empty queue ends the loop with null.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && !"com.facebook.FacebookActivity".equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        assertNotNull("Facebook's share screen not started", started);
        assertTrue(String.valueOf(results), results.isEmpty());
    }
}
