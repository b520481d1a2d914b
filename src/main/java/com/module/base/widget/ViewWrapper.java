package com.module.base.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a view's layout height a getter and setter, so that an ObjectAnimator can animate it
 * through the "height" property.
 */
public class ViewWrapper {

    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = height;
        target.setLayoutParams(params);
    }
}
