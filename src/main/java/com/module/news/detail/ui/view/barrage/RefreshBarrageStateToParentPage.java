package com.module.news.detail.ui.view.barrage;

/**
 * The barrage tells its detail page that it was closed, so the page removes it and frees the
 * area it kept from touch interception.
 */
public interface RefreshBarrageStateToParentPage {

    void closeBarrage();
}
