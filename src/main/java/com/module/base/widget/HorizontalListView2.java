/*
 * Subclass of HorizontalListView that exposes only the two-argument XML constructor.
 */
package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalListView2 extends HorizontalListView {

    public HorizontalListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
