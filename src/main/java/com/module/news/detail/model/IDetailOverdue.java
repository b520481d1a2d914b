package com.module.news.detail.model;

/**
 * Told when the server says the news item no longer exists.
 */
public interface IDetailOverdue {

    void onNewsOverdue();
}
