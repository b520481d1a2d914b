package com.module.base.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the adapters shown in an IRecyclerView. The calls take the item's index in the data
 * list; the IRecyclerView the adapter is shown in wraps it and passes each change on to the row
 * at index + getHeaderViewsCount() (or redraws the whole list while its empty view comes or
 * goes).
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void insertItem(IRecyclerView recyclerView, int index) {
        insertItemRange(recyclerView, index, 1);
    }

    public void insertItemRange(IRecyclerView recyclerView, int index, int count) {
        notifyItemRangeInserted(index, count);
    }

    public void removeItem(IRecyclerView recyclerView, int index) {
        notifyItemRemoved(index);
    }

    public void refreshItem(IRecyclerView recyclerView, int index) {
        refreshItemRange(recyclerView, index, 1);
    }

    public void refreshItemRange(IRecyclerView recyclerView, int index, int count) {
        notifyItemRangeChanged(index, count);
    }

    /**
     * Rebinds every item row (header and footer stay as they are).
     */
    public void refreshItems(IRecyclerView recyclerView) {
        refreshItemRange(recyclerView, 0, getItemCount());
    }
}
