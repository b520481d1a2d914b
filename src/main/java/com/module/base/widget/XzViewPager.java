/*
 * A ViewPager with a second name for adding page-change listeners; otherwise it keeps ViewPager's
 * behaviour.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose page listeners are added with addPageListener.
 */
public class XzViewPager extends ViewPager {

    public XzViewPager(@NonNull Context context) {
        super(context);
    }

    public XzViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPageListener(@NonNull OnPageChangeListener listener) {
        // Listeners add up: each call registers one more instead of replacing the last.
        addOnPageChangeListener(listener);
    }
}
