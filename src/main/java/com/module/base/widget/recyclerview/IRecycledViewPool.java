package com.module.base.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One view pool shared by the feed lists of all channel pages, so item views move between pages
 * instead of being inflated again. Cleared when the main screen goes.
 */
public class IRecycledViewPool {

    private static RecyclerView.RecycledViewPool pool;

    public static synchronized void clear() {
        if (pool != null) {
            pool.clear();
            pool = null;
        }
    }
}
