/*
 * Runs the news search screen, which switches between two states kept in viewState. State 1 shows
 * a list of attached, history and hot words. State 3 shows a tab strip over a ViewPager of result
 * fragments. A query from the keyboard, an intent extra or a word tap goes through doSearch: it
 * records the word in SearchCache, resets every ISearchResult fragment to the new keyword and runs
 * the search on the visible tab. The back key and back button return to state 1 before the screen
 * closes. Keyboard visibility is measured on pause and reapplied on resume, and viewState,
 * currentPage and searchType together decide whether swipe-back is enabled.
 */
package com.module.news.search.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSearch;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.ClearEditText;
import com.module.base.widget.SearchPagerSlidingTabStrip;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.base.widget.swipeback.SlidingView;
import com.module.news.R;
import com.module.news.detail.ui.DetailSafetyOfficer;
import com.module.news.search.SearchCache;
import com.module.news.search.hotword.ui.HotWordActivity;
import com.module.news.search.main.adapter.SearchAdapter;
import com.module.news.search.main.adapter.SearchFragmentAdapter;
import com.module.news.search.main.fragment.IOnKeyDownListener;
import com.module.news.search.main.fragment.ISearchResult;
import com.module.news.search.main.fragment.SearchResultFragment;
import com.module.news.search.main.fragment.SearchSourceFragment;
import com.module.news.search.main.fragment.SearchWebFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 搜索主页面
 */
