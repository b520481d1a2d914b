package com.module.news.detail.ui;

/**
 * Loading progress of a detail web page, 0-100, then its completion.
 */
public interface IProgressBarListener {

    void onProgress(int progress);

    void onComplete();
}
