package com.module.news.search.main.fragment;

/**
 * A page of the search screen that gets the back key before the activity.
 */
public interface IOnKeyDownListener {

    /**
     * @return true when the page consumed the back key
     */
    boolean onBackPressed();
}
