package com.module.base.main.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The plain tab strip of the second-level pagers (circle tab, messages): the same strip as the
 * home screen's, under the name their layouts use.
 */
public class OriginPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public OriginPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public OriginPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OriginPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
