/*
 * Shows one short video with its like, comment, share and subscribe controls, as one page of a
 * pager that reports visibility through a lazy-load base class. On the first view creation it
 * reads the arguments built by newInstance, then creates the play presenter for user actions and
 * comments and a DetailPresenter that fetches the full news detail. It also adds a child player
 * fragment. Visibility changes start or stop playback, and the detail is loaded only once the view
 * exists and the page is visible. The presenter calls back through the view methods below to
 * refresh counts, icons and the comment dialog. On destroy it releases the presenters and
 * dismisses both dialogs.
 */
package com.module.news.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.model.entity.news.VideoInfo;
import com.alnedex.exoplayer.ExoController;
import com.module.base.models.NewsDetailComment;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.RoundImageView;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.news.R;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.IDetailOverdue;
import com.module.news.detail.model.Poll;
import com.module.news.detail.presenter.DetailPresenter;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.video.contract.NewsVideoContracts;
import com.module.news.video.model.CommentListItemModel;
import com.module.news.video.model.OnCommentClickListener;
import com.module.news.video.presenter.NewsVideoDetailPlayPresenter;
import com.module.news.video.reply.VideoCommentReplyDialog;
import com.module.news.video.view.NewsVideoMoreDialog;

import java.util.ArrayList;
import java.util.List;

public class NewsShortVideoPlayFragment extends NewsShortVideoBaseFragment<NewsVideoContracts.INewsVideoDetailPlayPresenter> implements DialogInterface.OnDismissListener, View.OnClickListener , IPullCallBacks.IPullCallBackListener, IDataLoadProgressListener, IDetailOverdue, NewsVideoContracts.INewsVideoDetailPlayView {
    private NewsVideoContracts.INewsVideoDetailPlayPresenter presenter;
    private ExoShortVideoPlayerFragment playerFragment;
    private DetailPresenter detailPresenter;
    private ImageView likeIcon;
    private TextView likeText;
    private ImageView commentIcon;
    private TextView commentText;
    private ImageView shareIcon;
    private TextView shareText;
    private NewsVideoMoreDialog moreDialog;
    private ImageView addImage;
    private TextView nicknameText;
    private RoundImageView avatarImage;
    private TextView titleText;
    private LinearLayout likeLayout, commentLayout, shareLayout;
    private FlowNewsinfo newsInfo;
    private View rootView;
    private long lastClickTime = -1;
    private VideoCommentReplyDialog commentDialog;
    private Context context;

    @Nullable
    @Override
    public Context getViewContext() {
        return super.getActivity();
    }

    /**
     * The keys "tag", "str" and "int" must match the ones initData reads back. Keeping the values
     * in arguments rather than fields lets them survive when the system recreates the fragment.
     */
    public static NewsShortVideoPlayFragment newInstance(FlowNewsinfo newsinfo, String cmt_id, int pos) {
        Bundle args = new Bundle();
        args.putParcelable("tag", newsinfo);
        args.putString("str", cmt_id);
        args.putInt("int", pos);
        NewsShortVideoPlayFragment fragment = new NewsShortVideoPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so when the pager rebuilds this page's view,
        // initData and initViews do not run again. The presenters, player fragment and dialogs are
        // kept. The view-created flag is still set on every call so that onLazyLoad can proceed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.news_video_play_detail_fragment, container, false);
            initData();
            initViews(rootView);
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Runs once per fragment instance. Releasing here rather than in onDestroyView matches the
        // cached rootView, which outlives single view cycles.
        super.onDestroy();
        if (detailPresenter != null) {
            detailPresenter.release();
        }

        if( presenter != null ) {
            presenter.notifyFlowNewsChanged();
        }
        DialogFactory.dismiss(moreDialog);
        DialogFactory.dismiss(commentDialog);
    }

