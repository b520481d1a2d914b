package com.module.news.detail.ui.view.barrage;

/**
 * Turns the comment barrage (danmaku) of a detail page on or off.
 */
public interface BarrageSwitch {

    void switchBarrageView(boolean isVisible);
}
