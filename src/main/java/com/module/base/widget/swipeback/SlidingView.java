/*
 * Moves an activity's content to the right as a finger drags it from the left edge.
 * onInterceptTouchEvent takes the gesture from the child views once the move qualifies, or
 * onTouchEvent decides the same when no child took the touch; from then on each move sets the
 * content's translationX and reports progress. On release, settle animates the content out or back
 * and then reports the final page, and calls the slide-out listener only when it went out. The
 * content and both listeners are set by SlidingLayout.
 */
package com.module.base.widget.swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets it be dragged to the right from the left edge (swipe back).
 * Released past a third of the width, or flung to the right, the content slides out and the page
 * counts as left (page 1); otherwise it slides back (page 0). While disabled it passes all touches
 * through.
 */
public class SlidingView extends FrameLayout {

    /**
     * Told the drag progress: position 0, positionOffset from 0 (in place) to 1 (slid out), and
     * the offset in pixels; then the page the drag ends on, 0 back in place or 1 left.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    interface OnSlideOutListener {
        void onSlideOut();
    }

    private final int touchSlop;
    /**
     * 24 dp in pixels: at density 3 the touch must start within 72 px of the left edge.
     */
    private final int edgeSize;
    /**
     * Eight times the system minimum fling speed, so only a quick flick to the right counts as
     * leaving.
     */
    private final int minFlingVelocity;
    private boolean enable = true;
    /**
     * Set once a gesture qualifies as a swipe back; from then on onTouchEvent moves the content
     * until the finger lifts.
     */
    private boolean dragging = false;
    private boolean fromEdge = false;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;
    private View content;
    private OnPageChangeListener pageChangeListener;
    private OnSlideOutListener slideOutListener;

    public SlidingView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Until content is set both touch methods just pass events through.
     */
    void setContent(View content) {
        this.content = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    void setOnSlideOutListener(OnSlideOutListener listener) {
        this.slideOutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || content == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                fromEdge = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The gesture is taken only if it began at the edge, has gone right by more than
                // the touch slop, and moved more sideways than up or down; a down at x 100 with a
                // 72 px edge never becomes a drag.
                if (fromEdge && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || content == null) {
            return super.onTouchEvent(event);
        }
        // When no child view took the down, events come here directly and the same test is made on
        // the moves.
        if (!dragging) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (fromEdge && event.getActionMasked() == MotionEvent.ACTION_MOVE
                    && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
            } else {
                // An edge touch that doesn't qualify yet is still consumed, so the later moves
                // keep arriving here and can start the drag.
                return fromEdge || super.onTouchEvent(event);
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so dragging back past the starting point never moves the content
                // to the left.
                float offset = Math.max(0, event.getX() - downX);
                content.setTranslationX(offset);
                if (pageChangeListener != null && getWidth() > 0) {
                    // The fraction of the width moved: 270 px on a 1080 px wide view reports 0.25.
                    pageChangeListener.onPageScrolled(0, offset / getWidth(), (int) offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, compared with minFlingVelocity in the same unit.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // A cancelled gesture always slides back; on a 1080 px wide view, a release past
                // 360 px or a fast rightward fling slides out.
                boolean out = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (content.getTranslationX() > getWidth() / 3f || velocity > minFlingVelocity);
                settle(out);
                break;
            default:
                break;
        }
        return true;
    }

    private void settle(final boolean out) {
        // Animates over 200 ms; the page report and slide-out call wait until the animation ends.
        content.animate().translationX(out ? getWidth() : 0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(out ? 1 : 0);
                }
                if (out && slideOutListener != null) {
                    slideOutListener.onSlideOut();
                }
            }
        }).start();
    }
}