@Route(path = "/news/search")
public class SearchActivity extends BaseActivity
		implements ConfirmDialog.IConfirmDialogClickListener
		, SearchAdapter.OnAttachItemClickListener
		, SearchAdapter.OnHistoryItemClickListener
		, SearchAdapter.OnHotItemClickListener
{
	public static String TAG = "SearchActivity";

	/**
	 * Values stored in keyboardStatus; -1 there means nothing has been recorded yet, so
	 * restoreKeyboard leaves the keyboard alone.
	 */
	private static int KEYBOARD_SHOWN = 1;
	private static int KEYBOARD_HIDDEN = 2;

	private View searchContainer;
	private View backButton;
	private ClearEditText searchEdit;
	private View searchLine;
	private RecyclerView historyRecyclerView;
	private SearchPagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	private ArrayList<String> tabTitles;
	private ArrayList<Fragment> fragments;
	private ConfirmDialog clearHistoryDialog;
	private String searchWord;
	final private int defaultSearchType = 1;
	/**
	 * Collapsed history length, applied through setHistoryLimit when the user collapses an
	 * expanded history list.
	 */
	final private int maxHistoryCount = 3;
    final private int maxAttachCount = 3;
    /**
     * Hot word rows below min(this, hotWords.size()) start a search; a tap on a later position
     * opens HotWordActivity.
     */
    final private int maxHotWordCount = 9;

	/**
	 * Value 4 hides the word list on first show and makes back close the screen without resetting;
	 * it is re-read from the intent in restoreState, even after recreation.
	 */
	private int scenario = -1;
	/**
	 * Range 1..4 from resolveSearchType; it picks the initial tab in selectInitialPage, and value
	 * 3 makes loadHotWords use the video hot word list.
	 */
	private int searchType = 2;

	private ArrayList<String> attachWords;
	private ArrayList<String> historyWords;
	private ArrayList<String> hotWords;

	private LinearLayoutManager layoutManager;
	private SearchAdapter searchAdapter;
	private IHandler handler = new IHandler();

	private boolean isHotWordsReady = false;
	private boolean restoredFromState = false;

	private CommonDividerLinearItemDecoration dividerDecoration;
	private int viewState = 1; //1: history and hot words, 3: search results
	private int currentPage = 0;

	private SlidingLayout slidingLayout;
	private int keyboardStatus = -1;

	/**
	 * True from showKeyboardDelayed until its runnable runs or hideKeyboard cancels it; while it
	 * is true, recordKeyboardStatus keeps the previous status instead of measuring a keyboard that
	 * is not open yet.
	 */
	private boolean keyboardShowPending = false;

	/**
	 * Set by searchFromIntent so the following onResume skips loadHotWords, because the delayed
	 * doSearch loads hot words itself; onResume clears it afterwards.
	 */
	private String pendingWord;

	/**
	 * Wraps this activity for SkinManager.addListener in initDivider.
	 */
	private SoftReference<ISkinChangedListener> skinListenerRef = new SoftReference<>(this);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_search);

		// Must run before bindListeners and setupViewPager, because it creates searchAdapter,
		// tabTitles and fragments, which they use.
		restoreState(savedInstanceState);

		initViews();
		bindListeners();

		setupViewPager();

		slidingLayout = new SlidingLayout(this);
		// Swipe-back works only on the first tab, or in list state when searchType is 3 or 4; for
		// example, with a web tab, currentPage 1 and searchType 2, it is disabled.
		slidingLayout.getSlidingView().setEnable(currentPage == 0 || ((searchType == 3 || searchType == 4) && viewState == 1));
		slidingLayout.setOnPageChangeListener(new SlidingView.OnPageChangeListener() {
			boolean thresholdReached = false;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Hides the keyboard once per swipe, when the page has moved more than a third of
				// the way; onPageSelected re-arms the flag.
				if (positionOffset > 0.33 && !thresholdReached) {
					thresholdReached = true;
					hideKeyboard();
				}
			}

			@Override
			public void onPageSelected(int position) {
				thresholdReached = false;
			}
		});

		// Runs after the views exist, because the delayed doSearch writes into searchEdit.
		searchFromIntent();

		DetailSafetyOfficer.register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so searchFromIntent reads the new word; startSearchWithWord's
		// CLEAR_TOP and SINGLE_TOP flags route a repeat launch here.
		setIntent(intent);
		searchFromIntent();
	}

	private void searchFromIntent() {
		final String word = getIntent().getStringExtra("word");
		if (TextUtils.isEmpty(word)) {
			return;
		}
		pendingWord = word.trim();
		if (TextUtils.isEmpty(pendingWord)) return;
		// The 200 ms delay lets the screen finish starting before the search runs; a word that is
		// only blanks is dropped before anything is scheduled.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doSearch(word.trim());
			}
		}, 200);
	}

	@Override
 	protected void onResume() {
		super.onResume();

		if(historyWords == null){
			historyWords = new ArrayList<>();
		}

		// History is reloaded from SearchCache on every resume, so changes made on other screens
		// show up when the user returns.
		historyWords.clear();
		historyWords.addAll(SearchCache.getInstance().getHistory());
		notifyHistoryChanged();

		if (TextUtils.isEmpty(pendingWord)) {
			loadHotWords();
		}
		pendingWord = null;

		restoreKeyboard();
		// Cleared only after restoreKeyboard, because hideKeyboard checks this flag to delay
		// hiding right after recreation.
		restoredFromState = false;
 	}

	@Override
	protected void onPause() {
		super.onPause();

		flushSearchCache();

		// Measures the keyboard before hiding it; doing it the other way round would always record
		// it as hidden.
		recordKeyboardStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any pending show or hide keyboard runnable so neither runs after the screen is
		// gone.
		handler.removeCallbacksAndMessages(null);
		DialogFactory.dismiss(clearHistoryDialog);
		clearHistoryDialog = null;

		DetailSafetyOfficer.unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in restoreState.
		outState.putInt("state", viewState);
		outState.putStringArrayList("attach_word_list", attachWords);
		outState.putStringArrayList("mHistoryList", historyWords);
		outState.putStringArrayList("mHotWordList", hotWords);
		outState.putString("search_word", searchWord);
		outState.putInt("key_board_status", keyboardStatus);
		outState.putInt("pageSelectedIndex", currentPage);
		outState.putStringArrayList("titleList", tabTitles);
		outState.putBoolean("isReadServer", isHotWordsReady);
		outState.putInt("scenario_from", scenario);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The current tab gets the first chance at back, and a true return consumes the key.
			if(fragments.get(currentPage) instanceof IOnKeyDownListener) {
				if (((IOnKeyDownListener) fragments.get(currentPage)).onBackPressed()) {
					return true;
				}
			}
		}
		if (scenario == 4) return super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Outside scenario 4, the first back press in results state returns to the word list;
			// only a press in list state reaches the default handling.
			if (resetSearch()) return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only states 1 and 3 change visibility, but any value is stored and used for the swipe-back
	 * check.
	 */
	private void setViewState(int state) {
		if (state == 1) {
			historyRecyclerView.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.GONE);
			searchLine.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
		else if (state == 3) {
			historyRecyclerView.setVisibility(View.GONE);
			tabStrip.setVisibility(View.VISIBLE);
			searchLine.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}
		this.viewState = state;
		if (slidingLayout != null) {
			slidingLayout.getSlidingView().setEnable(currentPage == 0 || ((searchType == 3 || searchType == 4) && viewState == 1));
		}
	}

	private void restoreState(Bundle state) {
		if(state != null){
			restoredFromState = true;
			// Defaults to -1 when the key is missing, which matches neither state 1 nor 3 in
			// setViewState.
			viewState = state.getInt("state" , -1);
			attachWords = state.getStringArrayList("attach_word_list");
			historyWords = state.getStringArrayList("mHistoryList");
			hotWords = state.getStringArrayList("mHotWordList");
			searchWord = state.getString("search_word");
			keyboardStatus = state.getInt("key_board_status");
			currentPage = state.getInt("pageSelectedIndex");
			tabTitles = state.getStringArrayList("titleList");
			isHotWordsReady = state.getBoolean("isReadServer");
			scenario = state.getInt("scenario_from");
		} else {
			attachWords = getIntent().getStringArrayListExtra("attach_word_list");
			scenario = getIntent().getIntExtra("scenario_from", 0);
			if (attachWords == null) {
				attachWords = new ArrayList<>(0);
			}
			historyWords = new ArrayList<>();
			hotWords = new ArrayList<>();
		}

		// Overrides both branches above with the current intent value, or -1 if the extra is
		// missing.
		scenario = getIntent().getIntExtra("scenario_from", -1);

		searchType = resolveSearchType(scenario, getIntent().getIntExtra("default_search_type", 0));

		ConfigSearch cs = ConfigMgr.getInstance(this).getSearch();
		// Titles are rebuilt even after recreation, replacing the saved list, so they follow the
		// current config; each title is also the tag used to find a fragment the FragmentManager
		// restored.
		tabTitles = new ArrayList<>(4);
		if (cs.hasSearchUrl()) {
			tabTitles.add(0, getString(R.string.search_tab_web));
		}
		tabTitles.add(getString(R.string.search_tab_all));
		tabTitles.add(getString(R.string.search_tab_video));
		tabTitles.add(getString(R.string.search_tab_media_source));

		// Fragment order must follow tabTitles: an optional web tab, then all, video and media
		// source, so index walks both lists together.
		fragments = new ArrayList<>(4);
		int index = 0;
		if (cs.hasSearchUrl()) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTitles.get(index++));
			if (fragment == null) {
				fragment = SearchWebFragment.bindAdapter();
			}
			fragments.add(fragment);
		}
		Fragment fragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(tabTitles.get(index++));
		if (fragment == null) {
			fragment = SearchResultFragment.newInstance(1);
		}
		fragments.add(fragment);

		fragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(tabTitles.get(index++));
		if (fragment == null) {
			fragment = SearchResultFragment.newInstance(2);
		}
		fragments.add(fragment);

		fragment = (SearchSourceFragment) getSupportFragmentManager().findFragmentByTag(tabTitles.get(index));
		if (fragment == null) {
			fragment = SearchSourceFragment.initData();
		}
		fragments.add(fragment);

		// The adapter receives the same list objects, so code elsewhere changes these lists in
		// place and then calls notifyDataSetChanged instead of replacing them.
		searchAdapter = new SearchAdapter(this,
				attachWords,
				historyWords,
				hotWords,
				this,
				this,
				this,
				maxAttachCount,
				maxHotWordCount);
	}

 	private void initViews() {
		searchContainer = findViewById(R.id.search);
		backButton = findViewById(R.id.search_back);
		searchEdit = (ClearEditText) findViewById(R.id.search_edit);
 		historyRecyclerView = (RecyclerView)findViewById(R.id.search_history_and_hot);
		tabStrip = findViewById(R.id.search_tabs);
		searchLine = findViewById(R.id.search_line);
		viewPager = (ViewPager) findViewById(R.id.search_viewpager);
	}

	private void bindListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen in scenario 4 or when there is no search to reset; a tap
				// on the container with an empty query hides the keyboard and cursor.
				if (v.getId() == R.id.search_back) {
 					if (scenario == 4 || !resetSearch()) {
						finish();
					}
				} else {
					if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
						hideKeyboard();
						searchEdit.setCursorVisible(false);
					}
				}
			}
		};
		backButton.setOnClickListener(clickListener);
		searchContainer.setOnClickListener(clickListener);

		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					String word = searchEdit.getText().toString();
					if (!TextUtils.isEmpty(word.trim())) {
						doSearch(word);
						AnalysisProxy.onEvent(SearchActivity.this, "search_btn_click");
					}
					// The search action is consumed even when the text is blank, so an empty query
					// does nothing.
					return true;
				}
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box, including setText("") from resetSearch or onConfirm, returns
				// to the word list.
				if (searchEdit.getText().toString().length() == 0) {
					setViewState(1);
				}
			}
		});
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchEdit.setCursorVisible(true);
				}
				// Returning false lets the EditText handle the touch normally; the listener only
				// makes the cursor visible again.
				return false;
			}
		});
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Kept in sync here because onKeyDown, doSearch and the swipe-back check all index
				// fragments with currentPage.
				currentPage = position;
				if (slidingLayout != null) {
					slidingLayout.getSlidingView().setEnable(currentPage == 0 || ((searchType == 3 || searchType == 4) && viewState == 1));
				}
				if(fragments.get(currentPage) instanceof ISearchResult){
					((ISearchResult)fragments.get(currentPage)).onSearchResumed();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		layoutManager = new LinearLayoutManager(this);
		historyRecyclerView.setLayoutManager(layoutManager);
		// Passing true also registers for skin changes; initDivider is called only here, so the
		// listener is registered once.
		initDivider(true);
		historyRecyclerView.setAdapter(searchAdapter);
	}

 	private void setupViewPager() {
        notifyHistoryChanged();
        final SearchFragmentAdapter fa = new SearchFragmentAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(fa);
        tabStrip.setViewPager(viewPager);

		// After recreation the saved state and tab are reapplied; on a fresh start the tab comes
		// from searchType instead.
		if(restoredFromState){
			setViewState(viewState);
			viewPager.setCurrentItem(currentPage);
		}else{
			historyRecyclerView.setVisibility(scenario==4 ?View.GONE:View.VISIBLE);
			selectInitialPage();
		}
 	}

	private void doSearch(String word) {
		// The trimmed word goes to the fragments, while the text box and history get the word as
		// it was passed in.
		searchWord = word.trim();
		searchEdit.setText(word);
		searchEdit.setSelection(word.length());
		hideKeyboard();
		addHistory(word);
		notifyHistoryChanged();
		// Reloads hot words so the word just added to history is filtered out of the hot list.
		loadHotWords();
		setViewState(3);
		// Every result tab is reset to the new keyword, but only the visible one searches now;
		// other tabs get onSearchResumed when they are selected.
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) instanceof ISearchResult) {
				((ISearchResult)fragments.get(i)).resetWithKeyword(searchWord);
			}
		}
		if (fragments.get(currentPage) instanceof ISearchResult) {
			((ISearchResult)fragments.get(currentPage)).search(searchWord);
		}
	}

	/**
	 * Maps searchType to a tab and shifts it by one when the web tab is shown; for example,
	 * searchType 3 with a web tab gives 1 + 1 = 2, the video tab. Type 1 gives -1, which is 0 with
	 * a web tab and clamps to 0 without one.
	 */
	void selectInitialPage() {
		int index;
		if (searchType == 1) {
			index = -1;
		}
		else if (searchType == 2) {
			index = 0;
		}
		else if (searchType == 3) {
			index = 1;
		}
		else if (searchType == 4) {
			index = 2;
			searchEdit.setHint("");
		}
		else {
			index = 0;
		}
		ConfigSearch cs = ConfigMgr.getInstance(this).getSearch();
		if (cs.hasSearchUrl()) {
			index++;
		}
		// Clamps to the valid range: negative becomes 0, and past the end becomes the last tab.
		index = index >= 0 ? (index >= fragments.size() ? (fragments.size() - 1) : index) : 0;
		viewPager.setCurrentItem(index);
	}

	private void notifyHistoryChanged() {
		searchAdapter.notifyDataSetChanged();
	}

	private void removeHistory(String word) {
		SearchCache.getInstance().removeHistory(word);
		// Refills in place because searchAdapter holds this same list object.
		historyWords.clear();
		historyWords.addAll(SearchCache.getInstance().getHistory());
	}

	private void addHistory(String word) {
		SearchCache.getInstance().addHistory(word);
		historyWords.clear();
		historyWords.addAll(SearchCache.getInstance().getHistory());
	}

	private void flushSearchCache() {
		SearchCache.getInstance().save();
	}

	private void loadHotWords() {
		// isHotWordsReady is true only after a successful load, and a failure sets it back to
		// false for the next call.
		SearchCache.getInstance().loadHotWords(isHotWordsReady, new OnDataLoadCallBack<SearchCache.HotWordResult>() {
			@Override
			public void onSuccess(SearchCache.HotWordResult result) {
				if (isFinishing()) {
					return;
				}
				ArrayList<SearchCache.HotWord> list = null;
				if (searchType == 3) {
					list = SearchCache.getInstance().getVideoHotWords();
				} else {
					list = SearchCache.getInstance().getHotWords();
				}
				if (list != null && list.size() > 0) {
					// Removes null entries and words already shown as history or attached words;
					// the removal changes the list that SearchCache returned.
					for (Iterator<SearchCache.HotWord> iterator = list.iterator(); iterator.hasNext();) {
						SearchCache.HotWord word = iterator.next();
						if (word == null || historyWords.contains(word.word) || attachWords.contains(word.word)) {
							iterator.remove();
						}
					}
					// If nothing survives the filter, the previous hot words stay on screen.
					if (list.size() > 0) {
						hotWords.clear();
						for (int i = 0; i < list.size(); i++) {
							hotWords.add(list.get(i).word);
						}
						searchAdapter.notifyDataSetChanged();
					}
				}
				isHotWordsReady = true;
			}

			@Override
			public void onFailure(int code, JSONObject json, String msg) {
				isHotWordsReady = false;
			}
		});
	}

	private void restoreKeyboard() {
		if (keyboardStatus != -1) {
			if(keyboardStatus == KEYBOARD_SHOWN) {
				showKeyboardDelayed();
			} else {
				hideKeyboard();
			}
		}
	}

	/**
	 * The decor height minus the visible frame bottom gives the covered strip. For example, with a
	 * decor height of 2400, a visible bottom of 2280 and a navigation bar of 120, the result is
	 * 120, equal to the bar, so the status is hidden. With a 900 px keyboard the visible bottom is
	 * 1380 and the covered strip is 1020, so the status is shown.
	 */
	private void recordKeyboardStatus() {
		if (!keyboardShowPending) {
			final int h0 = getWindow().getDecorView().getHeight();
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			final int h1 = h0 - rect.bottom;
			if (h1 - getKeyboardHeight() != 0) {
				keyboardStatus = KEYBOARD_SHOWN;
			} else {
				keyboardStatus = KEYBOARD_HIDDEN;
			}
		}

		hideKeyboard();
	}

 	/**
 	 * Despite its name, the method returns the gap between the real display height and the usable
 	 * height; it returns 0 when there is no gap, and 35 dp below API 17 or when the lookup throws.
 	 */
 	private int getKeyboardHeight() {
		// Difference between the real display height and the usable height (e.g. a navigation bar)
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int heightPixels = dm.heightPixels;
				getWindowManager().getDefaultDisplay().getRealMetrics(dm);
				int heightPixels2 = dm.heightPixels;
				if (heightPixels2 > heightPixels) {
					return heightPixels2 - heightPixels;
				}
				return 0;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
 		return DensityUtils.dp2px(this , 35);
 	}

	private void showKeyboardDelayed() {
		keyboardShowPending = true;
		// The 320 ms delay gives the window time to settle before the keyboard is requested.
		handler.postDelayed(showKeyboardRunnable, 320);
	}

	public void hideKeyboard() {
		// Cancels a pending show first, so a quick show followed by a hide leaves the keyboard
		// closed.
		handler.removeCallbacks(showKeyboardRunnable);
		keyboardShowPending = false;
		// Right after recreation, or in results state with a recorded hidden keyboard, hiding
		// waits 180 ms; otherwise it happens at once.
		if (restoredFromState || (3 == viewState && keyboardStatus == KEYBOARD_HIDDEN)) {
			handler.postDelayed(hideKeyboardRunnable, 180);
		}
		else {
			hideKeyboardRunnable.run();
		}
	}

	private Runnable showKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(searchEdit, 0);
			}
			keyboardShowPending = false;
		}
	};

	private Runnable hideKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
			if (null != searchEdit){
				InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				if (null != manager) {
					manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so it posts to the main looper; it holds the
	 * keyboard runnables that onDestroy clears.
	 */
	private static class IHandler extends Handler {
	}

	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		searchEdit.onSkinChange();
		// Fragments that implement the skin listener are updated along with the search box.
		for (int j = 0; j < fragments.size(); j++) {
			if (fragments.get(j) instanceof ISkinChangedListener) {
				((ISkinChangedListener) fragments.get(j)).onSkinChanged();
			}
		}
	}

	private void initDivider(boolean isAddListener) {

		final int paddingLeftRight = DensityUtils.dp2px(this, 16);

		// The drawables are chosen by night mode when the decoration is built.
		dividerDecoration = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ? 2 : 1,
				ContextCompat.getDrawable(this, SkinHelper.isNightMode()?R.drawable.linear_itemdecoration_night:R.drawable.linear_itemdecoration),
				false, false, paddingLeftRight, new CommonDividerLinearItemDecoration.IDrawLineReferee() {
					@Override
					public boolean isDisableLine(int afterPosition) {
						// No divider is drawn above a section header or title, or below the last
						// row of a section.
						return searchAdapter.isSectionHeader(afterPosition + 1)
								|| searchAdapter.isSectionTitle(afterPosition + 1)
								|| searchAdapter.isSectionEnd(afterPosition)
								;
					}
				});
		dividerDecoration.setBackgroundDrawable(ContextCompat.getDrawable(this, SkinHelper.isNightMode()?R.drawable.linear_itemdecoration_bg_night:R.drawable.linear_itemdecoration_bg));
		historyRecyclerView.addItemDecoration(dividerDecoration);
		if(isAddListener){
			SkinManager.getInstance().addListener(skinListenerRef);
		}
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		// Clears both the on-screen list and the stored history; the empty text then switches back
		// to the word list.
		historyWords.clear();
 		SearchCache.getInstance().clearHistory();
		searchAdapter.notifyDataSetChanged();
		searchEdit.setText("");
		DialogFactory.dismiss(clearHistoryDialog);
		clearHistoryDialog = null;
	}

	@Override
	public void onCancel(ConfirmDialog dialog) {
		DialogFactory.dismiss(clearHistoryDialog);
		clearHistoryDialog = null;
	}

    @Override
    public void onAttachItemClick(int position, View view) {
        // After searching an attached word, the word is replaced by the first hot word so the
        // attached list keeps its size. For example, attached [a,b,c] and hot [x,y] with b tapped
        // become [a,c,x] and [y].
        if (position < 0 || position >= attachWords.size()) return;
        doSearch(attachWords.get(position));
        if (hotWords.size() > 0) {
            attachWords.remove(position);
            attachWords.add(hotWords.get(0));
            hotWords.remove(0);
            notifyHistoryChanged();
        }
    }

    @Override
    public void onHistoryItemClick(int position, View view) {
        // A tap on the delete icon removes that history entry from the cache and refreshes the
        // list.
        if (view.getId() == R.id.search_history_delete) {
            if (position < historyWords.size()) {
				removeHistory(historyWords.get(position).trim());
                notifyHistoryChanged();
            }
        }
        else {
            // Position -1 is the expand or collapse row; its tag holds the current limit, and
            // Integer.MAX_VALUE, meaning expanded, switches back to maxHistoryCount.
            if (position == -1) {
                int resId = (Integer) view.getTag(R.id.channel_item_tag);

				searchAdapter.setHistoryLimit(resId == Integer.MAX_VALUE ? maxHistoryCount : Integer.MAX_VALUE);

                searchAdapter.notifyDataSetChanged();
				hideKeyboard();
			} else if (position < Math.min(searchAdapter.getHistoryLimit(), historyWords.size())) {
				doSearch(historyWords.get(position));
			} else {
				// Any open dialog is dismissed first so only one confirm dialog exists at a time.
				DialogFactory.dismiss(clearHistoryDialog);
				clearHistoryDialog = null;
				clearHistoryDialog = new ConfirmDialog(SearchActivity.this);
				clearHistoryDialog.setMessage(R.string.search_clear_history_prompt);
				clearHistoryDialog.setClickListener(SearchActivity.this);
				clearHistoryDialog.show();
			}
		}
	}

	@Override
	public void onHotItemClick(int position, View view) {
		if (position < Math.min(maxHotWordCount, hotWords.size())) {
			// The tapped word leaves the hot list before the search runs.
			doSearch(hotWords.remove(position));
		}
		else {
			HotWordActivity.start(this, searchType);
		}
	}

	/**
	 * Returns true only when it left results state: all tabs are cleared, the initial tab is
	 * reselected and the text is emptied.
	 */
	public boolean resetSearch() {
		if (viewState != 1) {
			setViewState(1);
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) instanceof ISearchResult) {
					((ISearchResult)fragments.get(i)).resetWithKeyword("");
				}
			}
			selectInitialPage();
			searchEdit.setText("");
			return true;
		}
		return false;
	}

	/**
	 * Priority: a configured per-scenario tab in 1..4, then the type argument in 1..4, then the
	 * scenario table below, with 2 as the default. For example, scenario 2 with type 0 and no
	 * usable config gives 3.
	 */
	public static int resolveSearchType(int scenario, int type) {
        // The do/while(false) lets a missing config break out to the fallbacks without nesting.
        do {
			ConfigSearch cs = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getSearch();
			if (null == cs || cs.scenarioTabs == null) {
				break;
			}
			int mType = cs.scenarioTabs.get(scenario);
			if (mType >= 1 && mType <= 4) {
				return mType;
			}
		} while (false);
		if (type >= 1 && type <= 4) {
			return type;
		}
		if (scenario == 1) {
			return 2;
		}
		else if (scenario == 2) {
			return 3;
		}
		else if (scenario == 3) {
			return 4;
		}
		else if (scenario == 4) {
			return 2;
		}
		else if (scenario == 5) {
			return 2;
		}
        else if (scenario == 6) {
            return 2;
        }
		else if (scenario == 7) {
			return 2;
		}
		return 2;
	}

	public static void startSearch(Activity ctx, int scenario, ArrayList<String> attachWords, boolean hasAnimation) {
		Intent intent = new Intent(ctx, SearchActivity.class);
		intent.putExtra("scenario_from", scenario);
		// Type 0 leaves the choice to the config or the scenario table.
		intent.putExtra("default_search_type", resolveSearchType(scenario, 0));
		intent.putStringArrayListExtra("attach_word_list", attachWords);
		ctx.startActivity(intent);
		// Without animation, the default transition is replaced with none.
		if(!hasAnimation){
			ctx.overridePendingTransition(0 , 0);
		}   
	}

	/**
	 * The CLEAR_TOP and SINGLE_TOP flags reuse an existing instance through onNewIntent, where the
	 * word extra starts a search.
	 */
	public static void startSearchWithWord(Activity ctx, int scenario, int type, String word){
		Intent intent = new Intent(ctx, SearchActivity.class);
		intent.putExtra("scenario_from", scenario);
		intent.putExtra("default_search_type", resolveSearchType(scenario, type));
		intent.putExtra("word", word);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}
}
