/*
 * Shows a news detail page with a video player child fragment at the top and a RecyclerView below
 * it, built from one shared items list: an optional title, the article body, a poll, related news
 * with ad slots, comments and more recommendations. Loading starts in onLazyLoad or the
 * loading-view retry, both of which call detailPresenter.loadDetail. onNewsLoaded then appends the
 * title and body rows. On Wi-Fi with srcType other than 3 it fires all four module requests at
 * once and appendModules buffers them until every bit of loadedFlags is set; otherwise it chains
 * poll, related news, comments and more recommendations. The *Position fields index into items and
 * must stay in step with every insert or removal, because observers, scroll handlers and the
 * comment rebuild all rely on them. A comment overlay child fragment is fed from a cached comment
 * list, and a heartbeat on the shared Handler reports watched time from playback callbacks.
 */
package com.module.news.detail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misadex.AdModel;
import com.misadex.setting.AdSetting;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.NativeYoutubeVideoFragment;
import com.google.android.youtube.player.YouTubePlayer;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.DetailOriginal;
import com.alnedex.datasdk.model.entity.news.DetailTitle;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.common.CommonUtil;
import com.module.base.common.GuideLoginManager;
import com.module.base.common.ShareEventUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.main.callbacks.IScrollListener;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.ShareDialog;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.statistics.NetTimeConsumeStatistics;
import com.module.base.widget.IYouTubeRelativeLayout;
import com.module.base.widget.LoadingAnimationView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.IDetailAdapterListener;
import com.module.news.detail.adapter.DetailAdapter;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.model.DetailModule;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.IDetailOverdue;
import com.module.news.detail.model.NewsDetailViewPagerLifeCycle;
import com.module.news.detail.model.Poll;
import com.module.news.detail.presenter.BottomPopPresenter;
import com.module.news.detail.presenter.CommentPresenter;
import com.module.news.detail.presenter.DetailPresenter;
import com.module.news.detail.presenter.MoreRecommendPresenter;
import com.module.news.detail.presenter.PollPresenter;
import com.module.news.detail.presenter.RecommPresenter;
import com.module.news.detail.ui.IProgressBarListener;
import com.module.news.detail.ui.NewsDetailVideoPlayerIFrameYoutubeActivity;
import com.module.news.detail.ui.view.CustomRecyclerView;
import com.module.news.detail.ui.view.NewsAdView;
import com.module.news.detail.ui.view.NewsDetailFootView;
import com.module.news.detail.ui.view.NewsDetailHeader;
import com.module.news.detail.ui.view.NewsDetailPollView;
import com.module.news.detail.ui.view.NewsDetailTitleView;
import com.module.news.detail.ui.view.NewsDetailWebParent;
import com.module.news.detail.ui.view.barrage.BarrageFragment;
import com.module.news.detail.ui.view.barrage.BarrageSwitch;
import com.module.news.detail.ui.view.barrage.RefreshBarrageStateToParentPage;
import com.module.news.detail.ui.view.barrage.RefreshCommentStateToBarrage;
import com.module.news.history.HistoryNewsSource;
import com.module.news.list.adapter.ChannelListAdapter;
import com.module.news.list.cache.news.NewsCacheMgr;
import com.module.news.list.fragment.ChannelFragment;
import com.module.news.util.PushDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implements many listener interfaces so that the presenters, adapter, header, sliding layout,
 * player fragment and overlay fragment can all call back into this one object; most of those
 * callbacks end by changing items and notifying the adapter.
 */
