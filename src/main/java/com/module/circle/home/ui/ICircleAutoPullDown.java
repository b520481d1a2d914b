package com.module.circle.home.ui;

/**
 * A circle page that refreshes itself when asked from outside (the home tab tapped again, ...).
 */
public interface ICircleAutoPullDown {

    /**
     * @param source what asked for the refresh, e.g. "button"
     */
    void onFragmentRefresh(String source);
}
