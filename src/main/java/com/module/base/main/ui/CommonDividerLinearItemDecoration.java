/*
 * Reserves and paints a divider gap after list items. hasLineAfter decides for each child whether
 * a line follows it; getItemOffsets reserves dividerSize pixels at that item's end edge, and
 * onDraw paints the divider and optional background into that same gap. Both therefore depend on
 * one test and one size. Header and footer counts come only from an IRecyclerView parent, and with
 * any other RecyclerView every row counts as a data row.
 */
package com.module.base.main.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.widget.recyclerview.IRecyclerView;

/**
 * A divider after each item of a linear list (orientation 2: vertical list, line below each item;
 * 1: horizontal list, line right of each item), inset by paddingLeft/paddingRight (top/bottom for
 * horizontal lists), with an optional background drawn across the whole gap.
 * <p>
 * In an IRecyclerView the header and footer rows get no divider unless drawHeaderDivider /
 * drawFooterDivider; item positions given to the referee are data indexes (adapter position minus
 * the header rows). The referee can switch off the line after any item.
 */
public class CommonDividerLinearItemDecoration extends RecyclerView.ItemDecoration {

    public interface IDrawLineReferee {
        /**
         * True when no line goes after the item at this data index.
         */
        boolean isDisableLine(int position);
    }

    /**
     * Any orientation other than HORIZONTAL is treated as vertical, since the code tests only for
     * HORIZONTAL.
     */
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private final int orientation;
    private final Drawable divider;
    private final boolean drawHeaderDivider;
    private final boolean drawFooterDivider;
    private final int paddingLeft;
    private final int paddingRight;
    private final IDrawLineReferee referee;
    /**
     * Not final, so it can be set after construction; null draws no background.
     */
    private Drawable backgroundDrawable;
    /**
     * One Rect reused for every child in onDraw, so drawing allocates none.
     */
    private final Rect bounds = new Rect();

    public CommonDividerLinearItemDecoration(int orientation, Drawable divider, boolean drawHeaderDivider,
                                             boolean drawFooterDivider, int padding, IDrawLineReferee referee) {
        // The single padding insets both ends of the line equally.
        this(orientation, divider, drawHeaderDivider, drawFooterDivider, padding, padding, referee);
    }

    public CommonDividerLinearItemDecoration(int orientation, Drawable divider, boolean drawHeaderDivider,
                                             boolean drawFooterDivider, int paddingLeft, int paddingRight,
                                             IDrawLineReferee referee) {
        this.orientation = orientation;
        this.divider = divider;
        this.drawHeaderDivider = drawHeaderDivider;
        this.drawFooterDivider = drawFooterDivider;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.referee = referee;
    }

    /**
     * Drawn across the whole gap under the (inset) line.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    private int dividerSize() {
        if (divider == null) {
            return 0;
        }
        // The thickness is the drawable's intrinsic size along the list's axis. A drawable without
        // one reports -1, which is clamped to 0 so no negative gap is reserved.
        int size = orientation == HORIZONTAL ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight();
        return Math.max(size, 0);
    }

    private boolean hasLineAfter(View child, RecyclerView parent) {
        // NO_POSITION marks a child being removed or not yet bound; such a child gets no gap.
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return false;
        }
        int headers = 0;
        int footers = 0;
        if (parent instanceof IRecyclerView) {
            headers = ((IRecyclerView) parent).getHeaderViewsCount();
            footers = ((IRecyclerView) parent).getFooterViewsCount();
        }
        // Example: 10 adapter items with 1 header and 2 footers give dataCount 7. Position 0 is
        // the header, positions 1 to 7 are data indexes 0 to 6, and positions 8 and 9 are footers.
        int dataCount = parent.getAdapter().getItemCount() - headers - footers;
        if (position < headers) {
            return drawHeaderDivider;
        }
        if (position >= headers + dataCount) {
            return drawFooterDivider;
        }
        int dataIndex = position - headers;
        // With no referee every data row gets a line, including the last one.
        return referee == null || !referee.isDisableLine(dataIndex);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Rows without a line take no extra space at all.
        if (!hasLineAfter(view, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == HORIZONTAL) {
            // The gap goes on the right in horizontal lists and below in vertical ones.
            outRect.set(0, 0, dividerSize(), 0);
        } else {
            outRect.set(0, 0, 0, dividerSize());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Nothing to paint; getItemOffsets already reserves 0 because dividerSize is 0 without a
        // divider.
        if (divider == null) {
            return;
        }
        int size = dividerSize();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasLineAfter(child, parent)) {
                continue;
            }
            // Decorated bounds include the offset from getItemOffsets, so their end edge is the
            // far edge of the gap.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == HORIZONTAL) {
                // Translation is added so the line follows a child while an item animation moves
                // it.
                int right = bounds.right + Math.round(child.getTranslationX());
                int left = right - size;
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                if (backgroundDrawable != null) {
                    backgroundDrawable.setBounds(left, top, right, bottom);
                    backgroundDrawable.draw(c);
                }
                // In a horizontal list paddingLeft and paddingRight inset the line from the top
                // and bottom, while the background still spans the full height.
                divider.setBounds(left, top + paddingLeft, right, bottom - paddingRight);
                divider.draw(c);
            } else {
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                int top = bottom - size;
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                if (backgroundDrawable != null) {
                    backgroundDrawable.setBounds(left, top, right, bottom);
                    backgroundDrawable.draw(c);
                }
                // Example: a list 1080 wide with no parent padding and paddings 48 and 0 draws the
                // line from x 48 to 1080, while the background spans 0 to 1080.
                divider.setBounds(left + paddingLeft, top, right - paddingRight, bottom);
                divider.draw(c);
            }
        }
    }
}
