package com.module.news.detail.ui.view.barrage;

import com.module.base.models.NewsDetailComment;

/**
 * A comment's like state changed in the list: the detail page passes it on to the barrage.
 */
public interface RefreshCommentStateToBarrage {

    void refreshBarrageComment(NewsDetailComment comment);
}
