/*
 * Base Activity for news screens that implements the view contract and ignores showMessage.
 */
package com.module.news.base;

import com.module.base.application.BaseActivity;

public abstract class NewsBaseActivity<T extends NewsBaseContracts.BasePresenter> extends BaseActivity implements NewsBaseContracts.BaseView<T> {

    @Override
    public void showMessage(String msg) {

    }
}
