// Stand-in for com.asksira.loopingviewpager.LoopingViewPager (the LoopingViewPager library, not
// served): a ViewPager over a LoopingPagerAdapter that wraps from the last item to the first,
// scrolls on its own every few seconds while resumed, and reports the position among the real
// items to an IndicatorPageChangeListener. Only the members the app calls.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {

    private static final int INTERVAL = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScrolling;
    private IndicatorPageChangeListener indicatorPageChangeListener;
    private int scrollState = SCROLL_STATE_IDLE;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!autoScrolling || adapter == null || adapter.getCount() < 2) {
                return;
            }
            setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to ViewPager. The library reads its own XML attributes for infinite
     * looping, auto-scroll and the scroll interval. This stub reads none of them, scrolls on its
     * own only after resumeAutoScroll, and always waits the fixed INTERVAL.
     */
    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorPageChangeListener != null && getLoopingAdapter() != null) {
                    indicatorPageChangeListener.onIndicatorProgress(getIndicatorPosition(position), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorPageChangeListener != null && getLoopingAdapter() != null) {
                    indicatorPageChangeListener.onIndicatorPageChange(getIndicatorPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    wrapAround();
                }
            }
        });
    }

    private LoopingPagerAdapter<?> getLoopingAdapter() {
        return getAdapter() instanceof LoopingPagerAdapter ? (LoopingPagerAdapter<?>) getAdapter() : null;
    }

    private int getIndicatorPosition(int position) {
        LoopingPagerAdapter<?> adapter = getLoopingAdapter();
        return adapter == null ? position : adapter.getListPosition(position);
    }

    /**
     * On a copy at either end, jump (without animation) to the item it copies.
     */
    private void wrapAround() {
        LoopingPagerAdapter<?> adapter = getLoopingAdapter();
        if (adapter == null || !adapter.isLooping()) {
            return;
        }
        int position = getCurrentItem();
        if (position == 0) {
            setCurrentItem(adapter.getListCount(), false);
        } else if (position == adapter.getListCount() + 1) {
            setCurrentItem(1, false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).isLooping()) {
            setCurrentItem(1, false);
        }
    }

    /**
     * The number of real items, for a page indicator.
     */
    public int getIndicatorCount() {
        LoopingPagerAdapter<?> adapter = getLoopingAdapter();
        if (adapter != null) {
            return adapter.getListCount();
        }
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        this.indicatorPageChangeListener = listener;
    }

    public void resumeAutoScroll() {
        handler.removeCallbacks(autoScroll);
        autoScrolling = true;
        handler.postDelayed(autoScroll, INTERVAL);
    }

    public void pauseAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScroll);
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
