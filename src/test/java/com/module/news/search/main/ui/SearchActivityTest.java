/*
 * Walks the search screen the way a user reaches it: launcher, splash, home screen, then the news
 * tab's search box, building each next activity from the Intent the one before started. Helpers
 * lay the window out at 720 by 1280, collect the visible texts of a view tree, find a view by its
 * exact text, and pick a result page by position whether or not a Web tab leads the pager. The
 * tests then type words, tap rows and buttons, and check the shown texts, the search history kept
 * in SearchCache and the intents started. setUp resets config, start-up state and history so that
 * each test begins from the same point.
 */
package com.module.news.search.main.ui;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.TestServer;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.main.MainHomeActivity;
import com.module.news.R;
import com.module.news.search.SearchCache;
import com.module.news.search.hotword.ui.HotWordActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The news tab's search box opens SearchActivity; hot words come from the server; a typed word
 * searches All, Video (videos alone) and Media (sources); the full hot word list searches a tapped word; history
 * keeps and clears the word; a result opens.
 * Seed: "harbour" matches two titles (1001 and a video), and the source Harbour Daily. The
 * seed's search config has a search URL: once the start-up sync has brought it, a Web tab comes
 * before All, Video and Media.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putString(app, "language", "en");
        // Config left over from an earlier test would otherwise decide whether the search URL, and
        // so the Web tab, is already there.
        ConfigMgr.reset();
        com.module.news.service.InitiateTask.reset();   // its done-tasks mask is static
        // History is emptied because the history tests count its entries and check their order.
        SearchCache.getInstance().clearHistory();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launcher, splash, main screen, then a tap on the news tab's search box. */
    private SearchActivity openFromNewsTab() {
        return openFromNewsTab(false);
    }

    private SearchActivity openFromNewsTab(boolean afterStartUpSync) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        // Idling 3500 ms lets the splash finish and start the home screen, whose Intent is taken
        // next.
        idle(3500);
        Intent home = shadowOf(app).getNextStartedActivity();
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, home).setup().get();
        idle(1000);
        // the start-up sync (started once the feed shows) fetches the configs a task at a time
        for (long end = System.currentTimeMillis() + 60000; afterStartUpSync
                && !ConfigMgr.getInstance(app).getSearch().hasSearchUrl() && System.currentTimeMillis() < end; ) {
            idle(100);
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
        main.findViewById(R.id.main_search).performClick();
        idle(100);
        // The search screen's Intent is read from the home activity that started it, and it must
        // name SearchActivity.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertNotNull("the search box opened nothing", search);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // Laid out before returning, so the helpers that test isShown and compare page positions
        // see real sizes.
        layout(activity);
        return activity;
    }

    /**
     * Exact measure and layout of the whole window at 720 by 1280; RecyclerViews and the pager
     * place their children only after a layout pass.
     */
    private static void layout(SearchActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Depth-first, so texts are collected in tree order; EditText is skipped so the word typed
     * into the search box is never counted as a result, and views that are not shown are left out.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> texts(View view) {
        return texts(view, new ArrayList<>());
    }

    /**
     * Setting the text alone does not search; sending the search action to the editor is what
     * submits the word, as the keyboard's search key would.
     */
    private static void typeAndSearch(SearchActivity activity, String word) {
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** All, Video, Media: 0, 1, 2 (after the Web tab when there is one); the page's own view. */
    private static View page(SearchActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.search_viewpager);
        // The offset count - 3 skips a leading Web tab: with three pages index 0 stays item 0,
        // with four pages index 0 becomes item 1, which is All.
        pager.setCurrentItem(index + pager.getAdapter().getCount() - 3, false);
        idle(100);
        layout(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // After layout, the page on screen is the child whose left edge equals the pager's
            // scroll; other children are neighbouring pages kept beside it.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Returns the first view, in depth-first order, whose text equals the given text exactly, or
     * null when there is none.
     */
    private static View child(View parent, String text) {
        if (parent instanceof TextView && text.equals(((TextView) parent).getText().toString())) {
            return parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = child(((ViewGroup) parent).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchBoxShowsHotWordsAndATypedWordSearchesAllVideoAndMedia() {
        SearchActivity activity = openFromNewsTab();
        View history = activity.findViewById(R.id.search_history_and_hot);
        // Hot words arrive from the server, so the window is laid out again and polled until one
        // of them shows.
        await(() -> {
            layout(activity);
            return texts(history).contains("cup final");
        });
        assertTrue("hot words: " + texts(history), texts(history).contains("night market"));

        typeAndSearch(activity, "harbour");
        await(() -> {
            layout(activity);
            return texts(activity.findViewById(R.id.search_viewpager)).toString().contains("Harbour bridge reopens");
        });
        List<String> all = texts(page(activity, 0));
        assertTrue("All: " + all, all.toString().contains("Harbour fireworks from the water"));

        typeAndSearch(activity, "cup final");
        View video = page(activity, 1);
        await(() -> {
            layout(activity);
            return texts(video).toString().contains("Cup final highlights");
        });
        // The Video page must hold videos alone, so a story title matching the same word must be
        // absent.
        assertFalse("Video: " + texts(video), texts(video).toString().contains("Rovers win the cup final"));

        // shown, the page searches the last word (no source has it); a word typed while it loads is
        // not searched
        await(() -> texts(page(activity, 2)).contains(activity.getString(R.string.no_result)));
        // Typed only after the no-result state shows, so the page has finished loading and this
        // word is the one searched.
        typeAndSearch(activity, "harbour");
        await(() -> texts(page(activity, 2)).contains("Harbour Daily"));
        assertTrue("Media: " + texts(page(activity, 2)), texts(page(activity, 2)).contains("Harbour Daily"));
        // a pull-down gets the sources again in place of the listed ones
        ((IRecyclerView) page(activity, 2).findViewById(R.id.search_list)).autoRefresh(0L);
        // The bounded wait gives a repeated row time to appear; the assertion after it then
        // requires the source to be listed just once.
        await(() -> Collections.frequency(texts(page(activity, 2)), "Harbour Daily") > 1, 3000);
        assertEquals(1, Collections.frequency(texts(page(activity, 2)), "Harbour Daily"));
    }

    @Test
    public void mediaPullUpAsksForTheNextPageNotTheListedOneAgain() {
        SearchActivity activity = openFromNewsTab();
        typeAndSearch(activity, "harbour");
        await(() -> texts(page(activity, 2)).contains("Harbour Daily"));
        ((IRecyclerView) page(activity, 2).findViewById(R.id.search_list)).startLoadMore();
        // A load more must not add the already listed source again, so after the wait it must
        // still appear once.
        await(() -> Collections.frequency(texts(page(activity, 2)), "Harbour Daily") > 1, 3000);
        assertEquals(1, Collections.frequency(texts(page(activity, 2)), "Harbour Daily"));
    }

    @Test
    public void allHotWordsListSearchesATappedWord() {
        SearchActivity activity = openFromNewsTab();
        View history = activity.findViewById(R.id.search_history_and_hot);
        await(() -> {
            layout(activity);
            return child(history, activity.getString(R.string.search_hot_more)) != null;
        });
        // The more-hot-words entry starts HotWordActivity, which is then built from that Intent.
        child(history, activity.getString(R.string.search_hot_more)).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotWordActivity.class.getName(), more.getComponent().getClassName());
        HotWordActivity hot = Robolectric.buildActivity(HotWordActivity.class, more).setup().get();
        ListView words = hot.findViewById(R.id.hot_word_list);
        int position = -1;
        // Finds the row by its adapter item, the word itself, not by its place on screen; the last
        // match wins, and -1 left means the word is missing.
        for (int i = 0; i < words.getAdapter().getCount(); i++) {
            if ("night market".equals(words.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // A click at that position, passed with no view, must start a new SearchActivity for the
        // tapped word.
        words.performItemClick(null, position, position);
        Intent search = shadowOf(hot).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // The new screen searches on its own; idling 250 ms per poll lets its request and its
        // layout run.
        await(() -> {
            idle(250);
            layout(searching);
            return child(searching.findViewById(R.id.search_viewpager), "Night market returns to the old station square") != null;
        });
        // The word searched from the hot list also goes to the front of the history.
        assertEquals("night market", SearchCache.getInstance().getHistory().get(0));
    }

    @Test
    public void historyKeepsTheWordRemovesItAndClearsAfterConfirm() {
        SearchActivity activity = openFromNewsTab();
        typeAndSearch(activity, "ferry");
        typeAndSearch(activity, "solar");
        activity.findViewById(R.id.search_back).performClick();   // back to history and hot words
        layout(activity);
        View history = activity.findViewById(R.id.search_history_and_hot);
        List<String> shown = texts(history);
        // Newest first: solar, searched last, must come before ferry; a missing solar fails the
        // first check and a missing ferry, at index -1, fails the second.
        assertTrue(shown.indexOf("solar") >= 0 && shown.indexOf("solar") < shown.indexOf("ferry"));

        // The delete button is looked up inside the row that holds the word's text, so only that
        // word is removed and ferry remains as the single entry.
        View solarRow = (View) child(history, "solar").getParent();
        solarRow.findViewById(R.id.search_history_delete).performClick();
        layout(activity);
        assertFalse(texts(history).contains("solar"));
        assertEquals(1, SearchCache.getInstance().getHistory().size());

        child(history, activity.getString(R.string.search_history_clear)).performClick();
        // Clearing everything asks for confirmation first; the dialog is taken as the latest one
        // shown and confirmed through the activity's own handler rather than its button.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.onConfirm(dialog);
        assertTrue(SearchCache.getInstance().getHistory().isEmpty());
    }

    @Test
    public void historyKeepsTheTenNewestWordsNewestFirst() {
        SearchActivity activity = openFromNewsTab();
        // Eleven words into a history of ten: word1, the oldest, drops out. Searching word5 again
        // moves it to the front without a second copy, giving word5, word11, word10, word9, word8,
        // word7, word6, word4, word3, word2, still ten entries.
        for (int i = 1; i <= 11; i++) {
            typeAndSearch(activity, "word" + i);
        }
        typeAndSearch(activity, "word5");   // searched again: moves to the front, no copy
        List<String> history = SearchCache.getInstance().getHistory();
        assertEquals(10, history.size());
        assertEquals("word5", history.get(0));
        assertEquals("word11", history.get(1));
        assertFalse(history.contains("word1"));
    }

    @Test
    public void resultTitlesHighlightTheKeywordInTheirOwnCase() {
        SearchActivity activity = openFromNewsTab();
        // Typed in capitals, yet the one highlight must cover Harbour bridge as the title writes
        // it, so matching ignores case while the span keeps the title's own letters.
        typeAndSearch(activity, "HARBOUR bridge");
        View all = page(activity, 0);
        await(() -> {
            layout(activity);
            return child(all, "Harbour bridge reopens after six months of repairs") != null;
        });
        CharSequence title = ((TextView) child(all, "Harbour bridge reopens after six months of repairs")).getText();
        assertTrue(title instanceof android.text.Spanned);
        android.text.Spanned spanned = (android.text.Spanned) title;
        android.text.style.ForegroundColorSpan[] spans =
                spanned.getSpans(0, spanned.length(), android.text.style.ForegroundColorSpan.class);
        // Exactly one colour span: the two words, adjacent in the title, must be marked as one run
        // rather than two.
        assertEquals(1, spans.length);
        assertEquals("Harbour bridge",
                spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void emptyWordIsRefused() {
        SearchActivity activity = openFromNewsTab();
        // Spaces alone count as an empty word: the result pager stays hidden and nothing is added
        // to the history.
        typeAndSearch(activity, "   ");
        assertTrue(activity.findViewById(R.id.search_viewpager).getVisibility() != View.VISIBLE);
        assertTrue(SearchCache.getInstance().getHistory().isEmpty());
    }

    @Test
    public void aResultOpensItsDetail() {
        SearchActivity activity = openFromNewsTab();
        typeAndSearch(activity, "night market");
        View all = page(activity, 0);
        await(() -> {
            layout(activity);
            return child(all, "Night market returns to the old station square") != null;
        });
        // findViewById returns the first search_list in the tree; its laid-out rows are then
        // scanned for the one holding the title.
        RecyclerView list = activity.findViewById(R.id.search_list);
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < list.getChildCount() && holder == null; i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (child(h.itemView, "Night market returns to the old station square") != null) {
                holder = h;
            }
        }
        assertNotNull(holder);
        holder.itemView.performClick();
        idle(100);
        // Any started activity passes; which detail screen opens is not checked here.
        assertNotNull("no detail screen started", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webTabLoadsTheConfiguredUrlWithTheEncodedWord() {
        // Waits for the start-up sync, so the search config with its URL is in place before the
        // search screen opens.
        SearchActivity activity = openFromNewsTab(true);
        ViewPager web = activity.findViewById(R.id.search_viewpager);
        // Four pages: Web ahead of All, Video and Media.
        assertEquals(4, web.getAdapter().getCount());
        typeAndSearch(activity, "night market");
        // With four pages item 0 is the Web tab; showing it after the search makes its WebView
        // load the URL for the current word.
        web.setCurrentItem(0, false);
        idle(100);
        android.webkit.WebView view = web.findViewById(R.id.webView);
        String url = shadowOf(view).getLastLoadedUrl();
        // The URL must start with the address TestServer.start() returns and end with the search
        // path, the space in night market encoded as a plus.
        assertTrue(url, url.startsWith(TestServer.start()) && url.endsWith("news/search.html?q=night+market"));
    }
}
