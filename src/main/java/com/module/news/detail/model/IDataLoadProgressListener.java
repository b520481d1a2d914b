package com.module.news.detail.model;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.NewsDetailComment;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the modules of a detail page as their presenters load them: the news detail, the poll,
 * related news, comments and more recommendations. A null or empty result means the module has
 * nothing to show.
 */
public interface IDataLoadProgressListener {

    void onNewsLoaded(FlowNewsinfo newsInfo);

    void onPollLoaded(Poll poll);

    void onRecommendLoaded(ArrayList<FlowNewsinfo> list);

    /**
     * @param commentCount total number of comments on the server
     * @param isNoMore     true when every comment has been loaded
     */
    void onCommentsLoaded(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments, int commentCount, boolean isNoMore);

    void onMoreRecommendLoaded(ArrayList<FlowNewsinfo> list);

    /** The detail request ended, with or without data. */
    default void onLoadFinished() {
    }
}
