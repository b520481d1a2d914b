/*
 * Shows search results as a web page: search URL-encodes the keyword as UTF-8, puts it in place of
 * %%KEY_WORD%% in the configured search URL and loads the result. resetWithKeyword stores the
 * keyword, marks a search as pending and blanks the page. onSearchResumed then runs that pending
 * search, and blank-page visits clear the web history.
 */
package com.module.news.search.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSearch;
import com.module.news.H5Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchWebFragment extends H5Fragment implements IOnKeyDownListener, ISearchResult{

    private String keyword = "";
    private boolean pendingSearch = false;

    /**
     * Arguments ask the H5Fragment for origin 9, no top bar and a visible progress bar.
     */
    public static SearchWebFragment bindAdapter() {
        final Bundle bundle = new Bundle();
        bundle.putInt("extra_from", 9);
        bundle.putBoolean("hideTopBar", true);
        bundle.putBoolean("hideProgressBar", false);
        final SearchWebFragment fragment = new SearchWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Gives an empty string when no search config exists, so the URL that search loads is then
     * empty as well.
     */
    private String loadInitialData() {
        final ConfigSearch searchUrl = ConfigMgr.getInstance(this.getContext()).getSearch();
        if (searchUrl != null) {
            return searchUrl.getSearchUrl();
        }
        return "";
    }

    @Override
    public void onSearchResumed() {
        if (!TextUtils.isEmpty((CharSequence)this.keyword) && this.pendingSearch) {
            this.pendingSearch = false;
            this.search(this.keyword);
        }
    }

    @Override
    public void saveCache() {
    }

    @Override
    public void resetWithKeyword(final String keyword) {
        this.keyword = keyword;
        this.pendingSearch = true;
        // Blanks the page only when it is showing something other than about:blank; the matching
        // history clear keeps back navigation from returning to old results.
        if (this.webView != null && !TextUtils.isEmpty((CharSequence)this.currentUrl) && !"about:blank".equals(this.currentUrl)) {
            this.loadUrl("about:blank");
        }
    }

    @Override
    protected void onUpdateVisitedHistory(final WebView webView, final String url, final boolean b) {
        if (this.webView != null && "about:blank".equals(url)) {
            this.webView.clearHistory();
        }
    }

    @Override
    public void search(String encode) {
        this.pendingSearch = false;
        this.keyword = encode;
        if (this.contentView == null) {
            return;
        }
        this.contentView.setFocusableInTouchMode(true);
        this.contentView.requestFocus();
        try {
            // If encoding fails, the raw keyword is used as it is.
            encode = URLEncoder.encode(encode, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final String replace = this.loadInitialData().replace("%%KEY_WORD%%", encode);
        this.loadUrl(replace);
    }

    @Override
    public boolean onBackPressed() {
        // Steps back through the web history first; returning false lets the caller handle the
        // back press.
        if (this.canGoBackInHistory()) {
            this.goBack();
            return true;
        }
        return false;
    }
}
