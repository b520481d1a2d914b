/*
 * Scrolls the fragment's content_layout ScrollView to its bottom when run; userFragment and its
 * rootView must be set first.
 */
package com.module.news;

import android.view.View;
import android.widget.ScrollView;

class ScrollToBottomTask implements Runnable {
    UserFragment userFragment;

    @Override
    public void run() {
        ScrollView sv = (ScrollView) userFragment.rootView.findViewById(R.id.content_layout);
        sv.fullScroll(View.FOCUS_DOWN);
    }
}
