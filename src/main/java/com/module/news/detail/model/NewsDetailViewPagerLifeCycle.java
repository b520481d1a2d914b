package com.module.news.detail.model;

/**
 * A detail page hosted in a pager: told when it becomes the shown page and when it stops being
 * it. Pages that do not track this keep the defaults.
 */
public interface NewsDetailViewPagerLifeCycle {

    default void onPageShow() {
    }

    default void onPageHide() {
    }
}
