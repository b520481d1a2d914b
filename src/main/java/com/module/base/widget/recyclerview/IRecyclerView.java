package com.module.base.widget.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.listview.IListViewHeader;
import com.module.base.widget.listview.IPullCallBacks;

/**
 * A RecyclerView with a pull-to-refresh header and a load-more footer.
 * <p>
 * setAdapter wraps the given adapter: adapter position 0 is the header (IListViewHeader, height 0
 * while idle), then the items, then the footer (IListViewFooter). While the empty view is shown
 * and the adapter has no items, the empty view takes the place of items and footer. So an item's
 * adapter position is its index plus getHeaderViewsCount(); BaseRecyclerAdapter's
 * insertItem/refreshItem/removeItem do that shift.
 * <p>
 * Pulling the header past its height and releasing, or autoRefresh, calls onPullDown; the end of
 * the list (footer shown when scrolling stops), a tap on the footer or startLoadMore calls
 * onPullUp. completeLoad(type, result) applies a result and ends that direction.
 * <p>
 * sendMessage(target, what, args...): target 1 = header (2001 tip text), 2 = empty view (4002
 * text res + icon res: show them; 4003: hide the empty view), 3 = footer (3001 hint text and an
 * optional right drawable, 3002 footer visibility, 3003 hint colour res).
 */
public class IRecyclerView extends RecyclerView {

    /**
     * Finger positions while the list is touched (raw y of the previous and current event).
     */
    public interface ITouchCoordinateChanged {
        void onTouchDown();

        void onTouchMove(float lastY, float currentY);

        void onTouchUp();
    }

    public interface OnViewVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_EMPTY = Integer.MIN_VALUE + 2;
    /**
     * Finger travel is halved for the header, so it lags behind the finger.
     */
    private static final float PULL_RATIO = 2.0F;
    private static final long TIP_DURATION = 1200L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IListViewHeader header;
    private IListViewFooter footer;
    private EmptyerView emptyerView;
    private WrapAdapter wrapAdapter;

    private IPullCallBacks.IPullCallBackListener pullCallBackListener;
    private IPullCallBacks.IFooterViewClickListener footViewClickListener;
    private IPullCallBacks.IEmptyerViewClickListener emptyerViewClickListener;
    private ITouchCoordinateChanged touchCoordinateChanged;
    private OnViewVisibilityChangedListener viewVisibilityChangedListener;

    private boolean pulldownEnabled = true;
    private boolean pullUpEnabled = true;
    private boolean autoPullUpEnabled = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean emptyShown = false;
    private float lastY = -1;
    private float lastTouchY = -1;

    private final Runnable collapseHeader = new Runnable() {
        @Override
        public void run() {
            header.setState(IListViewHeader.STATE_NORMAL);
            header.setVisibleHeight(0);
        }
    };

