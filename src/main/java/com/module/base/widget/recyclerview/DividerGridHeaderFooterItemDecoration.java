/*
 * Paints divider strips into space that getItemOffsets reserves around each row of a grid list.
 * Both getItemOffsets and onDraw first sort a child with kind, which compares its adapter position
 * with the IRecyclerView header and footer counts; the item's span then decides whether it gets a
 * right strip. The two must agree on sizes, or strips would cover row content.
 */
package com.module.base.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid lines for a GridLayoutManager list with header and footer rows (IRecyclerView): each item
 * gets the drawable's width on its right (except the last column) and its height below. The header
 * and footer rows get none unless drawHeaderDivider / drawFooterDivider (then a line below them).
 */
public class DividerGridHeaderFooterItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * May be null: width and height then give 0, so no space is reserved and nothing is drawn.
     */
    private final Drawable divider;
    private final boolean drawHeaderDivider;
    private final boolean drawFooterDivider;
    private final Rect bounds = new Rect();

    public DividerGridHeaderFooterItemDecoration(Drawable divider, boolean drawHeaderDivider, boolean drawFooterDivider) {
        this.divider = divider;
        this.drawHeaderDivider = drawHeaderDivider;
        this.drawFooterDivider = drawFooterDivider;
    }

    private int width() {
        // Drawables without an intrinsic size report -1; clamping keeps offsets from going
        // negative.
        return divider != null ? Math.max(divider.getIntrinsicWidth(), 0) : 0;
    }

    private int height() {
        return divider != null ? Math.max(divider.getIntrinsicHeight(), 0) : 0;
    }

    /**
     * -1: header or footer row without a line, 0: header or footer row with a line below, 1: item.
     */
    private int kind(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // A child being removed or not yet bound has no position and is given no strip.
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return -1;
        }
        // On a plain RecyclerView both counts stay 0, so every row counts as an item.
        int headers = 0;
        int footers = 0;
        if (parent instanceof IRecyclerView) {
            headers = ((IRecyclerView) parent).getHeaderViewsCount();
            footers = ((IRecyclerView) parent).getFooterViewsCount();
        }
        // Example: 10 items give count 12, so positions 1 to 10 are items and 11 the footer. With
        // the empty view shown the count is 2 and footers 0, so the empty view at position 1
        // counts as an item.
        int dataCount = parent.getAdapter().getItemCount() - headers - footers;
        if (position < headers) {
            return drawHeaderDivider ? 0 : -1;
        }
        if (position >= headers + dataCount) {
            return drawFooterDivider ? 0 : -1;
        }
        return 1;
    }

    private boolean isLastColumn(View child, RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            // Outside a grid every row counts as last column, so rows only get a strip below.
            return true;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) child.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // With 3 spans, a cell at span index 1 ends at 2 and gets a right strip; index 2, or a
        // full-width row, ends at 3 and does not.
        return lp.getSpanIndex() + lp.getSpanSize() >= spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int kind = kind(view, parent);
        if (kind < 0) {
            outRect.set(0, 0, 0, 0);
        } else if (kind == 0) {
            outRect.set(0, 0, 0, height());
        } else {
            outRect.set(0, 0, isLastColumn(view, parent) ? 0 : width(), height());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int kind = kind(child, parent);
            if (kind < 0) {
                continue;
            }
            // These bounds include the reserved offsets, so the strips land in that space.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // below
            divider.setBounds(bounds.left, bounds.bottom - height(), bounds.right, bounds.bottom);
            divider.draw(c);
            if (kind == 1 && !isLastColumn(child, parent)) {
                // Stops above the bottom strip so the corner is not painted twice.
                divider.setBounds(bounds.right - width(), bounds.top, bounds.right, bounds.bottom - height());
                divider.draw(c);
            }
        }
    }
}
