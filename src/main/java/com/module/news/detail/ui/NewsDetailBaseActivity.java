/*
 * Gives the detail screens one shared protected paused flag, kept in step with the activity's own
 * resume and pause callbacks.
 */
package com.module.news.detail.ui;

import com.module.base.application.BaseActivity;

/**
 * 新闻详情页的基类: 记录页面是否处于暂停状态。
 */
public class NewsDetailBaseActivity extends BaseActivity {

    /** onPause 后为 true, onResume 后为 false */
    protected boolean paused = false;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
}