    public IRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public IRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new IListViewHeader(context);
        footer = new IListViewFooter(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footViewClickListener != null) {
                    footViewClickListener.onFooterViewClick();
                } else {
                    startLoadMore();
                }
            }
        });
        emptyerView = new EmptyerView(context);
        emptyerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyerViewClickListener != null && emptyerViewClickListener.onEmptyViewClick()) {
                    return;
                }
                autoRefresh(0L);
            }
        });
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The footer came into view and the list stopped: load the next page.
                if (newState == SCROLL_STATE_IDLE && autoPullUpEnabled && wrapAdapter != null
                        && wrapAdapter.getFooterCount() > 0
                        && getLastVisiblePosition() >= wrapAdapter.getItemCount() - 1) {
                    startLoadMore();
                }
            }
        });
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        spanFixedRows();
    }

    /**
     * In a grid, header, footer and empty view take a whole row.
     */
    private void spanFixedRows() {
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (wrapAdapter == null) {
                        return 1;
                    }
                    int type = wrapAdapter.getItemViewType(position);
                    return type == TYPE_HEADER || type == TYPE_FOOTER || type == TYPE_EMPTY
                            ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.detach();
        }
        wrapAdapter = adapter != null ? new WrapAdapter(adapter) : null;
        super.setAdapter(wrapAdapter);
    }

    /**
     * The wrapped adapter (header, items, footer), whose item count includes header and footer.
     */
    @Nullable
    @Override
    public Adapter getAdapter() {
        return super.getAdapter();
    }

    public int getHeaderViewsCount() {
        return 1;
    }

    public int getFooterViewsCount() {
        return wrapAdapter != null ? wrapAdapter.getFooterCount() : 0;
    }

    /**
     * Adapter position (header included) of the first visible row, or -1.
     */
    public int getFirstVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : -1;
    }

    /**
     * Adapter position (header and footer included) of the last visible row, or -1.
     */
    public int getLastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        return getChildCount() > 0 ? getChildAdapterPosition(getChildAt(getChildCount() - 1)) : -1;
    }

    public void setPullCallBackListener(IPullCallBacks.IPullCallBackListener listener) {
        this.pullCallBackListener = listener;
    }

    public void setFootViewClickListener(IPullCallBacks.IFooterViewClickListener listener) {
        this.footViewClickListener = listener;
    }

    public void setEmptyerViewClickListener(IPullCallBacks.IEmptyerViewClickListener listener) {
        this.emptyerViewClickListener = listener;
    }

    public void setTouchMoveDistanceChangedListener(ITouchCoordinateChanged listener) {
        this.touchCoordinateChanged = listener;
    }

    public void setViewVisibilityChangedListener(OnViewVisibilityChangedListener listener) {
        this.viewVisibilityChangedListener = listener;
    }

    public void setPulldownEnabled(boolean enabled) {
        this.pulldownEnabled = enabled;
    }

    public void setPullUpEnabled(boolean enabled) {
        this.pullUpEnabled = enabled;
    }

    public void setAutoPullUpEnabled(boolean enabled) {
        this.autoPullUpEnabled = enabled;
    }

    /**
     * Turns on pull-down refresh, load-more and loading more at the end of the list.
     */
    public void setupPull() {
        setPulldownEnabled(true);
        setPullUpEnabled(true);
        setAutoPullUpEnabled(true);
    }

    /**
     * Back to the state before any load: no refresh or load-more running, the header closed and
     * the footer ready to load again (load-more on).
     */
    public void resetView() {
        refreshing = false;
        loadingMore = false;
        pullUpEnabled = true;
        handler.removeCallbacks(collapseHeader);
        collapseHeader.run();
        footer.normal();
    }

    @Override
    public void setVisibility(int visibility) {
        int old = getVisibility();
        super.setVisibility(visibility);
        if (old != visibility && viewVisibilityChangedListener != null) {
            viewVisibilityChangedListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * After delayMillis, shows the header refreshing and calls onPullDown, unless a refresh is
     * already running.
     */
    public void autoRefresh(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginRefresh();
            }
        }, delayMillis);
    }

    private void beginRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        handler.removeCallbacks(collapseHeader);
        header.setState(IListViewHeader.STATE_REFRESHING);
        header.setVisibleHeight(header.getContentHeight());
        scrollToPosition(0);
        if (pullCallBackListener != null) {
            pullCallBackListener.onPullDown();
        }
    }

    /**
     * Ends a pull-down: the header closes (a tip being shown stays for its time).
     */
    public void stopRefresh() {
        refreshing = false;
        if (header.getState() != IListViewHeader.STATE_TIP) {
            handler.removeCallbacks(collapseHeader);
            collapseHeader.run();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the footer loading and calls onPullUp, unless a page is already loading, load-more is
     * off or nothing listens.
     */
    public void startLoadMore() {
        if (loadingMore || !pullUpEnabled || pullCallBackListener == null) {
            return;
        }
        loadingMore = true;
        footer.loading();
        pullCallBackListener.onPullUp();
    }

    /**
     * Ends a load-more: the footer can load again (a hint set meanwhile stays).
     */
    public void finishLoadMore() {
        loadingMore = false;
        if (pullUpEnabled && footer.isLoading()) {
            footer.normal();
        }
    }

    /**
     * The list has no more pages: the footer says so and load-more stays off.
     */
    public void disableLoadMore() {
        loadingMore = false;
        pullUpEnabled = false;
        footer.noMore();
    }

    /**
     * Applies a finished load on this thread, then ends it: type 1 the pull-down, type 2 the
     * load-more.
     */
    public void completeLoad(int type, Runnable result) {
        if (result != null) {
            result.run();
        }
        if (type == 1) {
            stopRefresh();
        } else if (type == 2) {
            finishLoadMore();
        }
    }

    /**
     * The view shown in place of the items when the list is empty.
     */
    public EmptyerView getEmptyerView() {
        return emptyerView;
    }

    /**
     * Data arrived and there is none: the list (kept invisible until data arrives) shows its
     * empty view.
     */
    public void showEmptyView() {
        setEmptyShown(true);
    }

    /**
     * Data arrived: the list shows its items.
     */
    public void showListView() {
        setEmptyShown(false);
    }

    private void setEmptyShown(boolean shown) {
        setVisibility(VISIBLE);
        if (emptyShown != shown) {
            emptyShown = shown;
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Messages to the header (target 1), the empty view (2) and the footer (3); see the class
     * comment.
     */
    public void sendMessage(int target, int what, Object... args) {
        switch (target) {
            case 1:
                if (what == 2001 && args.length > 0) {
                    showHeaderTip(String.valueOf(args[0]));
                }
                break;
            case 2:
                if (what == 4002) {
                    if (args.length > 0 && args[0] instanceof Integer) {
                        emptyerView.setText((Integer) args[0]);
                    }
                    if (args.length > 1 && args[1] instanceof Integer) {
                        emptyerView.setIcon((Integer) args[1]);
                    }
                    setEmptyShown(true);
                } else if (what == 4003) {
                    setEmptyShown(false);
                }
                break;
            case 3:
                if (what == 3001) {
                    CharSequence text = args.length > 0 && args[0] != null ? String.valueOf(args[0]) : "";
                    Drawable drawable = args.length > 1 && args[1] instanceof Drawable ? (Drawable) args[1] : null;
                    footer.setHint(text, drawable);
                } else if (what == 3002) {
                    if (args.length > 0 && args[0] instanceof Integer) {
                        footer.setVisibility((Integer) args[0]);
                    }
                } else if (what == 3003) {
                    if (args.length > 0 && args[0] instanceof Integer) {
                        footer.setHintColor(ContextCompat.getColor(getContext(), (Integer) args[0]));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showHeaderTip(String tip) {
        handler.removeCallbacks(collapseHeader);
        header.showTip(tip);
        header.setVisibleHeight(header.getContentHeight());
        handler.postDelayed(collapseHeader, TIP_DURATION);
    }

    /**
     * Drops the listeners and pending work; the list is not used after this.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        pullCallBackListener = null;
        footViewClickListener = null;
        emptyerViewClickListener = null;
        touchCoordinateChanged = null;
        viewVisibilityChangedListener = null;
        clearOnScrollListeners();
        clearOnChildAttachStateChangeListeners();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchCoordinateChanged != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = ev.getRawY();
                    touchCoordinateChanged.onTouchDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastTouchY == -1) {
                        lastTouchY = ev.getRawY();
                    }
                    touchCoordinateChanged.onTouchMove(lastTouchY, ev.getRawY());
                    lastTouchY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastTouchY = -1;
                    touchCoordinateChanged.onTouchUp();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pulldownEnabled && !refreshing && isOnTop()
                        && (deltaY > 0 || header.getVisibleHeight() > 0)) {
                    handler.removeCallbacks(collapseHeader);
                    header.setVisibleHeight(header.getVisibleHeight() + (int) (deltaY / PULL_RATIO));
                    header.setState(header.getVisibleHeight() > header.getContentHeight()
                            ? IListViewHeader.STATE_READY : IListViewHeader.STATE_NORMAL);
                    if (header.getVisibleHeight() > 0) {
                        return true;
                    }
                }
                break;
            default:
                lastY = -1;
                if (pulldownEnabled && !refreshing && header.getVisibleHeight() > 0) {
                    if (header.getState() == IListViewHeader.STATE_READY) {
                        beginRefresh();
                    } else {
                        collapseHeader.run();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * The list is scrolled to its top (the header row is attached; while closed it has no height).
     */
    private boolean isOnTop() {
        if (getChildCount() == 0 || getChildAt(0) != header) {
            return false;
        }
        return header.getTop() >= getPaddingTop();
    }

    /**
     * Shown in place of the items when the list is empty: an icon and a line of text.
     */
    public class EmptyerView extends LinearLayout {
        private final ImageView iconView;
        private final TextView textView;

        EmptyerView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    getResources().getDisplayMetrics());
            setPadding(pad / 2, pad, pad / 2, pad);
            iconView = new ImageView(context);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void setText(int resId) {
            textView.setText(resId);
        }

        void setIcon(int resId) {
            iconView.setImageResource(resId);
        }

        /**
         * A load ended with count items: the list shows this view only when there are none.
         */
        public void onEmptyerStop(int count) {
            setEmptyShown(count <= 0);
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }

    /**
     * Header, the wrapped adapter's items (or the empty view), footer. Changes the wrapped
     * adapter reports are passed on shifted by the header; when the empty view appears or goes,
     * everything is redrawn.
     */
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final RecyclerView.Adapter inner;
        private boolean emptyInLayout;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyInLayout = isEmptyShowing();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if (!structureChanged()) {
                    notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                if (!structureChanged()) {
                    notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (!structureChanged()) {
                    notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (!structureChanged()) {
                    notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (!structureChanged()) {
                    for (int i = 0; i < itemCount; i++) {
                        notifyItemMoved(fromPosition + i + getHeaderViewsCount(),
                                toPosition + i + getHeaderViewsCount());
                    }
                }
            }
        };

        WrapAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
            this.emptyInLayout = isEmptyShowing();
            inner.registerAdapterDataObserver(observer);
        }

        void detach() {
            inner.unregisterAdapterDataObserver(observer);
        }

        /**
         * While the empty view is (or was) in the layout, positions do not map one to one: the
         * change is redrawn as a whole. Returns true when it did so.
         */
        private boolean structureChanged() {
            boolean now = isEmptyShowing();
            if (now || emptyInLayout) {
                emptyInLayout = now;
                notifyDataSetChanged();
                return true;
            }
            return false;
        }

        private boolean isEmptyShowing() {
            return emptyShown && inner.getItemCount() == 0;
        }

        int getFooterCount() {
            return isEmptyShowing() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            if (isEmptyShowing()) {
                return 2;
            }
            return 1 + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (isEmptyShowing()) {
                return TYPE_EMPTY;
            }
            int index = position - 1;
            if (index < inner.getItemCount()) {
                return inner.getItemViewType(index);
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            int index = position - 1;
            if (position > 0 && !isEmptyShowing() && index < inner.getItemCount()) {
                return inner.getItemId(index);
            }
            return NO_ID;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new FixedViewHolder(detached(header));
            } else if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(detached(footer));
            } else if (viewType == TYPE_EMPTY) {
                return new FixedViewHolder(detached(emptyerView));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        private View detached(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FixedViewHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - 1);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                     @NonNull java.util.List<Object> payloads) {
            if (holder instanceof FixedViewHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - 1, payloads);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