public class NewsDetailVideoPlayerNativeYoutubeFragment extends BaseFragment implements PlayerControlView.VisibilityListener,
        YouTubePlayer.OnFullscreenListener, CommonDividerLinearItemDecoration.IDrawLineReferee, SlidingLayout.OnFinishListener, IDetailAdapterListener,
        IDataLoadProgressListener, IDetailOverdue, NewsDetailViewPagerLifeCycle, BottomPopPresenter.OnTextSizeChangedListener,
        CommentPresenter.ICommentActionListener, NewsDetailHeader.IHeadClickListener, BarrageSwitch,
        RefreshBarrageStateToParentPage, RefreshCommentStateToBarrage {
    private static final String TAG = "NewsDetailVideoPlayerNativeYoutubeFragment";
    /**
     * Keys the EventEye and network registrations; the subscription registration appends
     * fragmentIndex, so each instance alive at once holds its own observer under a distinct key.
     */
    private static final String RECEIVER_ID = "NewsDetailVideoPlayerNativeYoutubeFragment";
    /**
     * Counts the instances created through newInstance(Intent) in this process; it only grows, and
     * each new fragment takes the incremented value as its fragmentIndex, so the first one gets 1.
     */
    public static int sFragmentCount;
    /**
     * Static copy of the last preAutoPlay argument; newInstance(Intent, boolean) writes it and
     * then copies it into the new instance's autoPlay field.
     */
    private static boolean sAutoPlay = true;
    //region status members
    private DetailAdapter adapter; //适配器
    private ArrayList<BaseObj> items; //详情页所有item列表数据
    public int fragmentIndex = 0;
    private String videoId; //视频 id
    private NewsDetailWebParent webParent;
    // Presenter
    private DetailPresenter detailPresenter; //数据请求
    private PollPresenter pollPresenter; //投票
    private RecommPresenter recommPresenter;
    private CommentPresenter commentPresenter;
    private MoreRecommendPresenter moreRecommendPresenter;
    private BottomPopPresenter bottomPopPresenter;
    private Poll poll; //投票 数据
    private ArrayList<FlowNewsinfo> recommendList; //相关推荐 list
    private ArrayList<NewsDetailComment> hotComments; //热门评论
    private ArrayList<NewsDetailComment> allComments; //全部评论
    private ArrayList<FlowNewsinfo> moreRecommendList; //更多推荐
    /**
     * Bit set filled by appendModules: 1 for poll, 2 for related news, 4 for comments, 8 for more
     * recommendations. The Wi-Fi path builds rows only once it equals 0x0F; nothing in this class
     * resets it.
     */
    private int loadedFlags; //已经请求数据的flag
    /**
     * Decided once per detail load in onNewsLoaded; every module callback branches on it to choose
     * the buffered path or the chained insertion path, so it has to keep its value between the
     * requests and their callbacks.
     */
    private boolean isWifi;
    /**
     * Set in onScrolled when the list first shows rows past the body and cleared in
     * onContentChanged; it only limits how often updateVideoHeights is called from scrolling.
     */
    boolean isLoadingMore = false;
    private CommentPresenter.ICommentPresenterSaveState commentSaveState;
    /**
     * Set when the comment screen opens; the next onResume consumes it and rebuilds the comment
     * rows once from the current lists.
     */
    private boolean commentPending = false;
    private int pageFrom;
    private DeepLinkInfo deepLinkInfo;
    private View barrageView;
    private IYouTubeRelativeLayout playerParent;
    private NativeYoutubeVideoFragment youtubeFragment;
    /**
     * A single listener for the fragment's whole lifetime: addPlayerFragment attaches it to each
     * new player fragment, and the read-time heartbeat reads its playPosition and playState.
     */
    private final MyPlaybackEventListener playbackListener = new MyPlaybackEventListener();
    private String title = "";
    /**
     * Together with title, videoId and autoPlay, this holds the arguments for the next player
     * fragment built in addPlayerFragment; saveYoutubeState refreshes them and onSaveState
     * persists them.
     */
    private int playTime = 0;
    private boolean autoPlay = true;
    /**
     * Holds the boolean the player fragment returned when setPlayerActive(false) ran;
     * setPlayerActive(true) makes its player call only when this is true.
     */
    private boolean wasPlayingAfterPause = false;
    /**
     * Mirrors the last onFullscreen callback; exitFullscreen, and through it the back button,
     * reads it.
     */
    private boolean isFullscreen; //是否全屏
    private IScrollListener scrollListener;
    //view
    private RelativeLayout rootView;
    private CustomRecyclerView recyclerView;
    private NewsDetailFootView footView;
    private LoadingAnimationView loadingView;
    private NewsDetailHeader header;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private CommonDividerLinearItemDecoration itemDecoration;
    /**
     * view height
     */
    private int visibleHeight; //itemContent可见高度
    /**
     * Height in pixels of the body row; it stays 0 until updateVideoHeights first measures it, and
     * a 0 value makes the scroll and web-load callbacks keep measuring.
     */
    private int itemHeight; //itemContent总高度
    private LinearLayoutManager layoutManager;
    FlowNewsinfo newsInfo;
    private FlowNewsinfo fromNewsInfo = null;
    private int position;
    /**
     * Launch source, read from the Intent with a default of 1. The value 3 triggers push-news
     * saving, disables the Wi-Fi parallel path and adds an analytics event in onDestroy; the
     * player handoff sends 4 to the next activity.
     */
    private int srcType = 0;
    private String url;
    /**
     * Class name of the launching list, or null. finishWithResult broadcasts only when it is
     * non-null, and the player handoff forwards it only when it is non-empty.
     */
    private String extraClass = "";
    private Dialog shareDialog;
    private boolean isLoadingData = false;//是否正在请求数据
    private boolean isDataLoaded = false;
    private boolean isDataShown = false;
    private boolean fromLock;
    private boolean isVideo;
    private boolean showTitle = true;
    /**
     * 用户观察过的最后一个 postion
     */
    private int maxVisiblePosition = -1;
    /**
     * item position
     */
    private int contentPosition = 0; //正文item position
    /**
     * contentPosition is the index of the body row and contentEndPosition is the index just after
     * it, where module rows begin. The module positions below hold each module's start index, with
     * 0 meaning not placed, which is why callers test them against 0.
     */
    private int contentEndPosition = 0; //正文之后的item position - end
    private int placeholderPosition = 0; //占位item position
    private int pollPosition = 0; //投票item position
    private int recommendPosition = 0; //相关推荐item position
    private int recommendEndPosition = 0; //相关推荐-end item position
    private int hotCommentPosition = 0;
    private int allCommentPosition = 0;
    private int commentEndPosition = 0;
    private int moreRecommendPosition = 0;
    /**
     * True when initData finds newsInfo already filled by onRestoreState; the restored module
     * lists are then reused instead of new empty ones.
     */
    private boolean isRestored = false;
    /**
     * Bound to the thread that constructs the fragment; it is shared by the delayed player save,
     * the read-time heartbeat and the more-recommend presenter, and onDestroy removes every
     * callback posted to it.
     */
    private Handler handler = new Handler();
    /**
     * 收藏/取消收藏 observer
     */
    private Observer collectObserver = new Observer() {

        // Handles ACTION_COLLECT: the Bundle carries a content id and a boolean. When the id
        // matches this article (ignoring case), the collected flag, the detail's favorite field (1
        // or 0) and the foot view are all set to match it.
        @Override
        public void update(Observable observable, Object data) {
            if (data == null) {
                log.i("date is null !!!");
                return;
            }
            Bundle bundle = (Bundle) data;
            String id = bundle.getString("id");
            int isCollect = bundle.getBoolean("isCollect") ? 1 : 0;

            if (id != null && id.equalsIgnoreCase(newsInfo.content_id)) {
                newsInfo.setCollected(isCollect != 0);
                if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                    newsInfo.newsDetailInfo.favorite = isCollect;
                }
                footView.setCollected(isCollect != 0);
            }
        }
    };
    /**
     * 刷新 webview 中的图片 observer
     */
    private EventEye.IObserver origImageObserver = new EventEye.IObserver() {
        // Handles ACTION_ON_LOADING_ORIGINIMAGE: data holds an array of scenario and content id,
        // plus an image index in data2. A matching article gets that image flagged isForceLoad,
        // and the body row, if bound, reloads its images.
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
            log.d("onLoadingOriginalImageListener()");
            String[] strData = data.getStringArray("data");
            int index = data.getInt("data2");
            // An array with fewer than two entries cannot identify an article, so the event is
            // dropped.
            if (strData == null || strData.length < 2) return;
            // content
            if (newsInfo.scenario.equals(strData[0])
                    && newsInfo.content_id.equals(strData[1]) && newsInfo.list_images != null && newsInfo.list_images.size() > index) {
                newsInfo.list_images.get(index).isForceLoad = true;
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
                    DetailAdapter.DetailContentHolder holder = (DetailAdapter.DetailContentHolder) viewHolder;
                    holder.contentView.loadImage();
                }
            }

            // recommend
            if (recommendPosition > 0 && hotCommentPosition > 0) {
                // Related news rows lie between recommendPosition and hotCommentPosition, so only
                // that range is searched, and only when both are set. The first type 30–34 row
                // with the same content id is flagged and re-bound; an index past its image list
                // ends the search with no change.
                for (int i = recommendPosition + 1; i < hotCommentPosition && i < items.size(); ++ i) {
                    if (!BaseObj.isType30To34(items.get(i))) {
                        continue;
                    }
                    FlowNewsinfo recommend = (FlowNewsinfo) items.get(i);
                    if (recommend == null || !recommend.content_id.equals(strData[1])) {
                        continue;
                    }
                    if (recommend.list_images == null || recommend.list_images.size() <= index) {
                        break;
                    }
                    recommend.list_images.get(index).isForceLoad = true;
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    };
    /**
     * 广告 返回刷新广告  observer
     */
    private EventEye.IObserver adBackObserver = new EventEye.IObserver() {
        // Refills empty ad slots of holder "15" when ad data comes back, but only while this page
        // is the visible one. It walks the rows on screen from top to bottom and, for each ad item
        // bound in a ViewHolderAdX that has no adKey yet, loads an ad and re-binds the row.
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
            if (adapter == null || !getUserVisibleHint()) {
                return;
            }
            String holder = data.getString("adPlaceHolder");
            int size = data.getInt("AdCount");
            if ("15".equals(holder)) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                int total = items.size();
                for (int i = first; i <= last; ++i) {
                    if (i < 0 || i >= total) {
                        continue;
                    }
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    AdNews ad = BaseObj.isType103Or12Or14(items.get(i)) ? (AdNews) items.get(i) : null;
                    if (viewHolder instanceof ChannelListAdapter.ViewHolderAdX && ad != null && TextUtils.isEmpty(ad.adKey)) {
                        adapter.loadAd(ad);
                        adapter.notifyItemChanged(i);
                        -- size;
                        // AdCount caps how many slots are filled: with AdCount 2 and three empty
                        // visible slots, only the first two load. A starting count of 0 or less
                        // never reaches zero here, so every matching visible slot is loaded.
                        if (size == 0) {
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * 网络状态改变 observer
     */
    private EventEye.IObserver netObserver = new EventEye.IObserver() {
        // The image-loading policy at the time this observer was created; each network event
        // compares the fresh policy against it, so work happens only on a change.
        private boolean canLoad = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());

        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
            boolean isAvailable = data != null && data.getBoolean("ret");
            // Only when the network is reported available and the policy flips to allowed does the
            // bound body row reload its images; a flip to disallowed just records the new value.
            if (isAvailable) {
                boolean load = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
                if (canLoad != load) {
                    canLoad = load;
                    if (canLoad) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
                            DetailAdapter.DetailContentHolder holder = (DetailAdapter.DetailContentHolder) viewHolder;
                            holder.contentView.loadImage();
                        }
                    }
                }
            }
        }
    };
    private float barrageX = -1;
    private float barrageY = -1;
    ArrayList<UserInterest> userInterests;
    ArrayList<UserInterest> candidateInterests;
    private ArrayList<NewsDetailComment> barrageComments = null;
    View subscriptionView;
    /**
     * 订阅状态改变 observer
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {
        // Applies subscription changes for this article's t_source. A SUBSCRIPTION_STATUS_DETAIL
        // payload whose subscribed flag differs copies that flag and the follower count into
        // newsInfo.subscriptionStatus. A SUBSCRIPTION_STATUS_SIMPLE payload changes nothing but
        // still triggers a refresh. In both cases rows with item_type 1 are re-bound and the
        // subscription view is redrawn.
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle data) {
            if (data == null || newsInfo == null) {
                return;
            }
            SubscriptionStatus status = newsInfo.subscriptionStatus;
            if (status == null) {
                return;
            }
            // Events for other sources are ignored; a missing source key reads as the empty
            // string, which does not match a non-empty t_source.
            if (!data.getString("SUBSCRIPTION_SOURCE", "").equals(newsInfo.t_source)) {
                return;
            }
            boolean notify = false;
            if (data.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                boolean subscribed = status.isSubscribed();
                Subscription subscription = data.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                // A payload carrying the same state that is already stored returns early, so no
                // re-bind happens for no-op events.
                if (subscription == null || subscription.isSubscribed() == subscribed) {
                    return;
                }
                notify = true;
                status.setIsSubscribed(subscription.isSubscribed());
                status.setFollowerCount(subscription.getFollowerCount());
                updateSubscriptionView(status);
            } else if (data.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                notify = true;
                log.d(" subscribed " + status.isSubscribed() + " getBoolean "
                        + data.getBoolean("SUBSCRIPTION_STATUS_SIMPLE", false));
            }
            if (notify) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    if (items.get(i).item_type == 1) {
                        adapter.notifyItemChanged(i);
                    }
                }
                updateSubscriptionView(status);
            }
        }
    };
    /**
     * Deferred saveYoutubeState, posted by onYoutubeStart above SDK 23 and cancelled by
     * onYoutubeStop.
     */
    private Runnable delayedPlayerStart = new Runnable() {
        @Override
        public void run() {
            saveYoutubeState();
        }
    };
    /**
     * The current overlay child fragment, or null. The tag "BarrageFragment" is also used to look
     * it up, to tell whether it is attached in the child FragmentManager.
     */
    private BarrageFragment barrageFragment = null;

    //endregion
    public void releasePlayer() {
        // Passes the call to the player fragment when one exists; without a player this does
        // nothing.
        if (youtubeFragment != null) {
            youtubeFragment.a();
        }
    }

    /**
     * Walks every paragraph and keeps the last non-empty video_id, so with videos in paragraphs 0
     * and 2 the id from paragraph 2 wins. It falls back to newsinfo.videoId, which may itself be
     * null or empty; only a null newsinfo yields the empty string.
     */
    public String resolveVideoId(FlowNewsinfo newsinfo) {
        String videoId = "";
        if (newsinfo == null) {
            return videoId;
        }
        if (newsinfo.newsDetailInfo != null && newsinfo.newsDetailInfo.paragraphs != null) {
            List<NewsDetailParagraph> paragraphs = newsinfo.newsDetailInfo.paragraphs;
            for (int i = 0; i < paragraphs.size(); i++) {
                NewsDetailParagraph paragraph = paragraphs.get(i);
                if (paragraph != null && paragraph.paragraph_video != null) {
                    // For srcType 3, each video paragraph is also copied into list_video and the
                    // news is saved through PushDataHelper, so list_video ends up holding the last
                    // video paragraph.
                    if (srcType == 3) {
                        newsinfo.list_video = paragraph.paragraph_video;
                        PushDataHelper.getInstance().savePushNews(newsinfo, newsinfo.list_images);
                    }
                    if (!TextUtils.isEmpty(paragraph.paragraph_video.video_id)) {
                        videoId = paragraph.paragraph_video.video_id;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(videoId)) {
            videoId = newsinfo.videoId;
        }
        return videoId;
    }

    /**
     * Referee for the divider decoration: it returns true for any in-range row that is not a type
     * 30–34 news item, and false for out-of-range positions.
     */
    @Override
    public boolean isDisableLine(int position) {
        return position >= 0 && position < items.size() && !BaseObj.isType30To34(items.get(position));
    }

    /**
     * Stores preAutoPlay in the static sAutoPlay before delegating, then copies it into the
     * instance's autoPlay, which addPlayerFragment later passes to the player.
     */
    public static NewsDetailVideoPlayerNativeYoutubeFragment newInstance(Intent data, boolean preAutoPlay) {
        LogFactory.createLog();
        sAutoPlay = preAutoPlay;
        NewsDetailVideoPlayerNativeYoutubeFragment f = newInstance(data);
        f.autoPlay = sAutoPlay;
        return f;
    }

    /**
     * Wraps the whole launching Intent as the "data" argument; initData unpacks it with
     * readIntentExtras on the first view creation.
     */
    public static NewsDetailVideoPlayerNativeYoutubeFragment newInstance(Intent data) {
        NewsDetailVideoPlayerNativeYoutubeFragment f = new NewsDetailVideoPlayerNativeYoutubeFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        f.setArguments(args);
        // fragmentIndex makes the subscription observer key unique: after three calls, the three
        // instances hold 1, 2 and 3.
        ++ sFragmentCount;
        f.fragmentIndex = sFragmentCount;
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for a host that does not implement IScrollListener; the exception is only
        // printed and scrollListener stays null, so scroll direction is then not reported.
        try {
            scrollListener = (IScrollListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and kept in rootView, so a later onCreateView on the same
        // instance returns the existing tree without running setup or registering observers again.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.news_detail_native_fragment_video_native_youtube, container, false);
            if (initData()) {
                findViews(rootView);
                registerObservers();
                setupAdapter();
            } else {
                // initData returns false when the launch Intent yields no news item, and the host
                // activity is finished.
                getActivity().finish();
            }
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webParent != null) {
            webParent.onResume();
        }
        // Comments are rebuilt first if the comment screen was opened, then page-time reporting
        // starts; onPause ends it, so each resume/pause pair produces one start and one end.
        refreshCommentsOnResume();
        reportPageStart();
    }

    @Override
    public void onPause() {
        // The web body and the comment presenter are paused before page-time reporting ends.
        if (webParent != null) {
            webParent.onPause();
        }
        if (commentPresenter != null) {
            commentPresenter.onPause();
        }
        onPauseHook();
        reportPageEnd();
        super.onPause();
    }

    private void onPauseHook() {
    }

    @Override
    public void onDestroy() {
        // More-recommend rows that were never attached to the window (displayCount still 0) are
        // retyped to 101 and saved as unread for this scenario. The scan starts at
        // moreRecommendPosition and stops before the final row.
        if (items != null && moreRecommendPosition > 0) {
            ArrayList<FlowNewsinfo> list = new ArrayList<>();
            for (int i = moreRecommendPosition; i > 0 && i < items.size() - 1; ++ i) {
                if (BaseObj.isType30To34(items.get(i)) && ((FlowNewsinfo) items.get(i)).displayCount == 0) {
                    items.get(i).item_type = 101;
                    list.add((FlowNewsinfo) items.get(i));
                }
            }
            NewsCacheMgr.getInstance().saveUnreadNews(newsInfo.scenario, list);
        }
        if (webParent != null) {
            webParent.onDestroy();
        }

        // Drops the delayed player save, the read-time heartbeat and anything else posted to
        // handler, so none of them runs after the views are gone.
        handler.removeCallbacksAndMessages(null);
        // The observer keys here must match registerObservers exactly, including RECEIVER_ID plus
        // fragmentIndex for the subscription observer, or the observers stay registered.
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE", RECEIVER_ID, origImageObserver);
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", RECEIVER_ID, adBackObserver);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", RECEIVER_ID + fragmentIndex, subscriptionObserver);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(RECEIVER_ID, netObserver, BaseMainApplication.getInstance());
        if (detailPresenter != null) {
            detailPresenter.release();
        }
        if (pollPresenter != null) {
            pollPresenter.release();
        }
        if (commentPresenter != null) {
            commentPresenter.onDestroy();
        }
        if (bottomPopPresenter != null) {
            bottomPopPresenter.release();
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (srcType == 3) {
            AnalysisProxy.onEventValue(BaseMainApplication.getInstance(), "push_back2channel", newsInfo.title);
        }
        // Network timing is reported only if the application has not reported it yet; the flag
        // passed says whether this page had srcType 3.
        if (!BaseMainApplication.getInstance().isNetTimeReported()) {
            NetTimeConsumeStatistics.report(srcType == 3);
        }
        DialogFactory.dismiss(shareDialog);
        shareDialog = null;

        if (newsInfo != null) {
            DispatcherUtils.dispatch("set_read_video", newsInfo.content_id);
        }
        super.onDestroy();
    }

    //region init all
    private boolean initData() {
        // A null newsInfo means a fresh start: the item is read from the launch Intent and empty
        // module holders are created. A non-null value means onRestoreState already supplied them.
        if (newsInfo == null) {
            Bundle args = getArguments();
            if (args != null && !readIntentExtras((Intent) args.getParcelable("data"))) {
                return false;
            }

            poll = new Poll();
            recommendList = new ArrayList<>(5);
            hotComments = new ArrayList<>();
            allComments = new ArrayList<>();
            moreRecommendList = new ArrayList<>();
            commentSaveState = new CommentPresenter.ICommentPresenterSaveState();
        } else {
            isRestored = true;
        }
        // The player title falls back from newsInfo.title to the detail title; a non-empty title
        // restored from saved state is kept.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(newsInfo.title)) {
                title = newsInfo.title;
            } else if (newsInfo.newsDetailInfo != null && !TextUtils.isEmpty(newsInfo.newsDetailInfo.title)) {
                title = newsInfo.newsDetailInfo.title;
            }
        }
        // The presenters are given the same poll and list objects that this fragment later reads
        // when inserting rows, so a restored instance passes its restored lists.
        videoId = resolveVideoId(newsInfo);
        detailPresenter = new DetailPresenter(getActivity(), newsInfo, this, this);
        pollPresenter = new PollPresenter(getActivity(), newsInfo, poll, this);
        recommPresenter = new RecommPresenter(getActivity(), newsInfo, recommendList, this);
        commentPresenter = new CommentPresenter(getActivity(), newsInfo, hotComments, allComments, this, this);
        moreRecommendPresenter = new MoreRecommendPresenter(this);
        bottomPopPresenter = new BottomPopPresenter(getActivity(), this, newsInfo, this::setBarrageVisible);

        // items starts empty; an empty list is the condition that onLazyLoad and the retry handler
        // test before requesting the detail.
        items = new ArrayList<>();
        adapter = new DetailAdapter(getActivity(), items, newsInfo, extraClass, pollPresenter, commentPresenter, this, this);
        layoutManager = new LinearLayoutManager(getContext());

        // Applies the saved comment presenter state; on a fresh start this is the empty state
        // created above.
        commentPresenter.restoreState(commentSaveState);

        return true;
    }

    /**
     * Runs on every global layout of the list but binds only once: for web link types, the first
     * time the body row exists as a DetailWebHolder, its view becomes webParent, gets a progress
     * listener, and is resumed and focused. Until then each layout pass tries again.
     */
    private void bindWebView() {
        if (isWebType() && webParent == null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
            if (viewHolder instanceof DetailAdapter.DetailWebHolder) {
                webParent = (NewsDetailWebParent) ((DetailAdapter.DetailWebHolder) viewHolder).itemView;
                webParent.setIProgressListener(new IProgressBarListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (header != null) {
                            header.setProgress(progress);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // itemHeight 0 means the body was never measured, so the finished page
                        // triggers a first measurement.
                        if (itemHeight == 0) {
                            updateVideoHeights();
                        }
                        if (header != null) {
                            header.dismissProgressbar();
                        }
                    }
                });
                webParent.onResume();
                webParent.setFocusable(true);
                webParent.requestFocus();
                LogFactory.createLog().i("getWebview1");
            } else {
                LogFactory.createLog().i("getWebview2");
            }
        }
    }

    /**
     * link_type 1 or 8192 renders the body as a web view; such pages get no separate title row and
     * skip the per-scroll measuring in onScrolled.
     */
    private boolean isWebType() {
        return newsInfo != null && (newsInfo.link_type == 1
                || newsInfo.link_type == 8192);
    }

    /**
     * 通过 findViewById 查找所有view
     */
    private void findViews(ViewGroup rootView) {

        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.news_detail_native_recyclerView);
        // Each layout pass of the list calls bindWebView, which is how webParent gets attached
        // once the body row is bound.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bindWebView();
            }
        });
        footView = (NewsDetailFootView) rootView.findViewById(R.id.news_detail_native_foot_view);
        loadingView = (LoadingAnimationView) rootView.findViewById(R.id.news_detail_native_loading_view);
        header = (NewsDetailHeader) rootView.findViewById(R.id.news_detail_native_header);
        header.setHeadClickListener(this);
        header.setHeadLineInvisible();
        leftButton = (ImageButton) rootView.findViewById(R.id.left_btn);
        rightButton = (ImageButton) rootView.findViewById(R.id.right_btn);
        leftButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_back_video_night : R.drawable.skin_header_back_video);
        rightButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_more_video_night : R.drawable.skin_header_more_video);

        barrageView = rootView.findViewById(R.id.detail_barrage);
        playerParent = (IYouTubeRelativeLayout) rootView.findViewById(R.id.youtube_player_view_parent);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button first leaves fullscreen if it is active; only the next press
                // closes the page.
                if (exitFullscreen()) {
                    return;
                }
                onBackClick(v);
            }
        });
    }

    /**
     * Callback handed to BottomPopPresenter; it shows or hides the overlay through
     * switchBarrageView.
     */
    public void setBarrageVisible(boolean isVisible) {
        switchBarrageView(isVisible);
    }

    /**
     * Registers the broadcast observers that onDestroy removes, then wires the list listeners. It
     * must run after findViews, because it touches loadingView and recyclerView.
     */
    private void registerObservers() {
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver); //收藏 Observer
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", RECEIVER_ID, origImageObserver); //刷新 webview 中的图片 Observer
        EventEye.registerObserver("ACTION_ON_AD_BACK", RECEIVER_ID, adBackObserver); //广告 返回刷新广告  observer
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", RECEIVER_ID + fragmentIndex, subscriptionObserver); //订阅状态改变 observer
        NetBroadReceiverUtil.registerNetBroadReceiver(RECEIVER_ID, netObserver, BaseMainApplication.getInstance()); //网络改变 Observer
        loadingView.setClickListener(new LoadingAnimationView.RefreshListener() { //重新加载数据事件
            @Override
            public void onRefresh() {
                // A retry happens only when no load is in flight and no rows exist yet;
                // isLoadingData is cleared at the start of onNewsLoaded.
                if (!isLoadingData && items != null && items.size() == 0) {
                    footView.setVisibility(View.GONE);
                    loadingView.showAnimation(0);
                    detailPresenter.loadDetail();
                    isLoadingData = true;
                }
            }
        });
        // No item animator, so inserted and changed rows appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // When scrolling goes idle (state 0), the body is remeasured. While the comment
            // presenter still has more, a page is requested once the last fully visible row is
            // within the final 8: with 50 rows, a last index of 42 or more triggers it. The
            // furthest visible row is recorded on every state change.
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                //滚动结束的时候做下面的
                if (newState == 0) {
                    updateVideoHeights();
                    //评论还没有全部加载
                    if (!commentPresenter.isNoMore) {
                        //判断在滚动结束时候的最后一位可见item，如果是在最后8个以内，加载更多
                        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (adapter != null && (lastPosition >= adapter.getItemCount() - 8)) {
                            commentPresenter.loadMore();
                            //更新列表最后的底部评论模块
                            adapter.notifyItemChanged(lastPosition);
                        }
                    }
                }
                //保持滚动结束时候的最后可见Item
                updateLastVisiblePosition();
            }

            @Override
            public void onScrolled(RecyclerView view, int i, int i1) {
                super.onScrolled(view, i, i1);
                // Vertical moves larger than the channel list threshold report a direction to the
                // host, true for a positive dy and false for a negative one, unless the host has
                // locked scrolling.
                if (scrollListener != null && !scrollListener.isScrollLocked()) {
                    if (i1 != 0) {
                        if (Math.abs(i1) > ChannelFragment.scrollThreshold) {
                            int direction = (i1 > 0) ? 1 : 2;
                            scrollListener.onScrollDirectionChanged(direction == 1);
                        }
                    }
                }
                // Until a height is measured, every scroll of a non-web body remeasures.
                if (itemHeight == 0 && !isWebType()) {
                    //如果是加载图片是要不断设置 itemheight visibleheight
                    updateVideoHeights();
                }
                // The first time the list shows rows past the body, heights are measured again;
                // isLoadingMore blocks repeats until onContentChanged clears it.
                if (!isLoadingMore && recyclerView.getLastVisiblePosition() >= contentEndPosition) {
                    isLoadingMore = true;
                    updateVideoHeights();
                }
            }
        });
        // Attach and detach resume or stop poll views, let the adapter handle its rows, and count
        // how many times each news row was attached.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                //投票
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).resume();
                }
                if (adapter != null) {
                    adapter.onChildAttached(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                }
                //统计新闻 item 的展示次数
                int pos = recyclerView.getChildAdapterPosition(view);
                // displayCount feeds onDestroy, which saves never-attached more-recommend rows as
                // unread.
                if (pos < 0 || pos >= items.size()) {
                    return;
                }
                if (items.get(pos) instanceof FlowNewsinfo) {
                    ((FlowNewsinfo) items.get(pos)).displayCount++;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                //投票
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).stop();
                }
                if (adapter != null) {
                    adapter.onChildDetached(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                    boolean hasTitle = newsInfo != null && !TextUtils.isEmpty(newsInfo.title);
                    // Once the title row leaves the window for an article with a title, showTitle
                    // is cleared and never set again, which stops the top-ad callback from
                    // scrolling the list back to the top.
                    if (view != null && view instanceof NewsDetailTitleView && hasTitle) {
                        showTitle = false;
                        LogFactory.createLog().i("Seiya onChildViewDetachedFromWindow");
                    }
                }
            }
        });
    }

    private void setupItemDecoration() {
        int itemDecorationNewsListSpace = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);

        // The divider orientation is 2 for a vertical layout manager and 1 otherwise. The
        // drawables follow night mode, and passing this as the referee routes each row through
        // isDisableLine.
        itemDecoration = new CommonDividerLinearItemDecoration(
                layoutManager.canScrollVertically() ? 2 : 1,
                ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode()
                        ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration)
                , false
                , false, itemDecorationNewsListSpace, this);

        itemDecoration.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode()
                ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(null);
    }

    /**
     * maxVisiblePosition only grows, so it keeps the deepest row index the user has reached.
     */
    private void updateLastVisiblePosition() {
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (maxVisiblePosition < lastVisiblePosition) {
            maxVisiblePosition = lastVisiblePosition;
        }
    }

    private void setupAdapter() {
        // The layout manager and decoration are set before the adapter is attached.
        recyclerView.setLayoutManager(layoutManager);
        setupItemDecoration();
        adapter.setAdLoadCallBack(new NewsAdView.AdLoadCallBack() {
            @Override
            public void onAdLoaded(AdModel adModel) {

                // For ads of placeholder "13" arriving while the title row has not yet scrolled
                // away, the list is smoothly scrolled back to the top 80 ms later.
                if ("13".equals(adModel.adPlaceHolder)
                        && NewsDetailVideoPlayerNativeYoutubeFragment.this.getView() != null) {
                    if (showTitle) {

                        NewsDetailVideoPlayerNativeYoutubeFragment.this.getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }, 80);

                        final View bannerView = adModel.getAdView();
                        // An "Adtiming" banner gets one extra scroll to the top on its first
                        // layout change, after which the listener removes itself, so this happens
                        // once per banner.
                        if ("Adtiming".equals(adModel.getPlatform()) && (bannerView != null)) {
                            bannerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    recyclerView.scrollToPosition(0);
                                    bannerView.removeOnLayoutChangeListener(this);
                                }
                            });
                        }
                    }
                }
            }
        });
        adapter.setDetailType(1);
        recyclerView.setAdapter(adapter);

    }

    //endregion
    //region public api
    public void setActivityIntent(Intent intent) {
        // Replaces the host activity's Intent; the fragment must be attached, since getActivity()
        // is used without a check.
        getActivity().setIntent(intent);
    }

    /**
     * Replaces any previous player with a fresh one built from the current title, videoId,
     * playTime and autoPlay, and attaches playbackListener. executePendingTransactions runs the
     * commit at once, so the player is in the child manager when this returns.
     */
    public void addPlayerFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (youtubeFragment != null) {
            transaction.remove(youtubeFragment);
        }
        youtubeFragment = NativeYoutubeVideoFragment.a(title, videoId, playTime, autoPlay);
        youtubeFragment.a(playbackListener);
        transaction.add(R.id.youtube_player_view_parent, youtubeFragment, NewsDetailVideoPlayerNativeYoutubeFragment.class.getName());
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public void onYoutubeStart() {
        // On SDK 23 and below, the player's fields are copied immediately; above that, the copy is
        // posted 50 ms later on handler, and onYoutubeStop cancels a copy that is still pending.
        if (Util.SDK_INT <= 23) {
            saveYoutubeState();
        } else {
            handler.postDelayed(delayedPlayerStart, 50);
        }
    }

    public void onYoutubeStop() {
        handler.removeCallbacks(delayedPlayerStart);
        // Above SDK 23 the copy happens here, so the stored values reflect the player at the time
        // of this call.
        if (Util.SDK_INT > 23) {
            saveYoutubeState();
        }
    }

    /**
     * Copies four of the player fragment's fields into title, videoId, playTime and autoPlay,
     * where addPlayerFragment and onSaveState pick them up; without a player nothing changes.
     */
    private void saveYoutubeState() {
        if (youtubeFragment != null) {
            this.title = youtubeFragment.a;
            this.videoId = youtubeFragment.b;
            this.playTime = youtubeFragment.c;
            this.autoPlay = youtubeFragment.d;
        }
    }

    /**
     * Activity onPause or onResume 时暂停/恢复播放器
     *
     * @param isActive 是否 onResume
     */
    public void setPlayerActive(boolean isActive) {
        // Going inactive stores the player's boolean result in wasPlayingAfterPause before the
        // second player call. Going active makes the player call only if that stored value is
        // true. Without a player neither branch does anything.
        if (isActive) {
            if (youtubeFragment != null && wasPlayingAfterPause) {
                youtubeFragment.c();
            }
        } else {
            if (youtubeFragment != null) {
                wasPlayingAfterPause = youtubeFragment.b();
            }
            if (youtubeFragment != null) {
                youtubeFragment.d();
            }
        }
    }
    //endregion

    //region private callback
    @Override
    public void onVisibilityChange(int flag) {
        // The header follows the player controls' visibility only while landscape is requested; in
        // any other requested orientation it stays visible.
        int orientation = getActivity().getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            header.setVisibility(flag);
        } else {
            header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 屏幕方向发生改变
     *
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the portrait or non-portrait arrangement after every configuration change.
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    private void applyOrientationLayout() {
        Log.v(TAG, "Fragment --- onConfigurationChanged " + getResources().getConfiguration().orientation);
        // Any orientation other than portrait gives the whole root to the player: the list, foot,
        // header, overlay and more button are hidden, the player parent fills the screen and drops
        // its ratio, and visible polls are stopped. Portrait restores those views and the ratio.
        // The loading view is hidden in both cases.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            footView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            barrageView.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            header.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerParent.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            playerParent.resetDefaultRatio();
            // Here true means stop: setPollPlaying(true) calls stop() on the poll view.
            setPollPlaying(true);
        } else {
            footView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            barrageView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            playerParent.restoreRatio();
            setPollPlaying(false);
        }
    }

    /**
     * 停止或恢复可见的投票 view
     */
    public void setPollPlaying(boolean isPlay) {
        // Acts on at most one poll. It walks the visible rows from the top, ends at the first
        // position without a holder, and applies stop (isPlay true) or resume (isPlay false) to
        // the first NewsDetailPollView it finds.
        if (layoutManager == null || recyclerView == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; ++i) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            //pos == -1，viewHolder则为null
            if (viewHolder == null) {
                break;
            }
            View view = viewHolder.itemView;
            if (!(view instanceof NewsDetailPollView)) {
                continue;
            }
            if (isPlay) {
                ((NewsDetailPollView) view).stop();
            } else {
                ((NewsDetailPollView) view).resume();
            }
            break;
        }
    }

    /**
     * 返回时先退出全屏
     *
     * @return true 退出全屏事件
     */
    public boolean exitFullscreen() {
        // Returns true, which makes the back button skip closing, only while isFullscreen is set;
        // in that case the player fragment receives false.
        if (isFullscreen) {
            youtubeFragment.a(false);
            return true;
        }
        return false;
    }

    /**
     * 页面可见时加载数据
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The detail request starts only when the view exists, the page is visible and not hidden,
        // nothing is loading and no rows exist yet, so revisiting a loaded page does not reload
        // it.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (!isLoadingData && items != null && items.size() == 0) {
                footView.setVisibility(View.GONE);
                loadingView.showAnimation(0);
                detailPresenter.loadDetail(); //加载数据
                isLoadingData = true;
            }
        }
    }
    //endregion

    //region SaveState

    @Override
    protected void onSaveState(Bundle outState) {
        // Packs every field needed to rebuild the page, including the module lists and the player
        // state, into one ISaveState.
        super.onSaveState(outState);
        ISaveState saveState = new ISaveState();
        saveState.newsInfo = newsInfo;
        saveState.fromNewsInfo = fromNewsInfo;
        saveState.srcType = srcType;
        saveState.url = url;
        saveState.extraClass = extraClass;
        saveState.position = this.position;
        saveState.fromLock = fromLock;
        saveState.isVideo = isVideo;
        saveState.pageFrom = pageFrom;
        saveState.deepLinkInfo = deepLinkInfo;
        saveState.poll = poll;
        saveState.recommendList = recommendList;
        saveState.hotComments = hotComments;
        saveState.allComments = allComments;
        saveState.moreRecommendList = moreRecommendList;
        saveState.videoId = videoId;
        saveState.title = title;
        saveState.playTime = playTime;
        saveState.autoPlay = autoPlay;
        // The comment presenter writes into commentSaveState first, so the saved object is
        // current.
        if (commentPresenter != null) {
            commentPresenter.saveState(commentSaveState);
        }
        saveState.commentSaveState = commentSaveState;
        // The content id is the key: it is stored in outState as "scenario" and handed to
        // IssueTransactionTooLargeException along with saveState, and onRestoreState uses the same
        // key to get the object back. A null newsInfo gives a null key.
        String scenario = newsInfo != null ? newsInfo.content_id : null;
        outState.putString("scenario", scenario);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, scenario, saveState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        String scenario = savedInstanceState.getString("scenario");
        // A null result leaves newsInfo unset, so initData later falls back to the launch Intent.
        ISaveState saveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, scenario);
        if (saveState != null) {
            this.newsInfo = saveState.newsInfo;
            this.fromNewsInfo = saveState.fromNewsInfo;
            this.srcType = saveState.srcType;
            this.url = saveState.url;
            this.extraClass = saveState.extraClass;
            this.position = saveState.position;
            this.fromLock = saveState.fromLock;
            this.isVideo = saveState.isVideo;
            this.pageFrom = saveState.pageFrom;
            this.deepLinkInfo = saveState.deepLinkInfo;
            this.poll = saveState.poll;
            this.recommendList = saveState.recommendList;
            this.hotComments = saveState.hotComments;
            this.allComments = saveState.allComments;
            this.moreRecommendList = saveState.moreRecommendList;
            this.videoId = saveState.videoId;
            this.title = saveState.title;
            this.playTime = saveState.playTime;
            this.autoPlay = saveState.autoPlay;
            // Item types of the restored news lists are recomputed from display before any rows
            // are built from them.
            markItemTypes(recommendList);
            markItemTypes(moreRecommendList);
            commentSaveState = saveState.commentSaveState;
            if (commentPresenter != null) {
                commentPresenter.restoreState(commentSaveState);
            }
        }
    }

    /**
     * Maps display to item_type: 2 gives 31, 8 gives 32, 4 gives 33, and 4096 or 1048576 give 34.
     * Any other value gives 31 when the item has images and 30 when it has none, so display 0 with
     * two images becomes 31.
     */
    private void markItemTypes(ArrayList<FlowNewsinfo> list) {
        for (FlowNewsinfo aList : list) {
            if (aList.display == 2) {
                aList.item_type = 31;
            } else if (aList.display == 8) {
                aList.item_type = 32;
            } else if (aList.display == 4) {
                aList.item_type = 33;
            } else if (aList.display == 4096
                    || aList.display == 1048576) {
                aList.item_type = 34;
            } else {
                if (aList.list_images != null && aList.list_images.size() > 0) {
                    aList.item_type = 31;
                } else {
                    aList.item_type = 30;
                }
            }
        }
    }

    public boolean readIntentExtras(Intent intent) {
        // Returns true only when the Intent's extras yield a news item. The other extras fall back
        // to defaults when absent, such as position 0 and srcType 1.
        boolean result = false;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The class loader is set so the custom Parcelables in the extras can be
                // unmarshalled.
                extras.setClassLoader(getClass().getClassLoader());
                newsInfo = (FlowNewsinfo) extras.getParcelable("extra_info");
                fromNewsInfo = (FlowNewsinfo) extras.getParcelable("extra_info_from");
                position = extras.getInt("extra_position", 0);
                extraClass = extras.getString("extra_class");
                srcType = extras.getInt("extra_src", 1);
                url = extras.getString("url");
                fromLock = extras.getBoolean("isFromLock");
                isVideo = extras.getBoolean("extra_is_video");
                pageFrom = extras.getInt("extra_page_from");
                deepLinkInfo = (DeepLinkInfo) extras.getParcelable("extra_external_link_info");
                // A non-empty url extra overrides the item's own url.
                if (!TextUtils.isEmpty(url)) {
                    newsInfo.url = url;
                }
                if (deepLinkInfo != null) {
                    AnalysisProxy.onEvent(getContext(), "task_h5share_click");
                }
            }
            if (newsInfo != null) {
                if (srcType == 3) {
                    PushDataHelper.getInstance().savePushNews(newsInfo, newsInfo.list_images);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Parcelable snapshot of the fragment's restorable state. The Parcel constructor must read the
     * fields in exactly the order writeToParcel writes them, or every later field is misread.
     */
    static final class ISaveState implements Parcelable {
        private FlowNewsinfo newsInfo;
        private FlowNewsinfo fromNewsInfo = null;
        private int srcType = 0;
        private String url;
        private String extraClass = "";
        private int position;
        private boolean fromLock;
        private boolean isVideo;
        private int pageFrom;
        private DeepLinkInfo deepLinkInfo;
        private Poll poll; //投票 数据
        private ArrayList<FlowNewsinfo> recommendList; //相关推荐 list
        private ArrayList<NewsDetailComment> hotComments; //热门评论
        private ArrayList<NewsDetailComment> allComments; //全部评论
        private ArrayList<FlowNewsinfo> moreRecommendList; //更多推荐
        private CommentPresenter.ICommentPresenterSaveState commentSaveState; //保存状态
        private String videoId;
        private String title = "";
        private int playTime = 0;
        private boolean autoPlay = true;

        public ISaveState() {

        }

        protected ISaveState(Parcel in) {
            this.newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.fromNewsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            this.srcType = in.readInt();
            this.extraClass = in.readString();
            this.position = in.readInt();
            this.url = in.readString();
            this.fromLock = in.readByte() != 0;
            this.isVideo = in.readByte() != 0;
            this.pageFrom = in.readInt();
            this.deepLinkInfo = in.readParcelable(DeepLinkInfo.class.getClassLoader());
            this.poll = in.readParcelable(Poll.class.getClassLoader());
            this.recommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            this.hotComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.allComments = in.createTypedArrayList(NewsDetailComment.CREATOR);
            this.moreRecommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            this.commentSaveState = in.readParcelable(CommentPresenter.ICommentPresenterSaveState.class.getClassLoader());
            this.videoId = in.readString();
            this.title = in.readString();
            this.playTime = in.readInt();
            this.autoPlay = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.newsInfo, flags);
            dest.writeParcelable(this.fromNewsInfo, flags);
            dest.writeInt(this.srcType);
            dest.writeString(this.extraClass);
            dest.writeInt(this.position);
            dest.writeString(this.url);
            dest.writeByte(this.fromLock ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
            dest.writeInt(this.pageFrom);
            dest.writeParcelable(this.deepLinkInfo, flags);
            dest.writeParcelable(this.poll, flags);
            dest.writeTypedList(recommendList);
            dest.writeTypedList(hotComments);
            dest.writeTypedList(allComments);
            dest.writeTypedList(moreRecommendList);
            dest.writeParcelable(this.commentSaveState, flags);
            dest.writeString(this.videoId);
            dest.writeString(this.title);
            dest.writeInt(this.playTime);
            dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }
    //endregion

    //region interface callback (refresh data)

    /**
     * 新闻已过期
     */
    @Override
    public void onNewsOverdue() {
        // Shows the overdue state on the loading view, if that view exists.
        if (loadingView != null) {
            loadingView.showNewsOverdue();
        }
    }

    /**
     * 获取正文数据事件 (detailPresenter)
     *
     * @param data 数据
     */
    @Override
    public void onNewsLoaded(FlowNewsinfo data) {
        // The loading flag is cleared first, so a failed load can be retried from the loading
        // view.
        isLoadingData = false;
        if (data != null && data.newsDetailInfo != null) {
            // A missing list_video is filled from the first paragraph that has a video.
            if (data.list_video == null && data.newsDetailInfo != null) {
                List<NewsDetailParagraph> paragraphs = data.newsDetailInfo.paragraphs;
                if (paragraphs != null) {
                    for (int i = 0; i < paragraphs.size(); i++) {
                        NewsDetailParagraph paragraph = paragraphs.get(i);
                        if (paragraph != null && paragraph.paragraph_video != null) {
                            data.list_video = paragraph.paragraph_video;
                            break;
                        }
                    }
                }
            }
            String videoId = resolveVideoId(data);
            // If the resolved id differs from the one the player was built with, the player
            // fragment receives the new title, the id and 0. youtubeFragment must already exist at
            // this point, because it is used without a null check.
            if (videoId != null && !videoId.equals(this.videoId)) {
                this.videoId = videoId;
                String newsTitle = "";
                if (!TextUtils.isEmpty(data.title)) {
                    newsTitle = data.title;
                } else if (data.newsDetailInfo != null && !TextUtils.isEmpty(data.newsDetailInfo.title)) {
                    newsTitle = data.newsDetailInfo.title;
                }
                youtubeFragment.a(newsTitle, this.videoId, 0);
            }

            // Two scenario values set isNoDisplay, and the history entry is added with that flag.
            boolean isNoDisplay = "0x0308ff".equals(data.scenario) || "0x0712ff".equals(data.scenario);

            //历史记录
            HistoryNewsSource.getInstance().addHistory(data, isNoDisplay, null);

            // Only the detail and the subscription status are merged into the existing newsInfo,
            // so the list-side fields the page was launched with are kept.
            newsInfo.newsDetailInfo = data.newsDetailInfo;
            newsInfo.subscriptionStatus = data.subscriptionStatus;

            loadingView.hideAnimation();

            // 设置收藏/评论/阅读完 文本框
            footView.setVisibility(View.VISIBLE);
            setupFootView();
            // Web link types (1 and 8192) get no title row. Starting from an empty list, other
            // types end with items as [title, body] and contentPosition 1, while web types have
            // contentPosition 0.
            if (data.link_type != 1 && data.link_type != 8192) {
                // title
                items.add(new DetailTitle(data));
            }
            // news content
            contentPosition = items.size();
            items.add(new DetailOriginal(data));
            // contentEndPosition is the first index after the body, where module rows begin.
            contentEndPosition = items.size();
            if (adapter != null) {
                adapter.notifyItemRangeInserted(contentPosition, items.size() - contentPosition);
            }

            // 模块数据重新加载，清空恢复的旧数据
            recommendList.clear();
            hotComments.clear();
            allComments.clear();
            // isWifi is true only on Wi-Fi with srcType other than 3. In that case all four
            // requests start together and appendModules waits for all of them. Otherwise only the
            // poll is requested here, and each callback requests the next in the order poll,
            // related news, comments, more recommendations.
            isWifi = NetworkUtil.isWifiConnected(BaseMainApplication.getInstance()) && srcType != 3;
            if (isWifi) {
                pollPresenter.loadPoll();
                recommPresenter.loadRecommend();
                commentPresenter.loadComments();
                // With pageFrom 1, more recommendations are requested in the article's own
                // scenario; other pages use a fixed scenario.
                String recommendScenario = (pageFrom == 1 ? data.scenario : "0x010100");
                moreRecommendPresenter.loadMoreRecommend(recommendScenario, true, handler);
            } else {
                pollPresenter.loadPoll();
            }

        } else if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
            // A failure with no network shows the network error; a failure with a network shows
            // the generic load-failure state.
            loadingView.showNetworkError();
        } else {
            loadingView.showLoadDataFailStatus();
        }
    }

    /**
     * 添加兴趣标签
     */
    final void addNewsInterest() {
        // Adds the candidate interest tagged "0x010180" to the user's interests, returning at once
        // if it is already present or no candidate has it. The server receives a copy with the new
        // entry, and userInterests and candidateInterests change only in onSuccess. Both lists
        // must be set before the call, because the loops read them directly.
        UserInterest targetInterest = null;

        for (UserInterest interest : userInterests) {
            if ("0x010180".equals(interest.tag)) {
                return; // 目标标签以存在，无需更新
            }
        }

        for (UserInterest interest : candidateInterests) {
            if ("0x010180".equals(interest.tag)) {
                targetInterest = interest;
                break;
            }
        }

        if (targetInterest != null) {
            // add target interest to a copied ArrayList
            final ArrayList<UserInterest> uis = new ArrayList<>(userInterests);
            uis.add(targetInterest);
            final UserInterest interestToAdd = targetInterest;
            String uiList = InterestTools.toJson(uis);

            XZDataAgent.updateChannels(uiList, new IRequestCallback() {
                @Override
                public void onFailure(int code, JSONObject data, String message) {
                }

                @Override
                public Object parseResponse(JSONObject data) {
                    return data;
                }

                @Override
                public void onSuccess(Result result) {
                    // A missing or finishing activity skips the local update even though the
                    // server call succeeded.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // 请求成功，更新 userInterest 及 candidate
                    userInterests.add(interestToAdd);
                    candidateInterests.remove(interestToAdd);

                    // 更新上次跟新兴趣时间
                    SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), InterestTools.getInterestUpdateTimeKey(BaseMainApplication.getInstance()),
                            System.currentTimeMillis());

                    // 兴趣更新，通知改变
                    InterestTools.saveUserInterests(BaseMainApplication.getInstance(), userInterests);
                    Bundle b = new Bundle();
                    b.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    b.putParcelableArrayList("data2", userInterests);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, b);
                }
            });
        }
    }

    /**
     * 更新订阅 view
     */
    private void updateSubscriptionView(SubscriptionStatus status) {
        // Does nothing until subscriptionView is set; after that it writes the follower count and
        // shows exactly one of the follow and following labels, according to isSubscribed.
        if (subscriptionView == null) {
            return;
        }
        TextView followerCountView = (TextView) subscriptionView.findViewById(R.id.subscribeFollowerCountTV);
        TextView followView = (TextView) subscriptionView.findViewById(R.id.subscriptionFollowTV);
        TextView followingView = (TextView) subscriptionView.findViewById(R.id.subscriptionFollowingTV);
        followerCountView.setText(getContext().getString(R.string.subscription_follower_count, Integer.valueOf(status.getFollowerCount())));
        if (status.isSubscribed()) {
            followView.setVisibility(View.GONE);
            followingView.setVisibility(View.VISIBLE);
        } else {
            followView.setVisibility(View.VISIBLE);
            followingView.setVisibility(View.GONE);
        }
    }

    /**
     * 收藏 评论 底部 webview 设置
     */
    private void setupFootView() {
        // Binds the foot bar to the current article and detail. The callbacks read newsInfo only
        // when clicked, so they see later changes such as comment_count.
        footView.bind(newsInfo, newsInfo.newsDetailInfo, new NewsDetailFootView.FootViewCallBack() {
            @Override
            public void onCommentInputClick() {
                if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                    // allow_comment 0 opens the comment input; any other value shows a toast
                    // instead.
                    if (newsInfo.newsDetailInfo.allow_comment == 0) {
                        commentPresenter.showCommentInput();
                    } else {
                        ToastUtils.show(BaseMainApplication.getInstance(), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_not_comment), 1000);
                    }
                }
            }


            @Override
            public void onMoreClick() {
                // 收藏/分享等;
                if (bottomPopPresenter != null) {
                    bottomPopPresenter.showPanel();
                }
            }

            @Override
            public void onCommentListClick() {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_comments");
                // With no comments loaded, the list scrolls to the comment section if it has been
                // placed (hotCommentPosition above 0); otherwise the comment screen opens.
                if (ListUtils.isEmpty(hotComments) && ListUtils.isEmpty(allComments)) {
                    // 还没有评论，把列表滚动到评论处
                    if (hotCommentPosition > 0) {
                        layoutManager.scrollToPositionWithOffset(hotCommentPosition, 0);
                    }
                } else {
                    openCommentActivity(false);
                }
            }

            @Override
            public void onShareClick(View view) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("from", "article_bottom_share");
                    jo.put("content_id", newsInfo.content_id);
                    jo.put("content_type", StringUtils.intToHexString(newsInfo.content_type, 8));
                    jo.put("scenario", newsInfo.scenario);
                    AnalysisProxy.onEventJson(BaseMainApplication.getInstance(), "article_share", jo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any previous share dialog is dismissed before a new one is built, so shareDialog
                // holds at most one dialog for onDestroy to dismiss.
                DialogFactory.dismiss(shareDialog);
                shareDialog = null;
                shareDialog = new ShareDialog.Builder(getContext(), new ShareDialog.OnWhichOneChoose() {
                    @Override
                    public void onChoose(Dialog dialog, int which) {
                        try {
                            dialog.dismiss();
                            // isAds is set only for choice 0 on the "0x010125" scenario.
                            boolean isAds = ((which == 0) && "0x010125".equals(newsInfo.scenario));
                            ShareUtil.shareNews((Activity) getContext(), which, newsInfo, newsInfo.share_url, isAds, "article_bottom_share");
                            //上报分享事件
                            ShareEventUtil.reportShareEventWithScenario(getContext(), which, "article_bottom_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
                shareDialog.show();
            }

            @Override
            public void onFacebookShareClick(View view) {
                try {
                    boolean isAds = "0x010125".equals(newsInfo.scenario);
                    // which is -1 when CommonUtil reports Facebook unavailable and 0 otherwise;
                    // the same value goes to both the share call and the report.
                    int which = CommonUtil.isFacebookUnavailable() ? -1 : 0;
                    ShareUtil.shareNews((Activity) getContext(), which, newsInfo, newsInfo.share_url, isAds, "article_bottom_facebook_share");
                    //上报分享事件
                    ShareEventUtil.reportShareEventWithScenario(getContext(), which, "article_bottom_facebook_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * report page start when start the page
     */
    private void reportPageStart() {
        // getPageMode returns 2 for link_type 256 and 1 otherwise, so the page_mode extra is
        // always included.
        int pageMode = getPageMode();
        HashMap<String, String> extPara = null;
        if (pageMode != 0) {
            extPara = new HashMap<>();
            extPara.put("page_mode", String.valueOf(pageMode));
        }
        log.i("阅读时长统计 原生页 start pageMode:" + pageMode);
        AnalysisProxy.onPageStart(newsInfo, 1, extPara);
        // isPush is cleared after the dispatch, so the push-read task fires once per news object,
        // even across several resumes.
        if (newsInfo != null && newsInfo.isPush) { // accept push log.
            newsInfo.isPush = false; // just log once.
            DispatcherUtils.dispatch("task_daily_news_read_push_news", newsInfo.content_id);
        }
    }

    /**
     * reportPageEnd
     */
    private void reportPageEnd() {
        // The originating article, if any, is reported by content id and by its content_type as an
        // 8-digit hex string.
        String fromNewsId = null;
        String fromNewsType = null;
        if (fromNewsInfo != null) {
            fromNewsId = fromNewsInfo.content_id;
            fromNewsType = StringUtils.intToHexString(fromNewsInfo.content_type, 8);
        }
        log.i("阅读时长统计 原生页 end");
        AnalysisProxy.onPageEnd(newsInfo, fromNewsId, fromNewsType);
    }

    /**
     * 获取页面当前模式
     */
    private int getPageMode() {
        if (newsInfo.link_type == 256) {
            return 2;
        }
        return 1;
    }


    /**
     * 获取Item View 位置
     */
    private void updateVideoHeights() {
        // Keeps itemHeight (the body row's height) and visibleHeight (the part of it on screen or
        // already scrolled past) up to date. There is nothing to do while the body is below the
        // visible range; once the body has scrolled above the first visible row and was measured
        // before, the whole height counts as seen.
        if (layoutManager == null || recyclerView == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (last < contentPosition) {
            return;
        }
        if (contentPosition < first && itemHeight > 0) {
            visibleHeight = itemHeight;
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        // The visible part is the list height minus the body's top: an 1800-pixel list with the
        // body's top at 300 gives 1500.
        if (viewHolder != null && viewHolder.itemView != null) {
            // itemHeight - top
            itemHeight = viewHolder.itemView.getHeight();
            visibleHeight = recyclerView.getHeight() - viewHolder.itemView.getTop();
        }
    }

    /**
     * The header back button and the swipe-to-finish callback onFinish both end in
     * finishWithResult.
     */
    @Override
    public void onBackClick(View v) {
        // back to news list
        finishWithResult();
    }

    @Override
    public void onMoreClick(View v) {
        // user click more button at head
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_more_option");
        // The keyboard and the comment input are closed before the more menu is shown.
        InputMethodManager imm = (InputMethodManager) BaseMainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        commentPresenter.hideCommentInput();
        bottomPopPresenter.showMoreMenu();
    }

    //endregion
    //region interface giveback (callback refresh data)
    @Override
    public void onTextSizeChanged() {
        //apply size change
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        // A bound native body or web body adjusts immediately; when neither is bound, the adapter
        // is only flagged through setContentSizeChanged.
        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
            DetailAdapter.DetailContentHolder holder = (DetailAdapter.DetailContentHolder) viewHolder;
            holder.contentView.checkSize();
        } else if (viewHolder instanceof DetailAdapter.DetailWebHolder) {
            ((NewsDetailWebParent) ((DetailAdapter.DetailWebHolder) viewHolder).itemView).checkSize();
        } else {
            adapter.setContentSizeChanged(true);
        }
    }

    /**
     * On Wi-Fi the list is handed to appendModules. The chained path inserts at once: a module
     * header (type 4), the news, the ad slots and a closing row of type 13. It then requests
     * comments whether or not anything was inserted.
     */
    @Override
    public void onRecommendLoaded(ArrayList<FlowNewsinfo> list) {
        if (isWifi) {
            appendModules(2, null, list,
                    null, null, 0, false, null);
        } else {
            if (list != null && list.size() > 0) {
                recommendList.addAll(list);
            }
            LogFactory.createLog().i("recommendBottomAdIndex mRecommendList.size(): " + recommendList.size());
            if (recommendList.size() > 0) {
                recommendPosition = items.size();
                DetailModule mdItem = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(),
                        R.color.news_detail_recommend_title_color), "", "");
                mdItem.item_type = 4;
                items.add(mdItem);
                items.addAll(recommendList);
                if (AdSetting.getInstance().hasAds("15")) {
                    int freq = AdSetting.getInstance().getFreq("15");
                    int offset = AdSetting.getInstance().getOffset("15");
                    if (freq > 0) {
                        // Ad slots of holder "15" start offset rows after the header and repeat
                        // every freq rows. With recommendPosition 10, offset 2, freq 3 and six
                        // news items, the size is 17, ads go in at 13 and 17, and then i = 21
                        // exceeds the size of 19, so insertion stops. An i equal to the size
                        // appends at the end.
                        int i = recommendPosition + 1 + offset;
                        while (items.size() >= i) {
                            AdNews ad = new AdNews();
                            ad.scenario = "0x050cff";
                            ad.adHolder = "15";
                            ad.item_type = 12;
                            items.add(i, ad);
                            i += (freq + 1);
                        }
                    }
                }
                BaseObj baseObj = new BaseObj();
                baseObj.item_type = 13;
                items.add(baseObj);
                recommendEndPosition = items.size();
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(recommendPosition, items.size() - recommendPosition);
                }
            }
            commentPresenter.loadComments();
        }
    }

    /**
     * 获取投票数据返回处理
     *
     * @param pollData 投票列表
     */
    @Override
    public void onPollLoaded(Poll pollData) {
        // On Wi-Fi only the poll bit is recorded: rows are later built from the poll field given
        // to the presenter in initData, not from pollData. The chained path inserts the poll (type
        // 5) when it has models, then requests related news even if there is no poll.
        if (isWifi) { // wifi 环境下，同时加载投票、推荐
            appendModules(1, pollData, null,
                    null, null, 0, false, null);
        } else { // 非 wifi 环境下，顺序加载
            if (poll != null && poll.mPollModelArr != null) {
                pollPosition = items.size();
                poll.item_type = 5;
                items.add(poll);
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(pollPosition, items.size() - pollPosition);
                }
            }
            // 接下来加载推荐
            recommPresenter.loadRecommend();
        }
    }

    /**
     * 获取评论数据返回处理
     *
     * @param hotCommentData 热门评论 list
     * @param newCommentData 全部评论 list
     * @param total          总数
     * @param isRefresh      是否已全部加载
     */
    @Override
    public void onCommentsLoaded(List<NewsDetailComment> hotCommentData, List<NewsDetailComment> newCommentData, int total, boolean isRefresh) {

        // The chained path appends this page to the comment lists, builds the comment section, and
        // then requests more recommendations with an empty scenario, unlike the Wi-Fi request.
        if (isWifi) { // wifi 环境下，同时加载
            appendModules(4, null,
                    null, hotCommentData, newCommentData, total, isRefresh, null);
        } else { // 非 wifi 环境下，顺序加载
            // The lists are recreated if null, so the addAll calls below have a target.
            if (hotComments == null) {
                hotComments = new ArrayList<NewsDetailComment>();
            }
            if (allComments == null) {
                allComments = new ArrayList<NewsDetailComment>();
            }
            if (hotCommentData != null && hotCommentData.size() > 0) {
                hotComments.addAll(hotCommentData);
            }
            if (newCommentData != null && newCommentData.size() > 0) {
                allComments.addAll(newCommentData);
            }
            int commentStart = items.size();
            int commentEnd = appendCommentSection(total, isRefresh);
            // Rows are notified from commentStart onward, and only when appendCommentSection
            // returned a positive end index.
            if (commentEnd > 0 && adapter != null) {
                adapter.notifyItemRangeInserted(commentStart, items.size() - commentStart);
            }
            // 接下来加载更多推荐
            moreRecommendPresenter.loadMoreRecommend("", true, handler);
        }

    }


    /**
     * 获取更多推荐列表返回处理
     *
     * @param data 更多推荐列表
     */
    @Override
    public void onMoreRecommendLoaded(ArrayList<FlowNewsinfo> data) {
        // Last step of the chain: a header row (type 4, with the more-recommend title) followed by
        // the news; nothing is inserted for an empty result.
        if (isWifi) {
            appendModules(8, null, null,
                    null, null, 0, false, data);
        } else {
            if (data != null && data.size() > 0) {
                moreRecommendList.addAll(data);
            }
            LogFactory.createLog().i("mMoreRecommendList.size(): " + moreRecommendList.size());
            if (moreRecommendList.size() > 0) {
                moreRecommendPosition = items.size();
                DetailModule mdItem = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
                mdItem.item_type = 4;
                items.add(mdItem);
                items.addAll(moreRecommendList);
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(moreRecommendPosition, items.size() - moreRecommendPosition);
                }
            }
        }
    }

    /**
     * 追加其他模块数据
     *
     * @param flag           已经请求数据的flag
     * @param pollData       投票列表
     * @param recommendData  相关推荐列表
     * @param normalDataHot  热门评论
     * @param normalDataAll  所有评论
     * @param total          总数
     * @param isRefresh      是否已全部加载
     * @param moreRecommendData  更多推荐列表
     */
    public void appendModules(int flag, Poll pollData, ArrayList<FlowNewsinfo> recommendData,
                              List<NewsDetailComment> normalDataHot, List<NewsDetailComment> normalDataAll, int total, boolean isRefresh,
                              ArrayList<FlowNewsinfo> moreRecommendData) {
        //设置状态flag
        loadedFlags |= flag;

        // 处理各个数据类型
        if (flag == 1) {
            // do nothing
        } else if (flag == 2) {
            // The flag chooses which buffered list grows; flag 1 stores nothing, because the poll
            // object is already held in poll.
            if (recommendData != null && recommendData.size() > 0) {
                recommendList.addAll(recommendData);
            }
        } else if (flag == 4) {
            if (normalDataHot != null && normalDataHot.size() > 0) {
                hotComments.addAll(normalDataHot);
            }
            if (normalDataAll != null && normalDataAll.size() > 0) {
                allComments.addAll(normalDataAll);
            }
        } else if (flag == 8) {
            if (moreRecommendData != null && moreRecommendData.size() > 0) {
                moreRecommendList.addAll(moreRecommendData);
            }
        }
        // 请求项已全部加载完成
        if ((loadedFlags & 0x0F) == 0x0F) {
            // Reached only once all four bits are set, that is, after the last of the four Wi-Fi
            // callbacks, whatever order they arrive in. Rows are then appended in the fixed order
            // poll, related news with ads, comments, more recommendations, and one range insert
            // from updateCount covers them all.
            int updateCount = items.size();
            if (poll != null && poll.mPollModelArr != null) {
                pollPosition = items.size();
                poll.item_type = 5;
                items.add(poll);
            }
            if (recommendList.size() > 0) {
                recommendPosition = items.size();
                DetailModule mdItem = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), "", "");
                mdItem.item_type = 4;
                items.add(mdItem);
                items.addAll(recommendList);
                if (AdSetting.getInstance().hasAds("15")) {
                    int freq = AdSetting.getInstance().getFreq("15");
                    int offset = AdSetting.getInstance().getOffset("15");
                    if (freq > 0) {
                        int i = recommendPosition + 1 + offset;
                        while (items.size() >= i) {
                            AdNews ad = new AdNews();
                            ad.scenario = "0x050cff";
                            ad.adHolder = "15";
                            ad.item_type = 12;
                            items.add(i, ad);
                            i += (freq + 1);
                        }
                    }
                }
                BaseObj baseObj = new BaseObj();
                baseObj.item_type = 13;
                items.add(baseObj);
                recommendEndPosition = items.size();
            }
            // The comment section uses the presenter's isNoMore to decide whether a show-more row
            // follows.
            appendCommentSection(total, commentPresenter.isNoMore);

            if (moreRecommendList.size() > 0) {
                moreRecommendPosition = items.size();
                DetailModule mdItem = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
                mdItem.item_type = 4;
                items.add(mdItem);
                items.addAll(moreRecommendList);
            }
            //notify all data changed (support显示)
            if (items.size() > updateCount && adapter != null) {
                adapter.notifyItemRangeInserted(updateCount, items.size() - updateCount);
            }
        }
    }

    /**
     * 追加评论 Section 项
     *
     * @param total     总数
     * @param isRefresh 是否已全部加载
     * @return 评论区结束位置
     */
    private int appendCommentSection(int total, boolean isRefresh) {
        // Appends the comment section at the end of items and returns its end index, which is also
        // stored in commentEndPosition. With no comments, both comment positions point at the
        // insertion index, and a header plus a placeholder (type 7) is added only when a network
        // is available and the UI config, if present, allows the hint.
        int size = items.size();

        if (hotComments.size() == 0 && allComments.size() == 0) {
            allCommentPosition = size;
            hotCommentPosition = allCommentPosition;

            boolean canShowHint = NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance());
            if (canShowHint) {
                //接口配置是否显示hint
                ConfigNewUI config = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
                if (config != null) {
                    canShowHint = config.showCommentHint;
                }
            }
            if (canShowHint) {
                DetailModule mdItem = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                mdItem.item_type = 4;
                items.add(mdItem);
                BaseObj baseObj = new BaseObj();
                baseObj.item_type = 7;
                items.add(baseObj);
            }

        } else {
            // Otherwise hot comments get a header and their rows, all comments likewise, and a
            // show-more row (type 8) follows unless isRefresh is true.
            if (hotComments.size() > 0) {
                hotCommentPosition = size;
                DetailModule mdItem = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_hot_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_hot_comment), "");
                mdItem.item_type = 4;
                items.add(mdItem);
                items.addAll(hotComments);
            }
            if (allComments.size() > 0) {
                allCommentPosition = items.size();
                DetailModule mdItem = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color),
                        BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                mdItem.item_type = 4;
                items.add(mdItem);
                items.addAll(allComments);
            }
            if (!isRefresh) {
                // append show more layout
                BaseObj baseObj = new BaseObj();
                baseObj.item_type = 8;
                items.add(baseObj);
            }
            // 添加评论到弹幕列表中
            if (barrageComments != null) {
                // The overlay cache is rebuilt from both lists, so it mirrors what the section
                // shows; then the foot count is refreshed.
                barrageComments.clear();
            }
            addBarrageComments(hotComments, allComments);
            // 更新底部显示评论的数字
            footView.setCommentCount(StringUtils.getNum(newsInfo.comment_count));
        }
        commentEndPosition = items.size();
        return commentEndPosition;
    }

    /**
     * Rebuilds the comment section in place. Rows after the section (more recommendations) are
     * saved, everything from the section start to the end is removed, the section is rebuilt from
     * the grown lists, and the saved rows go back after it. Example: a section at 20–29 of 40
     * rows, rebuilt to end at 35, moves moreRecommendPosition from 30 to 35.
     */
    @Override
    public void onCommentLoadMore(final List<NewsDetailComment> commentData, int total, final boolean isRefresh) {
        log.i("onCommentLoadMore() - Load more...");
        int oldCommentEndPos = commentEndPosition;
        int commentStartPos = hotCommentPosition > 0 ? hotCommentPosition : allCommentPosition;
        // With no placed section (both positions 0) there is nothing to rebuild, and commentData
        // is not added to any list.
        if (commentStartPos <= 0) return;

        // remove comment layout
        ArrayList<BaseObj> bottomItems = null;
        if (commentEndPosition > commentStartPos) {
            if (items.size() >= commentEndPosition) {
                // save bottom layout
                bottomItems = new ArrayList<>(items.subList(commentEndPosition, items.size()));
            }
            // remove comment layout
            ArrayList<BaseObj> originalComments = new ArrayList<>(items.subList(commentStartPos, items.size())); // 拷贝到新的数组，再删除
            items.removeAll(originalComments);
        }

        // append comment data
        if (commentData != null && commentData.size() > 0) {
            allComments.addAll(commentData);
        }
        // append comment layout & more layout
        appendCommentSection(total, isRefresh);

        // update recommend more position
        if (moreRecommendPosition > 0) {
            // moreRecommendPosition shifts by the change in section length; positions before the
            // section stay valid.
            moreRecommendPosition += (commentEndPosition - oldCommentEndPos);
        }

        if (bottomItems != null) {
            items.addAll(bottomItems);
        }
        // A full refresh, because rows were both removed and inserted.
        adapter.notifyDataSetChanged();

        if (commentData!=null&&commentData.size()>0) {
            // 添加出入的评论到弹幕列表
            appendBarrageComments(new ArrayList<NewsDetailComment>(commentData));
        }

    }

    /**
     * 回复评论
     *
     * @param data
     */
    @Override
    public void onCommentReply(NewsDetailComment data) {
        // A new reply goes to the front of allComments as type 6 and the section is rebuilt. Both
        // comment counters grow by one, the overlay is rebuilt around the reply (or around its
        // first sub-comment when there is one), and the comment screen opens, which also schedules
        // a rebuild on the next resume.
        log.d("onCommentReply() - hasComment=" + (data != null));
        if (data != null) {
            data.item_type = 6;
            allComments.add(0, data);
            // refresh all comment layout
            onCommentLoadMore(null, commentPresenter.commentCount, commentPresenter.isNoMore);

            // 回复成功时，需要修改底部评论数需要递增
            newsInfo.comment_count++;

            // 回复的list数递增
            commentPresenter.commentCount++;
            // 更新底部显示评论的数字
            footView.setCommentCount(StringUtils.getNum(newsInfo.comment_count));

            // 更新弹幕评论列表
            if (data.subCommentList!=null&&data.subCommentList.size()>0)
                resetBarrageComments(data.subCommentList.get(0));
            else
                resetBarrageComments(data);

            // 打开评论列表页
            openCommentActivity(true);
        }
    }

    @Override
    public void onFinish() {
        //when get left slide back
        finishWithResult();
    }
    //endregion


    /**
     * 添加评论到 弹幕
     *
     * @param hotComments  热门评论
     * @param allComments  全部评论
     */
    public void addBarrageComments(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments) {
        // 添加评论到弹幕列表中
        cacheBarrageComments(hotComments, allComments);

        // 如果开关开着，则需要通知弹幕显示
        if(!SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(),"hide_danmaku",true)){
            // hide_danmaku defaults to true, so the overlay is shown only when the preference was
            // explicitly stored as false.
            log.i("init barrage fragment...");
            showBarrageFragment();
        }
    }

    /**
     * 缓存评论 到 弹幕列表
     *
     * @param hotComments  热门评论
     * @param allComments  全部评论
     */
    private void cacheBarrageComments(List<NewsDetailComment> hotComments, List<NewsDetailComment> allComments) {
        // Appends to the overlay cache, creating it on first use; existing entries are kept.
        if (barrageComments == null) {

            barrageComments = new ArrayList<>();
        }
        if (hotComments != null) {

            barrageComments.addAll(hotComments);
        }
        if (hotComments != null) {

            barrageComments.addAll(allComments);
        }
    }

    /**
     * 加载弹幕fragment
     */
    private void showBarrageFragment() {
        // Needs a non-empty cache and an attached fragment. An overlay found by its tag is reused
        // and shown; otherwise a new one is built from the cache, added to detail_barrage, and its
        // screen area is announced.
        if (barrageComments == null || barrageComments.size() <= 0) {
            log.i("barrageCommintList is null !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("BarrageFragment") != null) {

            barrageFragment = (BarrageFragment) fragmentManager.findFragmentByTag("BarrageFragment");
        }
        if (barrageFragment == null) {

            barrageFragment = BarrageFragment.newInstance(barrageComments);
            fragmentTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            notifyNoInterceptArea();
        } else {

            fragmentTransaction.show(barrageFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 刷新评论的弹幕fragment,
     *
     * @param comments  分页请求到一页没有缓存在弹幕列表中的评论数据
     */
    private void appendBarrageComments(ArrayList<NewsDetailComment> comments) {

        // Feeds one newly loaded page into the overlay; while the overlay is hidden by the
        // preference, the page is only cached.
        if (comments == null) {
            log.i("mAllNewsComments is null, can`t load more !!!");
            return;
        }
        if (barrageComments == null) {

            barrageComments = new ArrayList<>();
        }
        if (SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(),"hide_danmaku",true)){
            barrageComments.addAll(comments);
            log.i("Not need to show barrage !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        log.i("Load more commint !!! mAllNewsComments.size(): " + comments.size());
        // If the overlay is attached, the page is pushed into it and also cached. If it exists but
        // is not attached, the cache is appended after the new page, that list becomes the cache,
        // and the overlay is re-added with it. If there is no overlay, one is built from the
        // current cache.
        if (barrageFragment != null) {
            if (fragmentManager.findFragmentByTag("BarrageFragment") != null) { // 弹幕已显示

                log.i("Load more commint1 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.addComments(comments);
                barrageComments.addAll(comments);
                log.i("Load more commint11 !!! barrageCommintList.size(): " + barrageComments.size());
            } else { // 弹幕未添加，合并缓存后重新添加

                comments.addAll(barrageComments);
                barrageComments = comments;
                log.i("Load more commint2 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.setComments(barrageComments);
                fragmentTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {

            log.i("***********Load more commint3 !!!");
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            fragmentTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            fragmentTransaction.commitAllowingStateLoss();
            notifyNoInterceptArea();
        }
    }
    /**
     * 回复评论时，需要重建弹幕fragment，刷新当前最新的评论
     *
     * @param newsDetailComment
     */
    private void resetBarrageComments(NewsDetailComment newsDetailComment) {
        // Rebuilds the cache from hot comments then all comments and, unless the preference hides
        // the overlay, replaces the overlay with a fresh instance. The argument is only checked
        // for null; the cache contents come from the two lists.
        if (newsDetailComment == null) {
            log.i("newsDetailComment is null !!!");
            return;
        }
        if (barrageComments == null) {
            barrageComments = new ArrayList<>();
            // When the cache is created here for the first time, setBarrageVisible(false) runs
            // before it is filled.
            setBarrageVisible(false);
        }
        barrageComments.clear();
        barrageComments.addAll(hotComments);
        barrageComments.addAll(allComments);
        if (SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(),"hide_danmaku",true)){
            log.i("The user need not show barrage !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (barrageFragment != null) {

            fragmentTransaction.remove(barrageFragment);
        }
        barrageFragment = BarrageFragment.newInstance(barrageComments);
        fragmentTransaction.replace(R.id.detail_barrage, barrageFragment, "BarrageFragment");
        notifyNoInterceptArea();
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 关闭弹幕显示，并告诉 详情页， 将不能遮罩的区域清除
     */
    @Override
    public void closeBarrage() {
        // Removes the overlay if one exists and this fragment is attached, then resets the
        // non-intercept area. barrageFragment keeps its reference, so switchBarrageView can re-add
        // the same instance.
        if (barrageFragment == null || isDetached() || !isAdded()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(barrageFragment);
        transaction.commitAllowingStateLoss();
        // 告诉 详情页， 将不能遮罩的区域清除
        clearNoInterceptArea();
    }



    @Override
    public void onCommentAgree(NewsDetailComment data) {
        // Sends the like, re-binds the matching comment row, then hands the article id to the
        // login guide.
        commentPresenter.agreeComment(data, true);
        // 刷新点赞信息
        refreshCommentLike(data);
        // 引导登录
        GuideLoginManager.showLoginGuide(getActivity(), newsInfo.content_id, 1);
    }

    /**
     * 刷新点赞状态
     */
    private void refreshCommentLike(NewsDetailComment data) {
        // Scans from hotCommentPosition to the end and skips rows that are not comments by
        // catching the ClassCastException. The last row with the same commId wins and is re-bound;
        // a match at index 0 is not re-bound.
        if (data == null || TextUtils.isEmpty(data.commId) || items==null ||items.size()<=0 || adapter==null) {
            log.i("commint list is error !!!");
            return;
        }
        int findPosition = -1;
        int allCommitSize = items.size();
        for (int i =hotCommentPosition; i<allCommitSize; i++){
            if (items.get(i) == null) {
                continue;
            }
            NewsDetailComment itemComment = null;
            try {
                itemComment = (NewsDetailComment) items.get(i);
            }catch (ClassCastException e){
                log.i("ClassCastException e, it's not commint item !!!");
                continue;
            }
            if (data.commId.equals(itemComment.commId)) {// 刷新整条评论数据
                findPosition = i;
            }
        }
        if(findPosition > 0) {
            log.i("刷新对应位置 点赞状态");
            adapter.notifyItemChanged(findPosition);
        }
    }

    /**
     * 刷新弹幕点赞
     */
    @Override
    public void refreshBarrageComment(NewsDetailComment data) {
        if (data == null || TextUtils.isEmpty(data.commId)) {

            log.i("comment is null !!!");
            return;
        }
        log.i("refesh comments agree isPlaying to barrage...");
        // Only an overlay that is attached, as found by its tag, receives the updated comment.
        if (barrageFragment == null || isDetached() || !isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("BarrageFragment")!=null) {// 弹幕已显示

            barrageFragment.refreshComment(data);
        }
    }

    /**
     * 关闭、开启弹幕
     *
     * @param isVisible
     */
    public void switchBarrageView(boolean isVisible) {

        // Showing: an existing overlay gets the current cache and is then shown, or re-added if it
        // was removed; without one, a new overlay is built from a non-empty cache, and an empty
        // cache returns without committing. Hiding removes the overlay and clears the
        // non-intercept area.
        log.i("switchBarrageView isVisible: " + isVisible);
        if (isDetached() || !isAdded()) {
            log.i("This fragment is  Detached !!!");
            return;
        }
        if (isVisible) {

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (barrageFragment != null) {

                barrageFragment.setComments(barrageComments);
                if (fragmentManager.findFragmentByTag("BarrageFragment") != null) {

                    log.i("show barrage ...");
                    fragmentTransaction.show(barrageFragment);
                } else {

                    log.i("add barrage ...");
                    fragmentTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                }
            } else {

                if (barrageComments == null || barrageComments.size() <= 0) {

                    log.i("barrageCommintList is null !!!");
                    return; // no commit
                }
                log.i("barrageFragment is null, new one !!!");
                barrageFragment = BarrageFragment.newInstance(barrageComments);
                fragmentTransaction.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                notifyNoInterceptArea();
            }
            fragmentTransaction.commitAllowingStateLoss();
        } else {

            if (barrageFragment != null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(barrageFragment);
                fragmentTransaction.commitAllowingStateLoss();
                // 告诉 详情页， 将不能遮罩的区域清除
                clearNoInterceptArea();
            } else {

                log.i("barrageFragment is null!!! ");
            }
        }
    }


    /**
     * 通知弹幕所占区域
     *
     */
    private void notifyNoInterceptArea() {

        // Broadcasts a point at the overlay's top and at its left edge plus the
        // detail_barrage_with dimension: a view at x 0, y 600 with a 300-pixel dimension sends
        // (300, 600). barrageX and barrageY keep the sent values.
        if (rootView != null) {

            View barrageView = rootView.findViewById(R.id.detail_barrage);
            float dimension = getResources().getDimensionPixelSize(R.dimen.detail_barrage_with);
            barrageY = barrageView.getY();
            barrageX = barrageView.getX() + dimension;
            // 把位置坐标发给详情页
            Bundle bundle = new Bundle();
            bundle.putFloat("no_intercept_x", barrageX);
            bundle.putFloat("no_intercept_y", barrageY);
            EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
        }
    }

    /**
     * 将不能点击的穿透区域设为（-1，-1），以便可以滑动
     */
    private void clearNoInterceptArea() {
        // Sends the same event with (-1, -1), the same values barrageX and barrageY start with.
        Bundle bundle = new Bundle();
        bundle.putFloat("no_intercept_x", -1);
        bundle.putFloat("no_intercept_y", -1);
        EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
    }

    /**
     * 通知列表页新闻已读，并关闭页面
     */
    public void finishWithResult() {
        // With a non-null extraClass, the item is marked read (ifread 1) and broadcast as
        // ACTION_ON_FLOWNEWS_CHANGED together with extra_class and extra_position; the activity
        // then finishes if one is attached.
        if (extraClass != null) {
            newsInfo.ifread = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onReply(Bundle bundle) {
        // Adds the article to the reply bundle; only a host implementing ICommentReply shows the
        // reply page, and other hosts ignore the call.
        bundle.putParcelable("extra_info", newsInfo);
        if (getActivity() instanceof ICommentReply) {
            ((ICommentReply) getActivity()).showReplyPage(bundle);
        }
    }

    @Override
    public void onClickViewMoreComment() {
        log.d("onClickViewMoreComment()");
        openCommentActivity(false);
    }

    @Override
    public void onContentChanged() {
        // Clears the once-per-content guard set in onScrolled and remeasures the body.
        isLoadingMore = false;
        updateVideoHeights();
    }

    /**
     * 添加评论的回复，并更新评论数
     */
    public void addCommentReplies(NewsDetailComment comment) {
        // addReply returns how many replies it inserted; the counters and the foot bar change only
        // when that number is positive.
        int count = adapter.addReply(comment);
        if (count > 0) {
            newsInfo.comment_count += count;
            commentPresenter.commentCount += count;
            footView.setCommentCount(StringUtils.getNum(newsInfo.comment_count));
        }
    }

    /**
     * 从评论页返回时刷新评论
     */
    public void refreshCommentsOnResume() {
        if (commentPending) {
            commentPending = false;
            onCommentLoadMore(null, commentPresenter.commentCount, commentPresenter.isNoMore);
        }
    }

    private void openCommentActivity(boolean isFromSubmitComment) {
        log.d("openCommentActivity() - isFromSubmitComment=" + isFromSubmitComment);
        // commentPending is set before opening, so returning to this page rebuilds the comment
        // rows once in onResume.
        commentPending = true;
        NewsDetailController.openComments(getActivity(), newsInfo, allComments, hotComments, commentPresenter, isFromSubmitComment);
    }

    /**
     * Switches the web body, the bound native body row and both header icons to the current night
     * mode; other rows are not touched here.
     */
    public void changeSkin() {
        if (webParent != null) {
            webParent.changeSkin();
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
            ((DetailAdapter.DetailContentHolder) viewHolder).contentView.onSkinChange();
        }
        leftButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_back_video_night : R.drawable.skin_header_back_video);
        rightButton.setImageResource(SkinHelper.isNightMode() ? R.drawable.skin_header_more_video_night : R.drawable.skin_header_more_video);
    }

    /**
     * 播放状态监听
     */
    private class MyPlaybackEventListener extends NativeYoutubeVideoFragment.AbsPlaybackEventListener {

        /**
         * Values recorded by the player callbacks. playPosition and duration keep their last
         * positive readings, and playState is 1, 2 or 3 depending on which callback ran last; the
         * read-time code reads playPosition and playState.
         */
        public int playPosition;
        public int duration;
        public int playState;

        /**
         * Records positive duration and position readings, sets state 1 and starts read-time
         * tracking.
         */
        @Override
        public void a(YouTubePlayer player) {
            super.a();
            int time = player.f();
            if (time > 0) {
                duration = time;
            }
            int position = player.e();
            if (position > 0) {
                playPosition = position;
            }
            playState = 1;
            trackReadTime(playState);
        }

        /**
         * Records a positive position reading, sets state 2 and closes the current read interval.
         */
        @Override
        public void b(YouTubePlayer player) {
            int position = player.e();
            if (position > 0) {
                playPosition = position;
            }
            playState = 2;
            trackReadTime(playState);
        }

        /**
         * Sets state 3 without reading a position, so the interval closes at the last stored
         * position.
         */
        @Override
        public void b() {
            super.b();
            playState = 3;
            trackReadTime(playState);
        }

        /**
         * Opens NewsDetailVideoPlayerIFrameYoutubeActivity for the same article, passing it as
         * both info and from, with srcType 4 and the video flag and page source kept, then
         * finishes the current activity. Class and position go along only when extraClass is
         * non-empty.
         */
        @Override
        public void d() {
            Activity activity = NewsDetailVideoPlayerNativeYoutubeFragment.this.getActivity();
            if (activity == null) return;
            Intent intent = new Intent(NewsDetailVideoPlayerNativeYoutubeFragment.this
                    .getActivity(), NewsDetailVideoPlayerIFrameYoutubeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_info", newsInfo);
            bundle.putParcelable("extra_info_from", newsInfo);
            bundle.putInt("extra_src", 4);
            if (!TextUtils.isEmpty(extraClass)) {
                bundle.putString("extra_class", extraClass);
                bundle.putInt("extra_position", position);
            }
            bundle.putBoolean("extra_is_video", isVideo);
            bundle.putInt("extra_page_from", pageFrom);

            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.finish();
        }
    }
    // region read time
    /* video 详情页阅读时长统计任务 */
    private long readStartTime = -1L, readEndTime = -1L;
    /**
     * Set by a one-time query on the first tracking call; while it is true, no time is reported
     * for this article.
     */
    private boolean isReadVideoDone = false;
    private boolean firstRead = true;

    /**
     * Heartbeat period: the reporting task reposts itself every 10 seconds while tracking is
     * active.
     */
    private final long heartbeatIntervalMs = 10 * 1000L;

    /**
     * While a start exists, no end is set and playState is 1, the task reports the gap between the
     * stored playPosition and readStartTime and moves the start up to that position. Example:
     * start 5000 and stored position 15000 report 10000, and the start becomes 15000. A start of 0
     * is not reported by this task. The task always reposts itself; trackReadTime and onDestroy
     * remove it.
     */
    private Runnable readTimeTask = new Runnable() {
        @Override
        public void run() {

            long currentPosition = playbackListener.playPosition;
            if (readStartTime > 0 && readEndTime == -1 && playbackListener.playState == 1
                    && currentPosition > readStartTime) {
                DispatcherUtils.dispatch("add_up_read_video", currentPosition - readStartTime, newsInfo.content_id);
                readStartTime = currentPosition;
            }


            handler.removeCallbacks(this);
            handler.postDelayed(this, heartbeatIntervalMs);
        }
    };
    /**
     * The first call asks the dispatcher whether this video was already read, and a non-Boolean
     * answer counts as read. State 1 sets the start and restarts the heartbeat. States 2 and 3
     * report end minus start when it is positive, reset both to -1 and stop the heartbeat; for
     * example, start 15000 and end 18000 report 3000.
     */
    private void trackReadTime(int playState) {
        if (newsInfo == null) {
            return;
        }
        if (firstRead) {
            firstRead = false;
            Object data = DispatcherUtils.dispatch("is_read_video", newsInfo.content_id);
            isReadVideoDone = data instanceof Boolean ? (boolean) data : true;
        }
        if (isReadVideoDone) {
            return;
        }
        if (playState == 1) {
            readStartTime = playbackListener.playPosition;
            handler.removeCallbacks(readTimeTask);
            handler.postDelayed(readTimeTask, heartbeatIntervalMs);
        } else if (playState == 2 || playState == 3) {
            readEndTime = playbackListener.playPosition;
            if (readEndTime > readStartTime && readEndTime >= 0 && readStartTime >= 0) {
                DispatcherUtils.dispatch("add_up_read_video", readEndTime - readStartTime, newsInfo.content_id);
            }
            readStartTime = readEndTime = -1L;
            handler.removeCallbacks(readTimeTask);
        }
    }
    //endregion

    public void emptyHook() {

    }
}