    /**
     * Runs before initViews, which needs newsInfo and context. Without arguments newsInfo stays
     * null: the presenter gets no news, and no player fragment is created later.
     */
    private void initData() {

        presenter = new NewsVideoDetailPlayPresenter( this );
        context = getActivity();

        Bundle args = getArguments();

        if (args != null) {
            newsInfo = args.getParcelable("tag");
            presenter.setNewsInfo( newsInfo );
            final int position = args.getInt("int");
            presenter.setExtraInfo( args.getString("str"), position );

        }

        // Created even when newsInfo is null. It is this fragment that receives the detail
        // callbacks further down, such as onNewsLoaded and onNewsOverdue.
        detailPresenter = new DetailPresenter(getActivity(), newsInfo, this, this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs. Playback is driven from onUserVisibleChanged, not from here.
        LogFactory
                .createLog("@@")
                .i("setUserVisibleHint id: %s, isVisibleToUser: %s contentId %s ", hashCode(),
                        isVisibleToUser,
                        newsInfo != null ? newsInfo.content_id : "");
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (playerFragment != null) {

            LogFactory
                    .createLog("@@")
                    .i("onUserVisibleChanged id: %s, isVisibleToUser: %s contentId %s ", hashCode(),
                            isVisibleToUser,
                            newsInfo != null ? newsInfo.content_id : "");
            // This is the single place where playback follows page visibility. Before
            // initPlayerFragment has run, the call is skipped.
            playerFragment.setPlayerVisible(isVisibleToUser);

        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        if (detailPresenter != null) {
            // All three conditions must hold, so an off-screen or hidden page in the pager does
            // not fetch its detail early.
            if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
                detailPresenter.loadDetail();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerFragment != null) {
            playerFragment.pausePlayer();
        }
    }

    /**
     * Looks up the container first, because after a state restore the child manager has already
     * re-created the player fragment. Adding a new one would stack a second player in the same
     * container.
     */
    private void initPlayerFragment() {
        final FragmentManager fm = getChildFragmentManager();
        playerFragment = (ExoShortVideoPlayerFragment) fm.findFragmentById(R.id.news_video_detail_container);
        if (playerFragment == null) {
            Intent videoIntent = buildPlayerIntent(newsInfo);
            playerFragment = ExoShortVideoPlayerFragment.newInstance(videoIntent, false);
            addFragment(fm, playerFragment, R.id.news_video_detail_container);
        }
        // The listener is set on both paths because a restored child fragment comes back without
        // it.
        playerFragment.setListener(this);
    }

    private void initViews(View root) {

        if (newsInfo != null) {
            initPlayerFragment();
        }

        likeLayout = root.findViewById(R.id.news_video_detail_like_ll);
        likeLayout.setOnClickListener(this);
        likeIcon = root.findViewById(R.id.news_video_detail_icon_like_img);
        likeText = root.findViewById(R.id.news_video_detail_icon_like_txt);

        commentLayout = root.findViewById(R.id.news_video_detail_comment_ll);
        commentLayout.setOnClickListener(this);
        commentIcon = root.findViewById(R.id.news_video_detail_icon_comment_img);
        commentText = root.findViewById(R.id.news_video_detail_icon_comment_txt);

        shareLayout = root.findViewById(R.id.news_video_detail_share_ll);
        shareLayout.setOnClickListener(this);
        shareIcon = root.findViewById(R.id.news_video_detail_icon_share_img);
        shareText = root.findViewById(R.id.news_video_detail_icon_share_txt);

        addImage = root.findViewById(R.id.news_video_detail_icon_add_iv);
        addImage.setOnClickListener(this);
        nicknameText = root.findViewById(R.id.news_video_detail_nickname);
        nicknameText.setOnClickListener(this);
        avatarImage = root.findViewById(R.id.news_video_detail_avatar);
        avatarImage.setOnClickListener(this);

        titleText = root.findViewById(R.id.news_video_detail_title);

        // The dialog's item listener is this fragment, so its choices arrive in onClick next to
        // the bottom bar buttons and are told apart by view id.
        moreDialog = new NewsVideoMoreDialog(context);
        moreDialog.setItemClickListener(this);

        // Fills the bar from the arguments' data right away. onNewsLoaded binds again once the
        // full detail arrives.
        bindNewsInfo(newsInfo);

        // The dialog's content id is null when there are no arguments. Its callbacks only forward
        // to the presenter, whose results come back through appendComments, setCommentLiked and
        // showCommentResult.
        commentDialog = new VideoCommentReplyDialog.Builder(context)
                .setPullCallBackListener( this)
                .setContentId(newsInfo != null ? newsInfo.content_id : null)
                .setCommentClickListener(new OnCommentClickListener() {
                    @Override
                    public void onToggleClick(String commentId, View replyButton) {
                        if( presenter != null ) {
                            presenter.loadChildComments(commentId);
                        }
                    }

                    @Override
                    public void onPraiseClick(String commentId, boolean like) {
                        if( presenter != null ) {
                            presenter.updateCommentLike(commentId, like);
                        }
                    }

                    @Override
                    public void onReply(VideoCommentReplyDialog.SendCommentPackage sendCommentPackage) {
                        if( presenter != null ) {
                            // the package names no replied-to reply, so replyId stays null
                            presenter.postComment(sendCommentPackage.getContentId(),
                                    sendCommentPackage.getContent(),
                                    null,
                                    sendCommentPackage.getParentCommentId(),
                                           sendCommentPackage.getTempId());
                        }
                    }
                })
                .build();

        // Closing the comment dialog leads to onDismiss, which reports the collected comment likes
        // in one batch.
        commentDialog.setOnDismissListener(this);

    }

    /**
     * When the news has no video, an empty VideoInfo is used, so the url is whatever its default
     * is. Without a thumbnail, the size is 0×0 and the image url is "". The same width and height
     * are passed twice, and the start position is 0.
     */
    private Intent buildPlayerIntent(FlowNewsinfo newsInfo ) {

        VideoInfo videoInfo;

        if (newsInfo != null && newsInfo.list_video != null) {
            videoInfo = newsInfo.list_video;
        } else {
            videoInfo = new VideoInfo();
        }

        int width = 0, height = 0;
        String imageUrl = "";

        if (videoInfo.thumbnail != null) {
            width = videoInfo.thumbnail.width;
            height = videoInfo.thumbnail.height;
            imageUrl = videoInfo.thumbnail.img_url;
        }

        return ExoController.createIntentWithParcelable(videoInfo.url, width, height, imageUrl, width, height, 0L, newsInfo);
    }



    /**
     * commit() is asynchronous. The fragment has not yet been added when this returns, but the
     * caller only keeps the reference and sets a listener on it.
     */
    public static void addFragment(@NonNull FragmentManager fragmentManager,
                                   @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }


    @Override
    public void setPresenter(NewsVideoContracts.INewsVideoDetailPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {

        // The debounce is shared by every button, not kept per button. lastClickTime starts at -1,
        // so the first click always passes.
        long thisClickTime = System.currentTimeMillis();

        // ignore clicks within 500 ms of the previous one
        if (thisClickTime - lastClickTime < 500) {
            return;
        }

        lastClickTime = thisClickTime;

        final int id = v.getId();

        if (id == R.id.news_video_detail_like_ll) {
            presenter.toggleLike();

        } else if (id == R.id.news_video_detail_comment_ll) {
            // 尝试打开评论列表
            presenter.resetCommentPaging( newsInfo.content_id );

        } else if (id == R.id.news_video_detail_share_ll) {
            // 分享
            presenter.share();

        } else if (id == R.id.news_video_detail_icon_add_iv) {
            presenter.toggleSubscription();

        } else if (id == R.id.right_btn) { //更多
            showMoreDialog();

        } else if (id == R.id.news_video_detail_like_rl) {  // 喜欢
            presenter.toggleCollect();

        } else if (id == R.id.news_video_detail_report_rl) { //举报
            presenter.openFeedback();

        } else if (id == R.id.news_video_detail_not_like_rl) { //不喜欢
            presenter.notInterested();

        } else if (id == R.id.news_video_detail_avatar || id == R.id.news_video_detail_nickname) {
            // Avatar and nickname both open the source's media page.
            SubscriptionMediaPageActivity.start(context, newsInfo.source);
        }
    }

    @Override
    public void showCommentDialog() {
        if( commentDialog != null ) {
            commentDialog.show();
        }
    }

    @Override
    public void showCommentList(NewsVideoDetailPlayPresenter.CommentListPackage pack) {
        if( commentDialog != null && pack != null ) {
            commentDialog.showCommentList(pack.getItems(), pack.getTotalCount());
        }
    }

    @Override
    public void appendComments(String cmt_id, List<CommentListItemModel> comments) {
        if( commentDialog != null && comments != null ) {
            commentDialog.insertReplies(cmt_id, comments);
        }
    }

    @Override
    public void setCommentLiked(String comment_id, boolean liked) {
        if( commentDialog != null ) {
            commentDialog.updatePraiseState(comment_id, liked);
        }
    }

    @Override
    public void showCommentPage(NewsVideoDetailPlayPresenter.CommentListPackage comment_page) {
        if( commentDialog != null && comment_page != null ) {
            commentDialog.appendComments(comment_page.getItems());
        }
    }

    @Override
    public void bindNewsInfo(FlowNewsinfo newsInfo) {
        // Counts of zero or less show as blank text rather than "0". If the detail part is
        // missing, the method stops after the counts and leaves the title, avatar, subscription
        // icon, nickname and like icon as they were.
        if (newsInfo == null) {
            return;
        }

        likeText.setText(newsInfo.like_count <= 0 ? "" : StringUtils.getNum(newsInfo.like_count));
        commentText.setText(newsInfo.comment_count <= 0 ? "" : StringUtils.getNum(newsInfo.comment_count));
        shareText.setText(newsInfo.share_count <= 0 ? "" : StringUtils.getNum(newsInfo.share_count));

        NewsDetailInfo newsDetailInfo = newsInfo.newsDetailInfo;

        if (newsDetailInfo == null) {
            return;
        }

        titleText.setText(newsDetailInfo.title);

        int placeHolderId = GlideImageLoader.getNormalPlaceholder();

        SubscriptionStatus subscription = newsInfo.subscriptionStatus;

        // Without a subscription status, both the avatar and the subscribe button are hidden. With
        // one, the button's icon shows whether the user is already subscribed.
        if (subscription != null) {

            avatarImage.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.VISIBLE);
            GlideImageLoader.getInstance().loadImage(context, avatarImage, subscription.getLogoUrl(), placeHolderId, null);

            if (subscription.isSubscribed()) {
                addImage.setImageResource(R.drawable.news_video_detail_subscr);//已订阅
            } else {
                addImage.setImageResource(R.drawable.news_video_detail_icon_add);//加号
            }

        } else {
            addImage.setVisibility(View.GONE);
            avatarImage.setVisibility(View.GONE);

        }

        nicknameText.setText(newsDetailInfo.source);

        // An is_liked of 0 selects the like drawable. Any other value selects the other one.
        if (newsInfo.is_liked == 0) {
            likeIcon.setImageResource(R.drawable.news_video_detail_icon_like);
        } else {
            likeIcon.setImageResource(R.drawable.news_video_detail_icon_not_like);
        }

    }

    @Override
    public void showCommentResult(String comment_id, NewsVideoDetailPlayPresenter.CommentResult result) {
        if( commentDialog != null ) {
            commentDialog.updateCommentId(comment_id, result);
        }
    }

    @Override
    public void dismissCommentDialog() {
        if( commentDialog != null ) {
            commentDialog.dismiss();
        }
    }

    private void showMoreDialog() {
        // The news is set again on each opening so the dialog reflects the latest data bound by
        // onNewsLoaded.
        moreDialog.setNewsInfo(newsInfo);
        moreDialog.show();
    }

    @Override
    public void onPullUp() {
        if( presenter != null ) {
            presenter.loadComments(newsInfo.content_id);
        }
    }

    /**
     * The comment list's refresh when it opens: the first page (paging was reset on opening).
     */
    @Override
    public void onPullDown() {
        if( presenter != null ) {
            presenter.loadComments(newsInfo.content_id);
        }
    }

    @Override
    public void onCommentLoadFailed() {
        // Lets the dialog show its empty state when a load fails and no comments are in the list.
        if( commentDialog != null ) {
            commentDialog.checkEmpty();
        }
    }

    @Override
    public void onNewsOverdue() {
        showToast(getString(R.string.news_detail_overdue));
    }

    @Override
    public void onNewsLoaded(FlowNewsinfo newsInfo) {
        bindNewsInfo(newsInfo);
        if( playerFragment != null ) {
            playerFragment.updateNewsInfo(newsInfo);
        }
    }

    @Override
    public void onPollLoaded(Poll poll) {

    }

    @Override
    public void onRecommendLoaded(ArrayList<FlowNewsinfo> flowNewsinfos) {

    }

    @Override
    public void onMoreRecommendLoaded(ArrayList<FlowNewsinfo> flowNewsinfos) {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onCommentsLoaded(List<NewsDetailComment> list, List<NewsDetailComment> list1, int i, boolean b) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if( commentDialog != null ) {
            presenter.batchReportComments( commentDialog.getPraisedMap() );
        }
    }

}
