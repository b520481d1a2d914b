package com.module.base.main.callbacks;

/**
 * A screen that reacts to the scroll direction of the list in its fragment (e.g. hides its bars
 * while the user reads down), unless it has locked that for now.
 */
public interface IScrollListener {

    boolean isScrollLocked();

    /** isDown: the list moved towards its end. */
    void onScrollDirectionChanged(boolean isDown);
}
