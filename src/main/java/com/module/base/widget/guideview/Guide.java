/*
 * Covers the activity's whole decor view with a tinted, clickable FrameLayout and places each
 * component's view at the target view's window position. A tap on the cover calls dismiss, which
 * takes the cover out of its parent.
 */
package com.module.base.widget.guideview;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A guide over a screen: a dark cover over the whole window with its components placed at the
 * target view; a tap anywhere takes it away.
 */
public class Guide {

    private final View targetView;
    private final List<Component> components;
    private final int alpha;
    private FrameLayout cover;

    Guide(View targetView, List<Component> components, int alpha) {
        this.targetView = targetView;
        this.components = components;
        this.alpha = alpha;
    }

    public void show(Activity activity) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        cover = new FrameLayout(activity);
        cover.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        // Clickable so touches end at the cover and do not reach the screen beneath.
        cover.setClickable(true);
        int[] at = new int[2];
        // With no target view both offsets stay 0, so components sit at the window's top left.
        if (targetView != null) {
            targetView.getLocationInWindow(at);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : components) {
            View view = component.getView(inflater);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // All components get the same margins and so start at one corner, overlapping unless
            // their own layouts shift them.
            params.leftMargin = at[0];
            params.topMargin = at[1];
            cover.addView(view, params);
        }
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        decor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // Called before show or a second time, it finds no attached cover and only clears the
        // field.
        if (cover != null && cover.getParent() instanceof ViewGroup) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        cover = null;
    }
}
