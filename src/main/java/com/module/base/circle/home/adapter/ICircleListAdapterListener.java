package com.module.base.circle.home.adapter;

import android.view.View;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;

/**
 * Clicks in a list of circles and posts (CircleListAdapter, the news feed's circle cards), handed
 * to the screen showing the list. component is the clicked view.
 */
public interface ICircleListAdapterListener {

    /**
     * The item itself: opens the circle or the post.
     */
    void onItemClick(View component, CircleListItemModel item);

    /**
     * A post inside an item (a shared post).
     */
    void onPostClick(View component, CirPostModel post);

    void onCircleClick(View component, CirCircleModel item);

    /**
     * Join or leave the item's circle.
     */
    void onCircleAttentionClick(View component, CircleListItemModel item);

    /**
     * Play the item's video.
     */
    void onVideoClick(View component, CircleListItemModel item);

    /**
     * An image of the item's post, index in its images.
     */
    void onImageClick(View component, CircleListItemModel item, int index);

    /**
     * The management menu of the item's post.
     */
    void onMoreClick(View component, CircleListItemModel item);

    /**
     * Delete the item's post.
     */
    void onDeleteClick(View component, CircleListItemModel item);

    void onShareClick(View component, CircleListItemModel item);

    void onLikeClick(View component, CircleListItemModel item);

    /**
     * Report (feedback on) the item.
     */
    void onReportClick(View component, CircleListItemModel item);
}
