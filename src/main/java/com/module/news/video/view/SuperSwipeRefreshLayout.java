/*
 * Wraps one scrolling child with pull-to-refresh and push-to-load-more, both driven by raw
 * vertical drags. onInterceptTouchEvent claims a gesture once it passes the touch slop, either at
 * the child's top (pull, when enabled) or at its end (push, when a load-more listener is set).
 * onTouchEvent then reports the distance to the listeners. A release past triggerDistance sets
 * refreshing or loadingMore and calls onRefresh or onLoadMore. While either flag is set no new
 * drag is intercepted, so the owner must call setRefreshing(false) or setLoadMore(false) when
 * done. Pushing shifts both child and footer up by pushDistance in onLayout.
 */
package com.module.news.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one scrolling view (its first child) with a pull-down refresh and a push-up load-more: a
 * drag down at the top (when enabled) or up at the end shows the distance to the listeners, and a
 * release past the trigger distance starts a refresh or a load-more, shown until
 * setRefreshing(false) / setLoadMore(false). The footer view is shown under the content while
 * pushing and loading.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        /**
         * Called on every move of a pull with the finger's distance from the down point, in
         * pixels.
         */
        void onPullDistance(int distance);

        /**
         * True once the distance reaches the trigger distance, which means a release now would
         * refresh.
         */
        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    /**
     * Minimum finger travel before a drag is claimed, so taps and small jitters stay with the
     * child.
     */
    private final int touchSlop;
    /**
     * 64dp in pixels, for example 192 at density 3. It is the release distance that starts a
     * refresh or load-more.
     */
    private final int triggerDistance;
    private View target;
    private View footerView;
    private boolean pullDownEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private OnPullRefreshListener pullRefreshListener;
    private OnPushLoadMoreListener pushLoadMoreListener;
    /**
     * Y of the last ACTION_DOWN. Every distance in the gesture is measured from it.
     */
    private float downY;
    /** 1 pulling down, -1 pushing up, 0 neither. */
    private int dragging;
    /**
     * How far the child and footer are shifted up. It is at most the footer's measured height and
     * goes back to 0 in setLoadMore(false).
     */
    private int pushDistance;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setFooterView(View footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        if (footer != null) {
            // The footer is added as a child but starts GONE. target() skips it, so it never
            // becomes the scrolling child.
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            footer.setVisibility(GONE);
        }
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushLoadMoreListener = listener;
    }

    /**
     * Only gates interception. Nothing is redrawn, and no listener is called.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** false ends a load-more: the footer goes away. */
    public void setLoadMore(boolean loadMore) {
        loadingMore = loadMore;
        if (!loadMore) {
            pushDistance = 0;
            if (footerView != null) {
                footerView.setVisibility(GONE);
            }
            // Relayout so the child and footer move back by the now zero pushDistance.
            requestLayout();
        }
    }

    /**
     * The first child that is not the footer, cached on first use and kept afterwards.
     */
    private View target() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != footerView) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target() != null) {
            // The child fills the padded box exactly. The footer gets the full width and at most
            // that height.
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (footerView != null) {
            footerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Bottom edge of the padded area, relative to this view. The footer sits just below it,
        // off view, while pushDistance is 0.
        int bottom = b - t - getPaddingBottom();
        if (target() != null) {
            // With a 120px footer and pushDistance 80, the child moves up 80px and the footer's
            // top 80px come into view.
            target.layout(left, top - pushDistance, left + target.getMeasuredWidth(),
                    top - pushDistance + target.getMeasuredHeight());
        }
        if (footerView != null) {
            footerView.layout(left, bottom - pushDistance, left + footerView.getMeasuredWidth(),
                    bottom - pushDistance + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No new drag is claimed while a refresh or load-more is still running.
        if (target() == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets dragging, so the return below is false on every
                // ACTION_DOWN.
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // dy > 0 means the finger moved down. With a slop of 8, moving 10px down while the
                // child cannot scroll up claims a pull.
                if (dy > touchSlop && pullDownEnable && !target.canScrollVertically(-1)) {
                    dragging = 1;
                } else if (-dy > touchSlop && pushLoadMoreListener != null && !target.canScrollVertically(1)) {
                    dragging = -1;
                }
                break;
            default:
                break;
        }
        // Once set, dragging stays until release, so later moves of the gesture are also
        // intercepted.
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No claimed drag: the event is handled like any ViewGroup's.
        if (dragging == 0) {
            return super.onTouchEvent(ev);
        }
        int distance = (int) Math.abs(ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    if (pullRefreshListener != null) {
                        pullRefreshListener.onPullDistance(distance);
                        pullRefreshListener.onPullEnable(distance >= triggerDistance);
                    }
                } else {
                    // The pull branch only reports, but the push branch moves content. A 200px
                    // push with a 120px footer shifts by 120.
                    pushDistance = footerView != null ? Math.min(distance, footerView.getMeasuredHeight()) : 0;
                    if (footerView != null) {
                        footerView.setVisibility(VISIBLE);
                    }
                    requestLayout();
                    pushLoadMoreListener.onPushDistance(distance);
                    pushLoadMoreListener.onPushEnable(distance >= triggerDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL never triggers, even past the distance.
                boolean triggered = ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= triggerDistance;
                if (dragging == 1) {
                    if (triggered && pullRefreshListener != null) {
                        refreshing = true;
                        pullRefreshListener.onRefresh();
                    }
                } else if (triggered) {
                    // The footer stays shown at its last pushDistance until the owner calls
                    // setLoadMore(false).
                    loadingMore = true;
                    pushLoadMoreListener.onLoadMore();
                } else {
                    // A push released short of the trigger hides the footer and moves the child
                    // back at once.
                    setLoadMore(false);
                }
                // Cleared on release, so the next gesture must be claimed again by
                // onInterceptTouchEvent.
                dragging = 0;
                return true;
            default:
                return true;
        }
    }
}
