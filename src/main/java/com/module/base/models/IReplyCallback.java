package com.module.base.models;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.circle.model.CirclePostThumbnailInfo;

import java.util.List;

/**
 * What ReplyPresenter reports to the screen that shows the replies under one comment.
 */
public interface IReplyCallback {

    /**
     * A loaded page of replies, to add to the list.
     */
    void onCommentsReceived(List<NewsDetailComment> comments);

    /**
     * The list changed in place (a later page failed, so its footer is redrawn).
     */
    void refreshList(String columnId);

    void onReplyCountChanged(int count);

    /**
     * A reply the user just sent, built locally.
     */
    void onReplyAdded(NewsDetailComment comment);

    /**
     * The first page is being requested.
     */
    void showLoading();

    /**
     * The first page request ended, with or without replies.
     */
    void hideLoading();

    /**
     * The footer row (item_type 26) goes at the end of the list.
     */
    void showFooter();

    /**
     * The replies' title row (item_type 25) goes into the list.
     */
    void showLoadMore();

    /**
     * The comment being replied to, once its reply page names it.
     */
    interface SubIReplyCallback {
        void onNewsParentLoaded(NewsDetailComment comment, FlowNewsinfo newsInfo);

        void onPostParentLoaded(NewsDetailComment comment, CirclePostThumbnailInfo postInfo);
    }
}
