package com.module.news.detail.presenter;

/**
 * Web page loading as the web screens see it.
 */
public class WebPresenter {

    /**
     * Told once, when the first page load finishes: onLoadSuccess if no load error was received,
     * else onLoadFailed.
     */
    public interface IWebViewLoadResult {
        void onLoadSuccess();

        void onLoadFailed();
    }
}
