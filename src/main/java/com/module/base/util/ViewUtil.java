package com.module.base.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Small view helpers that tolerate null views.
 */
public class ViewUtil {

    /**
     * Adds child to parent, first taking it out of any other parent. Nothing happens when either is
     * null.
     */
    public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams params) {
        if (parent == null || child == null) {
            return;
        }
        removeFromParent(child);
        if (params != null) {
            parent.addView(child, params);
        } else {
            parent.addView(child);
        }
    }

    /**
     * Takes the view out of its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Brings the state of the text view's compound drawables in line with its own (selected,
     * pressed ...) state and redraws it.
     */
    public static void applySelectedState(TextView textView) {
        if (textView == null) {
            return;
        }
        int[] state = textView.getDrawableState();
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(state);
            }
        }
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) {
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(state);
            }
        }
        textView.invalidate();
    }

    /**
     * True when the list shows its first item from its top (or is empty).
     */
    public static boolean isAtTop(AbsListView listView) {
        if (listView == null) {
            return false;
        }
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }
}
