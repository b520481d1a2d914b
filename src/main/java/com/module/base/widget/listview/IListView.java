package com.module.base.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer (what IRecyclerView is for
 * RecyclerView).
 * <p>
 * Header rows: the pull header (IListViewHeader, height 0 while idle) and the empty view (shown
 * once its text was set with message 4002, while the adapter has no items and no pull-down is
 * running). So an item's list position is its index plus getHeaderViewsCount(). Footer row: the
 * load-more footer (IListViewFooter), shown while pull-up is enabled.
 * <p>
 * Pulling the header past its height and releasing, or startPullDownLoading, calls onPullDown;
 * with pull-up enabled, a tap on the footer or (auto pull-up enabled) reaching the end of the list
 * calls onPullUp. stopPullLoading(type, tip) ends that direction: type 1 the pull-down, type 2 the
 * pull-up; a tip, when given, is shown in the header (type 1) or as the footer's hint (type 2).
 * <p>
 * sendMessage(target, what, args...): target 2 = empty view (4002 text res + icon res), target 3 =
 * footer (3001 hint text).
 */
public class IListView extends ListView {

    /**
     * Finger travel is halved for the header, so it lags behind the finger.
     */
    private static final float PULL_RATIO = 2.0F;
    private static final long TIP_DURATION = 1200L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IListViewHeader header;
    private IListViewFooter footer;
    private FrameLayout footerContainer;
    private EmptyerView emptyerView;
    private FrameLayout emptyerContainer;
    private ListAdapter dataAdapter;

    private IPullCallBacks.IPullCallBackListener pullCallBackListener;

    private boolean pullUpEnabled = false;
    private boolean autoPullUpEnabled = false;
    private boolean emptyEnabled = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private float lastY = -1;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyer();
        }

        @Override
        public void onInvalidated() {
            updateEmptyer();
        }
    };

    private final Runnable collapseHeader = new Runnable() {
        @Override
        public void run() {
            header.setState(IListViewHeader.STATE_NORMAL);
            header.setVisibleHeight(0);
        }
    };

    public IListView(Context context) {
        this(context, null);
    }

    public IListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new IListViewHeader(context);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        // The empty view and the footer sit in containers: a list row keeps its place even when
        // gone, so the inner view is hidden and the container shrinks to nothing.
        emptyerView = new EmptyerView(context);
        emptyerView.setVisibility(GONE);
        emptyerContainer = new FrameLayout(context);
        emptyerContainer.addView(emptyerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeaderView(emptyerContainer, null, false);

        footer = new IListViewFooter(context);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPullUpLoading();
            }
        });
        footerContainer = new FrameLayout(context);
        footerContainer.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerContainer, null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer came into view and the list stopped: load the next page.
                if (scrollState == SCROLL_STATE_IDLE && autoPullUpEnabled
                        && getLastVisiblePosition() >= getCount() - 1) {
                    startPullUpLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(dataObserver);
        }
        dataAdapter = adapter;
        if (dataAdapter != null) {
            dataAdapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        updateEmptyer();
    }

    public void setPullCallBackListener(IPullCallBacks.IPullCallBackListener listener) {
        this.pullCallBackListener = listener;
    }

    /**
     * Pull-up (load-more) on or off; the footer shows only while it is on.
     */
    public void setPullUpEnabled(boolean enabled) {
        this.pullUpEnabled = enabled;
        if (enabled) {
            if (!loadingMore) {
                footer.normal();
            }
            footer.setVisibility(VISIBLE);
        } else {
            loadingMore = false;
            footer.setVisibility(GONE);
        }
    }

    /**
     * Whether reaching the end of the list starts a pull-up by itself.
     */
    public void setAutoPullUpEnabled(boolean enabled) {
        this.autoPullUpEnabled = enabled;
    }

    /**
     * Shows the header refreshing and calls onPullDown, unless a pull-down is already running.
     */
    public void startPullDownLoading() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        handler.removeCallbacks(collapseHeader);
        header.setState(IListViewHeader.STATE_REFRESHING);
        header.setVisibleHeight(header.getContentHeight());
        setSelection(0);
        updateEmptyer();
        if (pullCallBackListener != null) {
            pullCallBackListener.onPullDown();
        }
    }

    private void startPullUpLoading() {
        if (loadingMore || refreshing || !pullUpEnabled || pullCallBackListener == null) {
            return;
        }
        loadingMore = true;
        footer.loading();
        pullCallBackListener.onPullUp();
    }

    /**
     * Ends a load: type 1 the pull-down (the header closes, or shows tip for a moment), type 2
     * the pull-up (the footer can load again, or shows tip as its hint).
     */
    public void stopPullLoading(int type, String tip) {
        if (type == 1) {
            refreshing = false;
            handler.removeCallbacks(collapseHeader);
            if (tip != null) {
                header.showTip(tip);
                header.setVisibleHeight(header.getContentHeight());
                handler.postDelayed(collapseHeader, TIP_DURATION);
            } else {
                collapseHeader.run();
            }
            updateEmptyer();
        } else if (type == 2) {
            loadingMore = false;
            if (tip != null) {
                footer.setHint(tip, null);
            } else {
                footer.normal();
            }
        }
    }

    /**
     * Messages to the empty view (target 2) and the footer (3); see the class comment.
     */
    public void sendMessage(int target, int what, Object... args) {
        if (target == 2 && what == 4002) {
            if (args.length > 0 && args[0] instanceof Integer) {
                emptyerView.setText((Integer) args[0]);
            }
            if (args.length > 1 && args[1] instanceof Integer) {
                emptyerView.setIcon((Integer) args[1]);
            }
            emptyEnabled = true;
            updateEmptyer();
        } else if (target == 3 && what == 3001) {
            CharSequence text = args.length > 0 && args[0] != null ? String.valueOf(args[0]) : "";
            footer.setHint(text, null);
        }
    }

    /**
     * The empty view shows when it has its text, no pull-down is running and there are no items.
     */
    private void updateEmptyer() {
        boolean empty = dataAdapter == null || dataAdapter.getCount() == 0;
        emptyerView.setVisibility(emptyEnabled && !refreshing && empty ? VISIBLE : GONE);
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
                if (!refreshing && isOnTop() && (deltaY > 0 || header.getVisibleHeight() > 0)) {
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
                if (!refreshing && header.getVisibleHeight() > 0) {
                    if (header.getState() == IListViewHeader.STATE_READY) {
                        startPullDownLoading();
                    } else {
                        collapseHeader.run();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * The list is scrolled to its top (the header row is the first one shown).
     */
    private boolean isOnTop() {
        return getFirstVisiblePosition() == 0 && header.getTop() >= getPaddingTop();
    }

    /**
     * Shown below the header when the list is empty: an icon and a line of text.
     */
    private static class EmptyerView extends LinearLayout {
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
        }

        void setText(int resId) {
            textView.setText(resId);
        }

        void setIcon(int resId) {
            iconView.setImageResource(resId);
        }
    }
}
