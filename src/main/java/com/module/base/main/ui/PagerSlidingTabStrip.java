/*
 * Keeps a row of tab views in step with a ViewPager through the private PageListener, which
 * updates state shared with drawing and styling. currentPosition and currentPositionOffset place
 * the indicator in onDraw, and selectedPosition picks the tab drawn as selected. setViewPager must
 * come first: it registers the listener and calls notifyDataSetChanged, which rebuilds the tabs
 * and waits for the next layout before the first scroll, because tab positions are unknown until
 * then. While swiping, the strip scrolls so the current tab stays scrollOffset pixels from the
 * left edge, and lastScrollX skips repeated identical scrolls.
 */
package com.module.base.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.core.utils.DensityUtils;

/**
 * Scrollable row of tab titles for a ViewPager, with an indicator under the selected tab that
 * follows the swipe. Titles come from the adapter's getPageTitle; each tab is a TextView child of
 * getTabsContainer(). Tapping another tab selects its page; tapping the selected tab again is
 * reported to the ITabClickListener. Page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface ITabClickListener {
        /**
         * index is the tab that was already the pager's current page when it was tapped again.
         */
        void onTabClick(int index);
    }

    public interface IonGlobalLayoutFinishListener {
        /**
         * Called once per notifyDataSetChanged, after the first layout and the scroll to the
         * current page.
         */
        void onGlobalLayoutFinish();
    }

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF222222;
    private static final int INDICATOR_COLOR = 0xFF1E88E5;

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ITabClickListener tabClickListener;
    private IonGlobalLayoutFinishListener globalLayoutFinishListener;

    /**
     * Number of tabs built by the last notifyDataSetChanged; zero stops both scrolling and drawing
     * of the indicator.
     */
    private int tabCount;
    /**
     * The page at the left of the current swipe, as onPageScrolled reports it;
     * currentPositionOffset is the fraction (0 to 1) of the way towards the next page.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Changes only on onPageSelected or a rebuild, so mid-swipe it can differ from
     * currentPosition.
     */
    private int selectedPosition = 0;
    /**
     * The last scroll target, used to skip a scrollTo to the same x.
     */
    private int lastScrollX = 0;

    private final int tabPadding;
    private final int indicatorHeight;
    /**
     * Gap kept between the left edge and the tab being scrolled to, so the previous tab stays
     * partly visible.
     */
    private final int scrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container when the tabs are narrower than the strip;
        // setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, where the
        // indicator is painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        tabPadding = DensityUtils.dp2px(context, 12);
        indicatorHeight = DensityUtils.dp2px(context, 2);
        scrollOffset = DensityUtils.dp2px(context, 52);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabClickListener(ITabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setGlobalLayoutFinishListener(IonGlobalLayoutFinishListener listener) {
        this.globalLayoutFinishListener = listener;
    }

    /**
     * Detaches the listener from any earlier pager, so swipes there no longer move this strip.
     */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter and selects the pager's current page.
     */
    public void notifyDataSetChanged() {
        // Before setViewPager there is nothing to build from.
        if (pager == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab, so tab indexes still match page indexes.
            addTab(i, title == null ? "" : title.toString());
        }

        // Child lefts are only valid after layout, so the first scroll runs in a one-shot listener
        // that removes itself on its first call; each call of this method adds its own listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
                if (globalLayoutFinishListener != null) {
                    globalLayoutFinishListener.onGlobalLayoutFinish();
                }
            }
        });

        // Styles and the indicator are set at once, without waiting for layout.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager == null) {
                    return;
                }
                // A tap on the page already shown goes to tabClickListener instead of changing
                // page; with no listener set it does nothing.
                if (pager.getCurrentItem() == position) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                } else {
                    pager.setCurrentItem(position);
                }
            }
        });
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            // Children that are not TextViews are left unstyled; child i is taken to be page i.
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                boolean selected = i == selectedPosition;
                tab.setTextColor(selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
                tab.getPaint().setFakeBoldText(selected);
                tab.setSelected(selected);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Page 0 at rest scrolls to the first tab's left with no margin; otherwise the margin is
        // subtracted. Example with scrollOffset 156 px: a tab at left 300 with offset 40 gives 340
        // - 156 = 184.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Swipe frames often yield the same x; repeating scrollTo for them is skipped.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, with no tabs, or when currentPosition is past the
        // last child after a rebuild.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // The indicator is inset by tabPadding, so it spans the text, not the padded tab.
        float lineLeft = currentTab.getLeft() + tabPadding;
        float lineRight = currentTab.getRight() - tabPadding;

        // Between two tabs while swiping, the indicator slides towards the next one.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft() + tabPadding;
            final float nextTabRight = nextTab.getRight() - tabPadding;
            // Linear blend towards the next tab: offset 0.25, current left 12, next left 112 gives
            // 0.25*112 + 0.75*12 = 37.
            lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
            lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
        }
        // Drawn along the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // The scroll offset in pixels is the swipe fraction times the current tab's width,
                // so the strip moves across the tab as the page moves.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws so onDraw picks up the new position and offset.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, snaps the scroll to the current page's tab with no
            // fractional offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection styling follows onPageSelected, not the swipe offset; each callback is
            // passed on to delegatePageListener after the strip's own handling.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
