package com.module.news.video.contract;

import android.content.Context;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.base.NewsBaseContracts;
import com.module.news.video.NewsShortVideoDetailActivity;
import com.module.news.video.model.CommentListItemModel;
import com.module.news.video.presenter.NewsVideoDetailPlayPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The short-video screens and their presenters: the pager of short videos
 * (NewsShortVideoDetailActivity / NewsVideoDetailPresenter) and one video page with its bar and
 * comments (NewsShortVideoPlayFragment / NewsVideoDetailPlayPresenter).
 */
public interface NewsVideoContracts {

    /** The pager of short videos. */
    interface INewsVideoDetailView extends NewsBaseContracts.BaseView<INewsVideoDetailPresenter> {

        /** A refresh brought these videos (put in front of the shown ones). */
        void onFlowNewsLoaded(ArrayList<FlowNewsinfo> flowList);

        /** A load-more brought these videos (put after the shown ones). */
        void onMoreFlowNewsLoaded(ArrayList<FlowNewsinfo> flowList);

        /** A request ended without videos: type 1 a refresh, 2 a load-more. */
        void onRequestFinished(int type);
    }

    interface INewsVideoDetailPresenter extends NewsBaseContracts.BasePresenter {

        /** bundleClass: where the videos came from; position: the tapped item's position there. */
        void init(String bundleClass, int position);

        void setPagerAdapter(NewsShortVideoDetailActivity.SePagerAdapter pagerAdapter);

        void refresh();

        void loadMore();

        void destroy();
    }

    /** One short-video page. */
    interface INewsVideoDetailPlayView {

        void setPresenter(INewsVideoDetailPlayPresenter presenter);

        /** Null while the page is not attached. */
        Context getViewContext();

        boolean isActivityFinish();

        void showToast(String message);

        /** The bar, header and like icon for the item. */
        void bindNewsInfo(FlowNewsinfo newsInfo);

        /** Opens the comment list, which then loads its first page afresh. */
        void showCommentDialog();

        void dismissCommentDialog();

        /** The first page of comments. */
        void showCommentList(NewsVideoDetailPlayPresenter.CommentListPackage pack);

        /** A further page of comments. */
        void showCommentPage(NewsVideoDetailPlayPresenter.CommentListPackage pack);

        /** Replies loaded under comment cmt_id. */
        void appendComments(String cmt_id, List<CommentListItemModel> comments);

        void setCommentLiked(String comment_id, boolean liked);

        /** The server took the comment shown under the temporary id comment_id. */
        void showCommentResult(String comment_id, NewsVideoDetailPlayPresenter.CommentResult result);

        void onCommentLoadFailed();
    }

    interface INewsVideoDetailPlayPresenter {

        void setNewsInfo(FlowNewsinfo newsInfo);

        /** Where the page's item came from (class and position), for notifyFlowNewsChanged. */
        void setExtraInfo(String extra_class, int extraPosition);

        void toggleLike();

        void toggleSubscription();

        void toggleCollect();

        void share();

        void notInterested();

        void openFeedback();

        /** Comment paging back to the first page; the list is opened afresh. */
        void resetCommentPaging(String contentId);

        void loadComments(String contentId);

        void loadChildComments(String parentId);

        void updateCommentLike(String commentId, boolean like);

        /** commentId: the temporary id the comment is shown under until the server answers. */
        void postComment(String contentId, String text, String replyId, String parentId, String commentId);

        /** Reports the comments liked while the list was open (id to liked). */
        void batchReportComments(HashMap<String, Boolean> comments);

        /** Tells the feed the item changed; the page is going. */
        void notifyFlowNewsChanged();
    }
}
