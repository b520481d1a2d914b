/*
 * Each callback receives the view that was tapped and the row's model, so a handler can act on the
 * row without looking it up. onImageClick adds an int position supplied by its caller.
 */
package com.module.circle.post.adapter;

import android.view.View;

import com.module.base.circle.post.bean.CirclePostDetailListItemModel;

/**
 * Clicks on the rows of CirclePostDetailListAdapter.
 */
public interface ICirclePostDetailListAdapterListener {
    void onVideoClick(View view, CirclePostDetailListItemModel item);

    void onImageClick(View view, CirclePostDetailListItemModel item, int position);

    void onLikeClick(View view, CirclePostDetailListItemModel item);

    void onReplyClick(View view, CirclePostDetailListItemModel item);
}
