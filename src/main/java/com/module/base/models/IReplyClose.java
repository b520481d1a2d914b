package com.module.base.models;

/**
 * A screen that shows a comment's reply page over itself: told when that page closes, with the
 * comment it showed (null when closed without one).
 */
public interface IReplyClose {

    void onReplyPageColosed(NewsDetailComment comment);
}
