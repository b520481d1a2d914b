package com.module.news.search.main.fragment;

/**
 * A result page of the search screen. The activity hands every page the new word, lets the
 * current page search at once and asks a page that becomes current to search if it still has to.
 */
public interface ISearchResult {

    /**
     * The page became the current tab: searches the stored word if it has no result yet.
     */
    void onSearchResumed();

    /**
     * Drops the previous results and keeps the word for the next search.
     */
    void resetWithKeyword(String keyword);

    /**
     * Searches the word now.
     */
    void search(String keyword);

    /**
     * Stores what the page holds; pages without a cache keep this empty.
     */
    default void saveCache() {
    }
}
