package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.module.base.main.ui.PagerSlidingTabStrip;

/**
 * The tab row of the search screen (All, Video, Media and, when configured, Web): the pager tab
 * strip, used with setViewPager and setOnPageChangeListener.
 */
public class SearchPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public SearchPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public SearchPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
