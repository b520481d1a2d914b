package com.module.base.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.module.base.application.BaseFragment;

/**
 * A fragment page laid over its activity that closes when swiped to the right from its left edge.
 * Subclasses wrap their root view with wrapSwipeLayout and say in closePage how they close.
 */
public abstract class BaseSwipeFragment extends BaseFragment {

    /**
     * Closes this page (a swipe out or the page's own back button).
     */
    public abstract void closePage();

    /**
     * The content inside a layout that follows a drag from the left edge to the right and calls
     * closePage when released past a third of its width; otherwise it slides back.
     */
    public View wrapSwipeLayout(View content) {
        SwipeLayout layout = new SwipeLayout(content.getContext());
        layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private final int edgeSize;
        private float downX;
        private float downY;
        private boolean dragging;

        SwipeLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    if (downX <= edgeSize && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            View content = getChildCount() > 0 ? getChildAt(0) : null;
            if (content == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return downX <= edgeSize;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        float moveX = event.getX() - downX;
                        dragging = downX <= edgeSize && moveX > touchSlop
                                && moveX > Math.abs(event.getY() - downY);
                    }
                    if (dragging) {
                        content.setTranslationX(Math.max(0, event.getX() - downX));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean out = dragging && event.getX() - downX > getWidth() / 3f;
                    dragging = false;
                    content.setTranslationX(0);
                    if (out) {
                        closePage();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
