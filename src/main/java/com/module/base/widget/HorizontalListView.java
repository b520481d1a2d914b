/*
 * Keeps only the visible part of a horizontal row attached. currentX is the scroll offset; each
 * layout pass sends all attached children to the recycle pool, then walks adapter positions from
 * 0, summing cached widths, and attaches only items that overlap the viewport. Once the walk
 * reaches the last item, the row's total width gives maxX, which bounds dragging, flinging and the
 * offset itself. Touches go through a GestureDetector: horizontal scrolls claim the gesture from
 * the parent and call scrollBy, flings drive an OverScroller read back in computeScroll, and
 * confirmed taps map child indexes to positions through firstPosition.
 */
package com.module.base.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list that lays its adapter's items out in one horizontal row, dividerWidth pixels apart, and
 * scrolls sideways (drag and fling). Only the items in view are attached; item views are recycled
 * per view type. A tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Gap in pixels between neighbouring items; it is not added after the last item.
     */
    private int dividerWidth;
    /** Horizontal scroll offset into the row, in pixels. */
    private int currentX;
    /** Largest offset; -1 while the row's full width is not known yet. */
    private int maxX = -1;
    /**
     * Adapter position of child 0; child i is position firstPosition + i, which recycling and tap
     * handling rely on.
     */
    private int firstPosition;
    private int lastPosition = -1;

    /**
     * Measured width per adapter position; get with default -1 signals not measured yet.
     */
    private final SparseIntArray widths = new SparseIntArray();
    /**
     * One queue of reusable views per view type, indexed by type and grown on demand in recycle.
     */
    private final List<LinkedList<View>> recycled = new ArrayList<LinkedList<View>>();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Cached widths and maxX may no longer match the data, and the attached views are
            // dropped without entering the pool; currentX is kept and pulled back in onLayout once
            // the new maxX is known.
            widths.clear();
            removeAllViewsInLayout();
            maxX = -1;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setDividerWidth(int dividerWidth) {
        if (this.dividerWidth != dividerWidth) {
            this.dividerWidth = dividerWidth;
            // A new divider shifts every item offset, so the end has to be found again.
            maxX = -1;
            requestLayout();
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregisters from the old adapter so its changes no longer trigger layouts here.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Pooled views belong to the old adapter's view types, so the pool is emptied with the
        // widths and scrolling restarts at 0.
        recycled.clear();
        widths.clear();
        removeAllViewsInLayout();
        currentX = 0;
        maxX = -1;
        scroller.forceFinished(true);
        requestLayout();
    }

    /**
     * Scrolls the row so that offset x is at the left edge.
     */
    public void scrollTo(int x) {
        scroller.forceFinished(true);
        // Only the lower bound is applied here; an offset past the end is clamped in onLayout once
        // the end has been laid out.
        currentX = Math.max(0, x);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return lastPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact height, the row is as tall as item 0 measured unconstrained plus
        // padding, capped by any AT_MOST limit; that view then goes back to the pool. Width is
        // always taken from the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int childHeight = 0;
            if (adapter != null && adapter.getCount() > 0) {
                View child = obtainView(0);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                childHeight = child.getMeasuredHeight();
                recycle(0, child);
            }
            childHeight += getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, childHeight) : childHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change alters the viewport and the item heights, so the cached widths and maxX
        // are recomputed.
        if (changed) {
            widths.clear();
            maxX = -1;
        }
        layoutItems();
        // When the end of the row came into view its width is known: keep the offset inside it.
        if (maxX >= 0 && currentX > maxX) {
            currentX = maxX;
            // The first pass placed items for the old, too large offset, so they are placed again.
            layoutItems();
        }
    }

    private void layoutItems() {
        // Every attached child goes back to the pool, and the visible set is rebuilt from scratch
        // on each pass.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        firstPosition = 0;
        lastPosition = -1;
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        int x = 0;
        int pos = 0;
        boolean first = true;
        // Stops at the first item that starts at or beyond the viewport's right edge, so items
        // further right are never measured.
        for (; pos < count && x < currentX + visibleWidth; pos++) {
            View view = null;
            int w = widths.get(pos, -1);
            // When the width is unknown, the view obtained to measure it is reused if it turns out
            // visible and recycled otherwise.
            if (w < 0) {
                view = obtainView(pos);
                measureItem(view, heightSpec);
                w = view.getMeasuredWidth();
                widths.put(pos, w);
            }
            // Visible once its right end passes currentX. Example: currentX 250, widths 100,
            // divider 10: items span 0-100, 110-210 and 220-320, so item 2 is attached first, at
            // the left padding plus 220 - 250 = -30.
            if (x + w > currentX) {
                if (view == null) {
                    view = obtainView(pos);
                    measureItem(view, heightSpec);
                }
                if (first) {
                    firstPosition = pos;
                    first = false;
                }
                // Index -1 appends, and true stops this call from requesting another layout while
                // layout is running.
                addViewInLayout(view, -1, view.getLayoutParams(), true);
                int l = getPaddingLeft() + x - currentX;
                view.layout(l, getPaddingTop(), l + w, getPaddingTop() + view.getMeasuredHeight());
                lastPosition = pos;
            } else if (view != null) {
                recycle(pos, view);
            }
            x += w + dividerWidth;
        }
        // The total width is known only when every item was walked. maxX is that total minus the
        // trailing divider minus the viewport, floored at 0: 5 items of 100 with divider 10 span
        // 540, so a 300 px viewport gives maxX 240.
        if (pos >= count) {
            maxX = Math.max(0, x - dividerWidth - visibleWidth);
        }
    }

    private void measureItem(View view, int heightSpec) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A positive fixed width is imposed exactly; WRAP_CONTENT, MATCH_PARENT or 0 let the item
        // choose its own width.
        int widthSpec = lp != null && lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        // A type outside the pool, negative ones included, gets no convert view.
        if (type >= 0 && type < recycled.size() && !recycled.get(type).isEmpty()) {
            convertView = recycled.get(type).poll();
        }
        View view = adapter.getView(position, convertView, this);
        // Default params make an item wrap its width and fill the height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private void recycle(int position, View view) {
        // Views at positions past the current count, or with a negative type, are not pooled.
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (recycled.size() <= type) {
            recycled.add(new LinkedList<View>());
        }
        recycled.get(type).offer(view);
    }

    private void scrollBy(int dx) {
        // Always floored at 0; the upper clamp applies only after maxX is known.
        int x = Math.max(0, currentX + dx);
        if (maxX >= 0) {
            x = Math.min(x, maxX);
        }
        if (x != currentX) {
            currentX = x;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position through scrollBy, so the same clamping
        // applies, and schedules another frame until the fling finishes.
        if (scroller.computeScrollOffset()) {
            scrollBy(scroller.getCurrX() - currentX);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // A move is taken from the children only after the detector has marked the gesture a
        // horizontal drag.
        return ev.getAction() == MotionEvent.ACTION_MOVE && isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // At the end of a gesture the drag flag resets and the parent may intercept again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDragging = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    private boolean isDragging;

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any fling in progress; returning true keeps the rest of the
            // gesture coming to the detector.
            scroller.forceFinished(true);
            isDragging = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The drag starts on the first scroll step more horizontal than vertical, and from
            // then on the parent is told not to intercept.
            if (!isDragging && Math.abs(distanceX) > Math.abs(distanceY)) {
                isDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (isDragging) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // brings later items into view.
                scrollBy((int) distanceX);
            }
            return isDragging;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward swipe has negative velocity but must raise
            // the offset; with maxX unknown the upper bound is a large finite value and scrollBy
            // clamps once the end is known.
            scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX >= 0 ? maxX : Integer.MAX_VALUE / 2, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    // A child index becomes an adapter position through firstPosition.
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
