package com.module.base.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain view holder for rows that need no view lookups of their own (a single TextView, a
 * divider, an empty row).
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public static BaseRecyclerViewHolder create(View itemView) {
        return new BaseRecyclerViewHolder(itemView);
    }

    public static BaseRecyclerViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        return new BaseRecyclerViewHolder(inflater.inflate(layoutId, parent, false));
    }
}
