package com.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout holding the source logo, name and subscribe icon of a feed row in their order.
 */
public class OrderLinearLayout extends LinearLayout {

    public OrderLinearLayout(Context context) {
        super(context);
    }

    public OrderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
