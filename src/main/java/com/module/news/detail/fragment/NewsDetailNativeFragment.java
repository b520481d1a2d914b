/*
 * Shows one news article in a RecyclerView backed by a single items list that grows in stages:
 * spacer, title, body and footer rows when the detail arrives, then poll, recommendation, comment
 * and more-recommendation sections from their presenters. Section start indexes live in position
 * fields and finished loads in bits of loadedMask. On Wi‑Fi all four loads run together and
 * loadModules appends them at once when the mask reaches 0x0F; otherwise each callback appends its
 * section and starts the next load. After that, scrolling to the end pages in further
 * recommendations. It also drives read-time and read-rate analytics, a subscription header, a
 * barrage child fragment and state saving through ISaveState.
 */
package com.module.news.detail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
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
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.Base64Code;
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
import com.alnedex.datasdk.model.entity.news.DetailContent;
import com.alnedex.datasdk.model.entity.news.DetailOriginal;
import com.alnedex.datasdk.model.entity.news.DetailTitle;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.alnedex.exoplayer.autoplay.impl.GifAutoPlayer;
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
import com.module.base.widget.LoadingAnimationView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.IDetailAdapterListener;
import com.module.news.detail.IDetailModuleReferee;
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
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.detail.ui.view.CustomRecyclerView;
import com.module.news.detail.ui.view.NewsAdView;
import com.module.news.detail.ui.view.NewsDetailContent;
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
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;
import com.module.news.util.PushDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 列表详情fragment（原生页面）布局
 */
public class NewsDetailNativeFragment extends BaseFragment implements IAutoPlayerListener,
        CommonDividerLinearItemDecoration.IDrawLineReferee, SlidingLayout.OnFinishListener,
        IDetailAdapterListener, IDetailModuleReferee,
        IDataLoadProgressListener, IDetailOverdue, NewsDetailViewPagerLifeCycle,
        BottomPopPresenter.OnTextSizeChangedListener, CommentPresenter.ICommentActionListener, NewsDetailHeader.IHeadClickListener, BarrageSwitch, RefreshBarrageStateToParentPage, RefreshCommentStateToBarrage {


    /**
     * Per-instance number copied from instanceCount in newInstance. It is appended to the
     * SUBSCRIPTION_CHANGED observer key, so each open detail page registers and unregisters its
     * own subscription observer instead of replacing another page's.
     */
    public int fragmentIndex = 0;
    /**
     * Counts every call to the one-argument newInstance across all instances. It is only ever
     * incremented here, so each new fragment gets a larger fragmentIndex than the ones before it.
     */
    public static int instanceCount = 0;

    private RelativeLayout rootView;
    private CustomRecyclerView recyclerView;
    private CommonDividerLinearItemDecoration itemDecoration;
    private NewsDetailWebParent webParent;
    private NewsDetailFootView footView;
    private LoadingAnimationView loadingView;
    private LinearLayoutManager layoutManager;
    private DetailAdapter adapter;
    private ArrayList<BaseObj> items;
    private DetailPresenter detailPresenter;
    private IScrollListener scrollListener;
    private Dialog shareDialog;
    private boolean isDataLoaded = false;
    private boolean isPaused = false;
    /**
     * Highest last-visible adapter index seen so far. updateMaxPosition raises it on every scroll
     * state change and never lowers it.
     */
    private int maxVisiblePosition = -1;
    private GifAutoPlayer gifAutoPlayer;

    /**
     * Full height of the body row at contentPosition. It is the larger of the row's laid-out
     * height and the body view's own maximum content height. It stays 0 until updateVisibleHeights
     * finds the body row on screen, and reportReadProgress sends a rate of 0 while it is 0.
     */
    private int contentHeight;
    /**
     * Pixels of the body row from its top down to the lower edge of the list, capped at the row's
     * bottom. Together with contentHeight it yields the read percentage.
     */
    private int visibleHeight;

    private NewsDetailHeader headerView;

    /**
     * Static, so the last call to the two-argument newInstance sets it for every instance of this
     * class at once.
     */
    private static boolean showAds = true;

    /**
     * Floating copy of the source header, inflated from a ViewStub by bindSubscription. It stays
     * null when the article has no subscribable source, and the scroll listener and click handlers
     * check for that.
     */
    private View subscriptionHeader;

    /**
     * Filled asynchronously by InterestTools in bindSubscription. subscribeInterest reads these
     * two lists to decide whether a channel needs to be added.
     */
    private ArrayList<UserInterest> userInterests;
    private ArrayList<UserInterest> allInterests;

    /**
     * 详情页传递的参数，初始化数据用
     */
    private FlowNewsinfo newsInfo;
    /**
     * Article the user came from. endReadStats reports its id and hex content type with the
     * read-end event.
     */
    private FlowNewsinfo fromNewsInfo = null;
    /**
     * Value 3 marks an article opened from a push notification. Such articles are saved by
     * PushDataHelper, never preload modules on Wi‑Fi, and drop their detail body in onDestroy.
     */
    private int source = 0;
    private String url;
    /**
     * Identifies the list screen that opened this page. When it is non-null, finishWithResult
     * broadcasts the updated article back under this value. parseIntent leaves it null when the
     * extra is absent.
     */
    private String extraClass = "";
    /**
     * Index of the article in the caller's list. It is echoed back by finishWithResult together
     * with extraClass.
     */
    private int position;
    private boolean isFromLock;
    private boolean isVideo;
    /**
     * When it is 1, more recommendations are requested with the article's own scenario; any other
     * value uses a fixed default scenario.
     */
    private int pageFrom;
    /**
     * Present when the page was opened from a shared link. If the loaded article then has
     * link_type 64 or 32768, onNewsLoaded reopens it in another detail mode and closes this page.
     */
    private DeepLinkInfo deepLinkInfo;
    /**
     * 是否初始化过（用于恢复数据时，标记判断用）
     */
    private boolean isInitialized = false;

    /**
     * 要显示的模块具体数据
     */
    private Poll poll;
    /**
     * Recommendation rows to show. The same list object is handed to RecommPresenter and saved in
     * ISaveState. onNewsLoaded clears it before reloading so restored rows are not appended twice.
     */
    private ArrayList<FlowNewsinfo> recommendList;
    private ArrayList<NewsDetailComment> hotCommentList, allCommentList;
    private ArrayList<FlowNewsinfo> moreRecommendList;
    /**
     * Holder that CommentPresenter writes its state into on save and reads back from on restore.
     * It survives recreation inside ISaveState.
     */
    private CommentPresenter.ICommentPresenterSaveState commentSaveState;

    /**
     * 要显示的模块 position，主要有两个用途：1、标记每个模块开始的位置，例如 moreRecommendPosition 为 x，表示 x 之后都是更多推荐内容
     * 2、判断是否是当前要显示的模块，根据不同的模块设置不同的背景
     */
    private int contentPosition = 0;
    /**
     * Index of the item_type 11 footer after the body. It is set only when no paragraph holds an
     * mp4 image; otherwise it stays 0, and the first scroll already counts as reaching the bottom.
     */
    private int bottomPosition = 0;
    /**
     * Index of the poll row, set only when a poll is actually appended.
     */
    private int pollPosition = 0;
    /**
     * Index of the recommendation header row. It stays 0 until recommendations arrive, and
     * originalImageObserver uses that 0 to skip recommendation updates.
     */
    private int recommendPosition = 0;
    /**
     * Index just past the recommendation footer row, that is the items size right after the
     * section is appended.
     */
    private int recommendEndPosition = 0;
    /**
     * Start of the comment section when hot comments exist, or when the section is empty. Both the
     * footer's comment button and onCommentLoadMore use it.
     */
    private int hotCommentPosition = 0;
    /**
     * Start of the comment section when only plain comments exist, or when the section is empty.
     * onCommentLoadMore falls back to it when hotCommentPosition is 0.
     */
    private int allCommentPosition = 0;
    /**
     * Items size right after the comment section. onCommentLoadMore uses it to split off the rows
     * that follow the comments.
     */
    private int listEndPosition = 0;
    /**
     * Index of the more-recommendation header, or 0 before that section exists. getModuleType and
     * onDestroy treat every index from here onward as a more-recommendation row.
     */
    private int moreRecommendPosition = 0;
    /**
     * True when the four module loads run in parallel and are merged by loadModules. False when
     * each callback appends its own section and starts the next load.
     */
    private boolean isWifiLoad = false;
    /**
     * 记录要显示的模块是否已加载完成（用位掩码方式，全部加载完时低 4 位为 15）<br/>
     * 0x01 —— 投票模块<br/>
     * 0x02 —— 推荐模块<br/>
     * 0x04 —— 评论模块<br/>
     * 0x08 —— 更多推荐模块<br/>
     */
    private int loadedMask = 0;
    /**
     * Set while the detail request is in flight, so the retry click and onLazyLoad cannot start a
     * second request.
     */
    private boolean isLoadingData = false;
    /**
     * Created on the thread that constructs the fragment. It carries readTimer and is passed to
     * MoreRecommendPresenter. onDestroy clears every pending message on it.
     */
    private Handler handler = new Handler();

    /**
     * Turns false once the title row scrolls out of the list. After that, a loaded ad for
     * placeholder "13" no longer pulls the list back to the top.
     */
    private boolean isTitleVisible = true;
    /**
     * Set once the list shows the bottom footer, so visible heights are recomputed only on that
     * first arrival. onContentChanged resets it to false.
     */
    boolean hasReachedBottom = false;
    /**
     * Raised by openCommentActivity and consumed by refreshPendingComment on the next onResume.
     * The comment block is then rebuilt with whatever the comment page changed.
     */
    private boolean pendingCommentRefresh = false;

    private CommentPresenter commentPresenter;
    private RecommPresenter recommPresenter;
    private PollPresenter pollPresenter;
    private MoreRecommendPresenter moreRecommendPresenter;
    private BottomPopPresenter bottomPopPresenter;

    /**
     * 记录是否加载更多（只有在 4 个模块全部加载完之后才可加载更多）
     */
    private boolean isLoadingMore = false;

    /**
     * Sets the static showAds flag for all instances before creating the fragment.
     */
    public static NewsDetailNativeFragment newInstance(Intent intent, boolean isUseNativeShowAd) {
        LogFactory.createLog();
        showAds = isUseNativeShowAd;
        return newInstance(intent);
    }

    /**
     * Wraps the launching Intent as the "data" argument. initData later unpacks it through
     * parseIntent when the view is first created.
     */
    public static NewsDetailNativeFragment newInstance(Intent intent) {
        NewsDetailNativeFragment fragment = new NewsDetailNativeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", intent);
        fragment.setArguments(bundle);
        instanceCount++;
        fragment.fragmentIndex = instanceCount;
        return fragment;
    }

    /**
     * The host activity is cast to IScrollListener. When the cast fails the exception is caught,
     * scrollListener stays null, and onScrolled skips direction callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            scrollListener = (IScrollListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the view only once per fragment instance. Later calls return the same rootView with
     * its list and adapter intact. If initData fails because no article could be parsed, the host
     * activity is finished.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.news_detail_native_fragment, container, false);

            // The order matters: registerObservers uses loadingView and recyclerView found by
            // bindViews, and setupAdapter installs the layout manager and adapter created in
            // initData.
            if (initData()) {
                bindViews(rootView);
                registerObservers();
                setupAdapter();
            } else {
                getActivity().finish();
            }
        }

        // onLazyLoad checks this flag, so the first detail request cannot start before the views
        // exist.
        setFragmentViewCreated(true);

        return rootView;
    }

    /**
     * Resumes a bound web body, rebuilds the comment block if the comment page was opened, then
     * restarts read-time tracking. onPause undoes these steps in reverse.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (webParent != null) {
            webParent.onResume();
        }

        // 刷新等待处理的“发评论”请求
        refreshPendingComment();

        startReadStats();
    }

    /**
     * The read-progress rate is reported before endReadStats flushes the pending read time. Both
     * steps run before the superclass pause.
     */
    @Override
    public void onPause() {
        if (webParent != null) {
            webParent.onPause();
        }

        if (null != commentPresenter) {
            commentPresenter.onPause();
        }

        reportReadProgress();

        endReadStats();

        super.onPause();
    }

    /**
     * Collapses any open comment input when the page leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != commentPresenter) {
            commentPresenter.hideCommentInput();
        }
    }

    /**
     * Saves unseen more-recommendation rows, releases the web body, observers, presenters and
     * adapter, then reports final analytics.
     */
    @Override
    public void onDestroy() {
        // Push articles drop their loaded detail body here.
        if(newsInfo != null && 3 == source){
            newsInfo.newsDetailInfo = null;
        }

        // The loop walks from the more-recommendation header toward the end, stopping short of the
        // final item. It keeps rows of types 30–34 whose displayCount is still 0, meaning they
        // were never attached on screen. These rows are retyped to 101 and saved as unread under
        // the article's scenario.
        if (null != items && 0 < moreRecommendPosition) {
            ArrayList<FlowNewsinfo> list = new ArrayList<>();
            for (int i = moreRecommendPosition; i > 0 && i < items.size()-1; i++) {
                if (BaseObj.isType30To34(items.get(i)) && 0 == ((FlowNewsinfo) items.get(i)).displayCount) {
                    items.get(i).item_type = 101;
                    list.add((FlowNewsinfo) items.get(i));
                }
            }
            NewsCacheMgr.getInstance().saveUnreadNews(newsInfo.scenario, list);
        }

        if (webParent != null) {
            webParent.onDestroy();
        }

        // Removes the repeating readTimer and any other posted work, so nothing runs against the
        // released views.
        handler.removeCallbacksAndMessages(null);
        // Each unregister call uses the same action and key that registerObservers used, including
        // the fragmentIndex suffix on the subscription key.
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        EventEye.unRegisterObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", originalImageObserver);
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", adObserver);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", "NewsDetailNativeFragment" + fragmentIndex, subscriptionObserver);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver("NewsDetailNativeFragment", netObserver, BaseMainApplication.getInstance());

        if (null != detailPresenter) {
            detailPresenter.release();
        }
        if (null != pollPresenter) {
            pollPresenter.release();
        }
        if (null != commentPresenter) {
            commentPresenter.onDestroy();
        }

        if (null != bottomPopPresenter) {
            bottomPopPresenter.release();
        }

        // The adapter is set to null after release. Later observer or ad callbacks check for null
        // and then skip their notify calls.
        if (null != adapter) {
            adapter.release();
            adapter = null;
        }
        if (source == 3) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "push_back2channel", newsInfo.title);
        }
        // The network timing report is skipped while the whole app is exiting. The boolean tells
        // it whether this page came from a push.
        if (!BaseMainApplication.getInstance().isAppExit()) {
            NetTimeConsumeStatistics.report(source == 3);
        }
        DialogFactory.dismiss(shareDialog);
        shareDialog = null;
        // Tells the data component which article was just viewed, keyed by its content id.
        if (newsInfo != null) {
            // 通知数据组件，当前查看的新闻 id
            DispatcherUtils.dispatch("set_read_news", newsInfo.content_id);
        }
        super.onDestroy();
    }

    /**
     * Pager hook for becoming the visible page. It restarts read statistics the same way onResume
     * does.
     */
    public void onPageShow() {
        startReadStats();
    }

    /**
     * Pager hook for leaving the visible page. It mirrors onPause: the read rate is reported
     * first, then the read time is flushed.
     */
    public void onPageHide() {
        reportReadProgress();
        endReadStats();
    }

    /**
     * On first creation newsInfo is null, so the arguments are parsed and empty module containers
     * are made. After onRestoreState, newsInfo and the lists are already set from the saved state,
     * so only isInitialized is raised. Both paths then build the presenters around those same list
     * objects and create a fresh empty items list.
     */
    private boolean initData() {
        if (newsInfo == null) {
            Bundle arguments = getArguments();
            // A parseIntent result of false, meaning no article in the extras, makes onCreateView
            // finish the activity. Without arguments the parse is skipped and setup continues.
            if (arguments != null && !parseIntent((Intent) arguments.getParcelable("data"))) {
                return false;
            }
            // 初始化投票模块数据
            poll = new Poll();
            // 初始化推荐模块数据
            recommendList = new ArrayList<>(5);
            // 初始化评论模块数据
            hotCommentList = new ArrayList<>();
            allCommentList = new ArrayList<>();
            // 初始化更多推荐模块数据
            moreRecommendList = new ArrayList<>();
            // 评论状态数据初始化
            commentSaveState=new CommentPresenter.ICommentPresenterSaveState();
        } else {
            isInitialized = true;
        }

        // Every presenter receives the same newsInfo and module lists the fragment reads. The
        // fragment itself is passed as the listener for each presenter's load callbacks.
        detailPresenter = new DetailPresenter(getActivity(), newsInfo, this, this);
        pollPresenter = new PollPresenter(getActivity(), newsInfo, poll, this);
        recommPresenter = new RecommPresenter(getActivity(), newsInfo, recommendList, this);
        commentPresenter = new CommentPresenter(getActivity(), newsInfo, hotCommentList, allCommentList, this, this);
        commentPresenter.isInDetail = true;
        moreRecommendPresenter = new MoreRecommendPresenter(this);
        bottomPopPresenter = new BottomPopPresenter(getActivity(), this, newsInfo,this::toggleBarrage);

        items = new ArrayList<>();
        adapter = new DetailAdapter(getActivity(), items, newsInfo, extraClass, pollPresenter, commentPresenter, this, this, this);
        layoutManager = new LinearLayoutManager(getContext());
        // Runs after CommentPresenter is constructed, so saved comment state, or the empty holder
        // on first creation, is applied to the new presenter.
        commentPresenter.restoreState(commentSaveState);

        initReadFlags();

        return true;
    }

    /**
     * Runs on every global layout of the list, but binds only once. It checks for a web article,
     * an unset webParent, and a laid-out web holder at contentPosition. Until all three hold, only
     * a log line is written.
     */
    private void bindWebView() {
        if (isWebPage() && webParent == null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
            if (viewHolder instanceof DetailAdapter.DetailWebHolder) {
                webParent = (NewsDetailWebParent) ((DetailAdapter.DetailWebHolder) viewHolder).itemView;
                webParent.setIProgressListener(new IProgressBarListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (headerView != null) {
                            headerView.setProgress(progress);
                        }
                    }

                    // If scrolling has not measured the body yet, the heights are measured when
                    // the page finishes loading, so the read rate has a base.
                    @Override
                    public void onComplete() {
                        if (contentHeight == 0) {
                            updateVisibleHeights();
                        }
                        if (headerView != null) {
                            headerView.dismissProgressbar();
                        }
                    }
                });
                // The fragment's own onResume ran while webParent was still null, so the freshly
                // bound web body is resumed and focused here.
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
     * Link types 1 and 8192 render the body in a web holder. onNewsLoaded also omits the title row
     * for these two types.
     */
    private boolean isWebPage() {
        return null != newsInfo && (newsInfo.link_type == 1 || newsInfo.link_type == 8192);
    }

    private void bindViews(ViewGroup rootView) {
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.news_detail_native_recyclerView);
        // This listener stays registered for the life of the view. bindWebView returns right away
        // once webParent is set.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bindWebView();
            }
        });

        footView = (NewsDetailFootView) rootView.findViewById(R.id.news_detail_native_foot_view);
        loadingView = (LoadingAnimationView) rootView.findViewById(R.id.news_detail_native_loading_view);
        headerView = (NewsDetailHeader) rootView.findViewById(R.id.news_detail_native_header);
        headerView.setHeadClickListener(this);
    }

    /**
     * Passed to BottomPopPresenter as a method reference, so the bottom panel's barrage switch
     * shows or removes the barrage fragment.
     */
    public void toggleBarrage(boolean visibility) {
        switchBarrageView(visibility);
    }

    /**
     * Registers the collect, original-image, ad, subscription and network observers under the keys
     * that onDestroy removes. It also wires the retry button and the list's scroll and attach
     * listeners.
     */
    private void registerObservers() {
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);
        EventEye.registerObserver("ACTION_ON_LOADING_ORIGINIMAGE", "NewsDetailNativeFragment", originalImageObserver);
        EventEye.registerObserver("ACTION_ON_AD_BACK", "NewsDetailNativeFragment", adObserver);
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", "NewsDetailNativeFragment" + fragmentIndex, subscriptionObserver);
        NetBroadReceiverUtil.registerNetBroadReceiver("NewsDetailNativeFragment", netObserver, BaseMainApplication.getInstance());
        loadingView.setClickListener(new LoadingAnimationView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Retry only starts a load when the list is still empty and no request is running.
                // This is the same guard that onLazyLoad uses.
                if (!isLoadingData && items != null && items.size() == 0) {
                    footView.setVisibility(View.GONE);
                    loadingView.showAnimation(0);
                    detailPresenter.loadDetail();
                    isLoadingData = true;
                }
            }
        });
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVisibleHeights();

                    // When the row just above the body, which holds the source header, is partly
                    // scrolled off, the list scrolls back by the hidden part. Example: a 120 px
                    // header with 40 px visible gives dy = -80, so the whole header shows again.
                    int currentPos = layoutManager.findFirstVisibleItemPosition();
                    if (currentPos == contentPosition - 1) {
                        View itemView = layoutManager.findViewByPosition(contentPosition - 1);
                        if (itemView != null) {
                            View header = itemView.findViewById(R.id.subscription_container);
                            if (header != null) {
                                Rect rect = new Rect();
                                header.getGlobalVisibleRect(rect);
                                recyclerView.smoothScrollBy(0, rect.height() - header.getHeight());
                            }
                        }
                    }

                    // 加载更多
                    if ((loadedMask & 0x0F) == 0x0F && !isLoadingMore) {
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (adapter != null && lastPos >= adapter.getItemCount() - 1) {
                            // Posted so the final row, normally the load-more footer, is rebound
                            // after the current scroll pass.
                            recyclerView.post(() -> notifyAdapterItem(lastPos));

                            isLoadingMore = true;
                            String scenario;
                            if (1 == pageFrom) {
                                scenario = newsInfo.scenario;
                            } else {
                                scenario = "0x010100";
                            }
                            moreRecommendPresenter.loadMoreRecommend(scenario, isVideo, handler);
                        }
                    }
                }

                updateMaxPosition();
            }

            private void notifyAdapterItem(int position) {
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves larger than the touch slop count as activity. reportReadTime stops adding
                // time once the last such move is more than 15.5 s old.
                int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(dy) > scaledTouchSlop) {
                    lastScrollTime = System.currentTimeMillis();
                }
                // Cross-fades the header inside the list and the floating subscriptionHeader.
                // Example: the in-list header is 100 px tall with 30 px visible, so rate = 0.3; it
                // gets alpha 0.3 and the floating copy gets 0.7.
                if (subscriptionHeader != null) {
                    int currentPos = layoutManager.findFirstVisibleItemPosition();
                    View sheader = null;
                    View itemView = layoutManager.findViewByPosition(contentPosition - 1);
                    if (itemView != null) {
                        sheader = itemView.findViewById(R.id.subscription_container);
                        if (sheader != null) {
                            if (currentPos < contentPosition - 1) {
                                // 滚动到原来的 header，显示原来的，隐藏另外一个
                                sheader.setAlpha(1f);
                                subscriptionHeader.setAlpha(0f);
                            } else if (currentPos == contentPosition - 1) {
                                // 正在滚动，动态计算透明度
                                Rect rect = new Rect();
                                sheader.getGlobalVisibleRect(rect);
                                float rate = (float) rect.height() / sheader.getHeight();
                                sheader.setAlpha(rate);
                                subscriptionHeader.setAlpha(1 - rate);
                            } else {
                                // 滚动到新的 header，显示出新的，隐藏原来的
                                sheader.setAlpha(0f);
                                subscriptionHeader.setAlpha(1f);
                            }
                        }
                    } else {
                        if (currentPos < contentPosition - 1) {
                            // 滚动到原来的 header，显示原来的，隐藏另外一个
                            subscriptionHeader.setAlpha(0f);
                        } else if (currentPos == contentPosition - 1) {
                            // 当前的 itemView 不存在，保持原透明度
                        } else {
                            // 滚动到新的 header，显示出新的，隐藏原来的
                            subscriptionHeader.setAlpha(1f);
                        }
                    }
                }

                // Direction is sent only for moves beyond ChannelFragment.scrollThreshold and only
                // while the host has not locked scrolling. true means downward.
                if (scrollListener != null && !scrollListener.isScrollLocked()) {
                    if (dy != 0 && Math.abs(dy) > ChannelFragment.scrollThreshold) {
                        int scrollDirection = dy > 0 ? 1 : 2;
                        scrollListener.onScrollDirectionChanged(scrollDirection == 1);//通知滚动方向，1表示向下滚动 2表示向上滚动
                    }
                }

                // Native bodies are measured on their first scroll. Web bodies are measured from
                // the web page's onComplete instead.
                if (contentHeight == 0 && !isWebPage()) {
                    updateVisibleHeights();
                }

                // The first time the bottom footer becomes visible, the heights are re-measured,
                // so a full read reports close to 100.
                if (!hasReachedBottom
                        && NewsDetailNativeFragment.this.recyclerView.getLastVisiblePosition() >= bottomPosition) {
                    hasReachedBottom = true;
                    updateVisibleHeights();
                }
            }
        });
        // Attach and detach events start and stop poll views and are forwarded to the adapter.
        // Each FlowNewsinfo row's displayCount is bumped on attach, and onDestroy reads that count
        // to find rows never shown.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).resume();
                }
                if (adapter != null) {
                    adapter.onChildAttached(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                }
                int adapterPosition = recyclerView.getChildAdapterPosition(view);
                if (adapterPosition >= 0 && adapterPosition < items.size()) {
                    if (items.get(adapterPosition) instanceof FlowNewsinfo) {
                        ((FlowNewsinfo) items.get(adapterPosition)).displayCount++;
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view instanceof NewsDetailPollView) {
                    ((NewsDetailPollView) view).stop();
                }
                if (adapter != null) {
                    adapter.onChildDetached(recyclerView, view, recyclerView.getChildAdapterPosition(view));
                    // Only a title view of an article with a non-empty title clears
                    // isTitleVisible. Nothing in this listener sets it back to true.
                    boolean hasTitle = newsInfo != null && !TextUtils.isEmpty(newsInfo.title);
                    if (view != null && view instanceof NewsDetailTitleView && hasTitle) {
                        isTitleVisible = false;
                        LogFactory.createLog().i("Seiya onChildViewDetachedFromWindow");
                    }
                }
            }
        });
    }

    /**
     * Installs the layout manager, dividers, ad callback and adapter. It then attaches
     * GifAutoPlayer, which calls back into findVideoInfo and isViewPlayable.
     */
    private void setupAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        addDecoration();
        adapter.setAdLoadCallBack(new NewsAdView.AdLoadCallBack() {
            @Override
            public void onAdLoaded(AdModel adModel) {
                // For placeholder "13", and only while the title is still attached, the list
                // scrolls back to the top 80 ms after the ad loads, so the ad at the top stays in
                // view.
                if ("13".equals(adModel.adPlaceHolder) && null != getView() && isTitleVisible) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }, 80);
                    View ad = adModel.getAdView();
                    // For the platform name checked here, the list also jumps to the top on the ad
                    // view's first layout change. The listener removes itself after that one jump.
                    if ("Adtiming".equals(adModel.getPlatform()) && null != ad) {
                        ad.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                recyclerView.scrollToPosition(0);
                                v.removeOnLayoutChangeListener(this);
                            }
                        });
                    }
                }
            }
        });
        // Ad type 1 is chosen when the host detail activity disables detail ads. onNewsLoaded
        // makes the same choice when the article's displayDetailAd is 0.
        if (getActivity() instanceof NewsDetailNativeActivity && !((NewsDetailNativeActivity) getActivity()).showDetailAd) {
            adapter.setAdType(1);
        }
        recyclerView.setAdapter(adapter);

        gifAutoPlayer = new GifAutoPlayer();
        gifAutoPlayer.attach(this, recyclerView, this);
    }

    /**
     * First-load trigger. It needs a created view, a visible and non-hidden fragment, no request
     * in flight, and an empty list, so repeated visibility changes do not reload.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden() && !isLoadingData
                && items != null && items.size() == 0) {
            footView.setVisibility(View.GONE);
            loadingView.showAnimation(0);
            detailPresenter.loadDetail();
            isLoadingData = true;
        }
    }

    /**
     * Copies the page's inputs and module lists into an ISaveState. Only a generated key goes into
     * outState, while the parcel itself is handed to IssueTransactionTooLargeException under that
     * key. The key is built from the content id and this instance's hashCode and then
     * Base64-encoded.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState state = new ISaveState();
        state.newsInfo = newsInfo;
        state.fromInfo = fromNewsInfo;
        state.source = source;
        state.url = url;
        state.extraClass = extraClass;
        state.position = position;
        state.isFromLock = isFromLock;
        state.isVideo = isVideo;
        state.pageFrom = pageFrom;
        state.deepLinkInfo = deepLinkInfo;
        state.poll = poll;
        state.recommendList = recommendList;
        state.hotCommentList = hotCommentList;
        state.allCommentList = allCommentList;
        state.moreRecommendList = moreRecommendList;

        // 持久化保存当前评论状态信息
        if(null!=commentPresenter){
            commentPresenter.saveState(commentSaveState);
        }
        state.commentSaveState = commentSaveState;

        String id = "detail_" + Base64Code.encode("id=" + (newsInfo != null ? newsInfo.content_id : null) + "&hash=" + hashCode());
        outState.putString("scenario", id);
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, id, state);
    }

    /**
     * Reads the parcel back with the key stored under "scenario". If it cannot be found, every
     * field keeps its current value. initData later sees the non-null newsInfo and skips parsing
     * the arguments.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        ISaveState state = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(savedInstanceState, savedInstanceState.getString("scenario"));
        if (state != null) {
            newsInfo = state.newsInfo;
            fromNewsInfo = state.fromInfo;
            source = state.source;
            url = state.url;
            extraClass = state.extraClass;
            position = state.position;
            isFromLock = state.isFromLock;
            isVideo = state.isVideo;
            pageFrom = state.pageFrom;
            deepLinkInfo = state.deepLinkInfo;
            poll = state.poll;
            recommendList = state.recommendList;
            hotCommentList = state.hotCommentList;
            allCommentList = state.allCommentList;
            moreRecommendList = state.moreRecommendList;
            commentSaveState=state.commentSaveState;

            // 在内存重建的时候，需要重新恢复持久化的评论状态信息
            if(null != commentPresenter){
                commentPresenter.restoreState(commentSaveState);
            }
        }
    }

    /**
     * Sets the bundle's class loader to this class's loader before reading, so the app's
     * Parcelable extras can be unmarshalled. It returns true only when an article was found. A
     * non-empty "url" extra overrides the article's url, and source defaults to 1 when the extra
     * is absent.
     */
    public boolean parseIntent(Intent intent) {
        boolean handled = false;
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                data.setClassLoader(getClass().getClassLoader());
                newsInfo = data.getParcelable("extra_info");
                fromNewsInfo = data.getParcelable("extra_info_from");
                position = data.getInt("extra_position", 0);
                extraClass = data.getString("extra_class");
                source = data.getInt("extra_src", 1);
                url = data.getString("url");
                isFromLock = data.getBoolean("isFromLock");
                isVideo = data.getBoolean("extra_is_video");
                pageFrom = data.getInt("extra_page_from");
                deepLinkInfo = data.getParcelable("extra_external_link_info");
                if (!TextUtils.isEmpty(url) && newsInfo != null) {
                    newsInfo.url = url;
                }
                if (deepLinkInfo != null) {
                    AnalysisProxy.onEvent(getContext(), "task_h5share_click");
                }
            }
            if (newsInfo != null) {
                handled = true;
                if (source == 3) {
                    // 推送新闻
                    PushDataHelper.getInstance().savePushNews(newsInfo, newsInfo.list_images);
                }
            }
        }
        return handled;
    }

    /**
     * Binds the bottom bar to the loaded detail. It can only run after onNewsLoaded, because it
     * reads newsInfo.newsDetailInfo.
     */
    private void setupFootView() {
        footView.bind(newsInfo, newsInfo.newsDetailInfo, new NewsDetailFootView.FootViewCallBack() {
            @Override
            public void onCommentInputClick() {
                if (null != newsInfo && null != newsInfo.newsDetailInfo) {
                    // An allow_comment value of 0 opens the input; any other value shows the
                    // "comments disabled" toast.
                    if (0 == newsInfo.newsDetailInfo.allow_comment) {
                        commentPresenter.showCommentInput();
                    } else {
                        ToastUtils.show(BaseMainApplication.getInstance(), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_not_comment), 1000);
                    }
                }
            }

            @Override
            public void onMoreClick() {
                if (null != bottomPopPresenter) {
                    bottomPopPresenter.showPanel();
                }
            }

            @Override
            public void onCommentListClick() {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_comments");
                // With any comment loaded, the full comment page opens. Otherwise the list jumps
                // to the comment section, but only once it has a position above 0.
                if (!ListUtils.isEmpty(hotCommentList) || !ListUtils.isEmpty(allCommentList)) {
                    // 打开评论页面
                    openCommentActivity(false);
                } else {
                    // 滚动到评论位置
                    if (hotCommentPosition > 0) {
                        layoutManager.scrollToPositionWithOffset(hotCommentPosition, 0);
                    }
                }
            }

            @Override
            public void onShareClick(View chooseMenuAnchor) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("from", "article_bottom_share");
                    jsonObject.put("content_id", newsInfo.content_id);
                    jsonObject.put("content_type", StringUtils.intToHexString(newsInfo.content_type, 8));
                    jsonObject.put("scenario", newsInfo.scenario);
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_share",jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any dialog still showing is dismissed before a new one is built, so only one
                // share dialog is held at a time.
                DialogFactory.dismiss(shareDialog);
                shareDialog = null;
                shareDialog = new ShareDialog.Builder(getContext(), new ShareDialog.OnWhichOneChoose() {
                    @Override
                    public void onChoose(Dialog dialog, int which) {
                        try {
                            dialog.dismiss();
                            // The H5 flag is set only for choice 0 on the single scenario compared
                            // here.
                            boolean isH5 = which == 0 && "0x010125".equals(newsInfo.scenario);
                            ShareUtil.shareNews((Activity) getContext(), which, newsInfo, newsInfo.share_url, isH5, "article_bottom_share");
                            ShareEventUtil.reportShareEventWithScenario(getContext(), which, "article_bottom_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
                shareDialog.show();
            }

            @Override
            public void onFacebookShareClick(View shareFacebookBtnAnchor) {
                try {
                    boolean isH5 = ("0x010125".equals(newsInfo.scenario));
                    // Choice 0 is the direct share. It becomes -1 when CommonUtil says the system
                    // share sheet should be used.
                    int which = 0;
                    if(CommonUtil.useSystemShare()){
                        which = -1;
                    }
                    ShareUtil.shareNews((Activity) getContext(), which, newsInfo, newsInfo.share_url, isH5, "article_bottom_facebook_share");
                    ShareEventUtil.reportShareEventWithScenario(getContext(), which, "article_bottom_facebook_share", newsInfo.content_id, newsInfo.content_type, newsInfo.scenario);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True when the data component says this article was already read, or when its answer is not a
     * Boolean. In that case the read timer is never started and no read time is reported.
     */
    private boolean isReadRecorded;// 阅读时长
    /**
     * False for the fixed list of scenarios in initReadFlags. reportReadTime returns early for
     * those articles.
     */
    private boolean shouldReportRead;

    private final long refreshIntervalMs = 1000L; //每1秒回写阅读时间
    private long lastScrollTime = System.currentTimeMillis();//最后一次滑动时间
    /**
     * -1 until startReadStats first stamps the time. The final partial tick measures from this
     * value.
     */
    private long lastTickTime = -1L;//记录上次回写时间
    /**
     * Active reading time not yet reported, in milliseconds. Each 5000 ms chunk is sent, and the
     * remainder is flushed at the end.
     */
    private long readDurationMs = 0L;

    /**
     * Sends the article-start event and starts the one-second readTimer for unread articles.
     * Because getPageMode returns only 1 or 2, the page_mode argument is always attached.
     */
    private void startReadStats() {
        int page_mode = getPageMode();

        HashMap<String, String> args = null;
        if (page_mode != 0) {
            args = new HashMap<>();
            args.put("page_mode", String.valueOf(page_mode));
        }
        log.i("阅读时长统计 原生页 start pageMode:" + page_mode);
        AnalysisProxy.reportArticleEvent(newsInfo, 1, args);

        if (!isReadRecorded) {
            lastTickTime = System.currentTimeMillis();
            // Removing the timer before posting keeps repeated onResume and onPageShow calls from
            // stacking several timers.
            handler.removeCallbacks(readTimer);
            handler.postDelayed(readTimer, refreshIntervalMs);
        }
        // The push flag is cleared after the first dispatch, so the push-read task is counted once
        // per article.
        if (null != newsInfo && newsInfo.isPush) {
            newsInfo.isPush = false;
            // 打点
            DispatcherUtils.dispatch("task_daily_news_read_push_news", newsInfo.content_id);
        }
    }

    /**
     * Sends the article-end event with the source article's id and type. For unread articles it
     * then records the final partial second and stops the timer.
     */
    private void endReadStats() {
        String param1 = null, param2 = null;
        if (null != fromNewsInfo) {
            param1 = fromNewsInfo.content_id;
            param2 = StringUtils.intToHexString(fromNewsInfo.content_type, 8);
        }
        log.i("阅读时长统计 原生页 end");
        AnalysisProxy.reportArticleEnd(newsInfo, param1, param2);

        if (!isReadRecorded) {
            reportReadTime(true);
            handler.removeCallbacks(readTimer);
        }
    }

    /**
     * Link type 256 is reported as page mode 2, and every other type as 1.
     */
    private int getPageMode() {
        if (newsInfo.link_type == 256) {
            return 2;
        }
        return 1;
    }

    /**
     * Does nothing until the body row is reached or laid out. Example: a body row with top -300 px
     * and bottom 1700 px in a 1000 px list gives visibleHeight = 1000 - (-300) = 1300 and, with no
     * larger content height, contentHeight = 2000.
     */
    private void updateVisibleHeights() {
        if (layoutManager != null && recyclerView != null) {
            if (layoutManager.findLastVisibleItemPosition() < contentPosition) {
                // 显示的都是加载前的内容，跳过
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
            if (holder != null && holder.itemView != null) {
                int maxContentHeight = 0;
                if (holder.itemView instanceof NewsDetailContent) {
                    maxContentHeight = ((NewsDetailContent) holder.itemView).getMaxContentHeight();
                } else if (holder.itemView instanceof NewsDetailWebParent) {
                    maxContentHeight = ((NewsDetailWebParent) holder.itemView).getMaxContentHeight();
                }

                contentHeight = Math.max(holder.itemView.getHeight(), maxContentHeight);
                visibleHeight = Math.min(holder.itemView.getBottom(), recyclerView.getHeight())
                        - holder.itemView.getTop();
            }
        }
    }

    /**
     * Integer percentage of the body seen. Using the numbers from updateVisibleHeights, 1300 * 100
     * / 2000 = 65. With contentHeight still 0 the rate sent is 0.
     */
    private void reportReadProgress() {
        int rate = 0;
        if (0 < contentHeight) {
            rate = (int) (visibleHeight * 100.0f / contentHeight);
        }
        AnalysisProxy.reportReadRate(newsInfo, rate);
    }

    @Override
    public void onBackClick(View headLeftButton) {
        finishWithResult();
    }

    /**
     * Hides the soft keyboard and the comment input first, so the bottom menu is not covered.
     */
    @Override
    public void onMoreClick(View moreRight) {
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "article_more_option");
        InputMethodManager imm = (InputMethodManager) BaseMainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 强制隐藏输入法键盘
        if (null != imm) {
            imm.hideSoftInputFromWindow(moreRight.getWindowToken(), 0);
        }

        // 收起评论框
        commentPresenter.hideCommentInput();

        // 弹出底部功能菜单
        bottomPopPresenter.showMoreMenu();
    }

    /**
     * When the body holder is on screen, it re-measures its text size now. Otherwise the adapter
     * is flagged to apply the size when the body is next bound.
     */
    @Override
    public void onTextSizeChanged() {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
            ((DetailAdapter.DetailContentHolder) viewHolder).contentView.checkSize();
        } else if (viewHolder instanceof DetailAdapter.DetailWebHolder) {
            ((NewsDetailWebParent) ((DetailAdapter.DetailWebHolder) viewHolder).itemView).checkSize();
        } else {
            adapter.setContentSizeChanged(true);
        }
    }

    /**
     * 新闻详情加载完成
     * @param newsInfo
     */
    @Override
    public void onNewsLoaded(FlowNewsinfo newsInfo) {
        // isLoadingData is cleared before the result is checked, so a failed load can be retried.
        // A null result or missing detail shows the network error when offline and the
        // load-failure state otherwise.
        isLoadingData = false;
        if (newsInfo == null || newsInfo.newsDetailInfo == null) {
            if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
                loadingView.showNetworkError();
            } else {
                loadingView.showLoadDataFailStatus();
            }
            return;
        }

        if (null != deepLinkInfo && (newsInfo.link_type == 64 || newsInfo.link_type == 32768)) {
            // 网页分享，转跳到网页详情
            NewsDetailController.startNewsDetailFromPosition(getActivity(), newsInfo, 0, null, true, 2);
            finishWithResult();
            return;
        }
        // Articles from the two search scenarios compared here are flagged as such in reading
        // history.
        boolean isFromSearchTab = "0x0308ff".equals(newsInfo.scenario) || "0x0712ff".equals(newsInfo.scenario);
        HistoryNewsSource.getInstance().addHistory(newsInfo, isFromSearchTab, null);

        // 同步详情数据和关注信息
        this.newsInfo.newsDetailInfo = newsInfo.newsDetailInfo;
        this.newsInfo.subscriptionStatus = newsInfo.subscriptionStatus;

        if (0 == newsInfo.displayDetailAd) {
            adapter.setAdType(1);
        }

        loadingView.hideAnimation();
        footView.setVisibility(View.VISIBLE);
        setupFootView();
        // A spacer row of item_type 10 leads the list for the six link types listed.
        if (newsInfo.link_type == 2
                || newsInfo.link_type == 4
                || newsInfo.link_type == 256
                || newsInfo.link_type == 1
                || newsInfo.link_type == 8192
                || newsInfo.link_type == 4096) {
            BaseObj subscribeTopSpace = new BaseObj();
            subscribeTopSpace.item_type = 10;
            items.add(subscribeTopSpace);
        }

        if (newsInfo.link_type != 1 && newsInfo.link_type != 8192) {
            DetailTitle menu = new DetailTitle(newsInfo);
            items.add(menu);
        }
        // contentPosition is the body row's index. Example: link_type 2 gives spacer 0, title 1
        // and body 2; link_type 1 has no title row, so the body is at 1. For link_type 64 no body
        // row is added, and the index falls on the DetailOriginal row.
        int startPos = items.size();
        contentPosition = startPos;
        if (newsInfo.link_type != 64) {
            DetailContent content = new DetailContent(newsInfo);
            items.add(content);
        }

        DetailOriginal original = new DetailOriginal(newsInfo);
        items.add(original);

        // The item_type 11 bottom marker, and with it bottomPosition, is added only when no
        // paragraph image has the mp4 format.
        boolean isHaveVideo = false;
        if (null != newsInfo && null != newsInfo.newsDetailInfo && null != newsInfo.newsDetailInfo.paragraphs) {
            for (NewsDetailParagraph paragraph : newsInfo.newsDetailInfo.paragraphs) {
                if (null != paragraph.paragraph_image && "mp4".equalsIgnoreCase(paragraph.paragraph_image.format)) {
                    isHaveVideo = true;
                    break;
                }
            }
        }
        if (!isHaveVideo) {
            bottomPosition = items.size();
            BaseObj down = new BaseObj();
            down.item_type = 11;
            items.add(down);
        }

        if (null != adapter) {
            adapter.notifyItemRangeInserted(startPos, items.size() - startPos);
        }
        // 模块数据重新加载，清空恢复的旧数据
        recommendList.clear();
        hotCommentList.clear();
        allCommentList.clear();
        // wifi模式，预加载更多推荐模块内容
        isWifiLoad = NetworkUtil.isWifiConnected(BaseMainApplication.getInstance()) && source != 3;
        adapter.loadStepByStep = !isWifiLoad;
        if (isWifiLoad) {
            pollPresenter.loadPoll();
            recommPresenter.loadRecommend();
            commentPresenter.loadComments();
            String scenario;
            if (1 == pageFrom) {
                scenario = newsInfo.scenario;
            } else {
                scenario = "0x010100";
            }
            moreRecommendPresenter.loadMoreRecommend(scenario, isVideo, handler);
        } else {
            pollPresenter.loadPoll();
        }

        // The subscription header is set up last, after the body rows and module loads have been
        // started.
        loadSubscription();
    }

    /**
     * Skipped for the single scenario compared here, for offline articles, for articles with no
     * source name, and for a status that cannot be subscribed. Otherwise the subscribed flag is
     * refreshed from SubscriptionRepository before binding.
     */
    private void loadSubscription() {
        if ("0x010180".equals(newsInfo.scenario)
                || newsInfo.isOffline) {
            return;
        }

        SubscriptionStatus subscriptionStatus = newsInfo.subscriptionStatus;
        if (TextUtils.isEmpty(newsInfo.t_source) || null == subscriptionStatus || !subscriptionStatus.getCanBeSubscribed()) {
            return;
        }


        // 更新关注状态
        subscriptionStatus.setIsSubscribed(SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                .isSubscribed(newsInfo.t_source));

        bindSubscription(subscriptionStatus);
    }

    /**
     * Starts both interest loads, then inflates and fills the floating source header. A ViewStub
     * inflates only once, so this relies on one call per rootView.
     */
    private void bindSubscription(final SubscriptionStatus status) {
        userInterests = new ArrayList<>();
        allInterests = new ArrayList<>();
        InterestTools.getUserInterests(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onUserInterestsLoaded(ArrayList<UserInterest> interests) {
                if (interests != null) {
                    userInterests.addAll(interests);
                }
            }
        });
        InterestTools.getAllInterests(getContext(), new InterestTools.IGetChannelListenerAdapter() {
            @Override
            public void onAllInterestsLoaded(ArrayList<UserInterest> interests) {
                if (interests != null) {
                    allInterests.addAll(interests);
                }
            }
        });

        ViewStub viewStub = rootView.findViewById(R.id.subscriptionStub_header);
        subscriptionHeader = viewStub.inflate();

        ImageView subscribeLogoIV = subscriptionHeader.findViewById(R.id.subscribeLogoIV);
        TextView subscribeSourceTV = subscriptionHeader.findViewById(R.id.subscribeSourceTV);
        TextView subscribeFollowerCountTV = subscriptionHeader.findViewById(R.id.subscribeFollowerCountTV);
        TextView subscriptionFollowTV = subscriptionHeader.findViewById(R.id.subscriptionFollowTV);
        TextView subscriptionFollowingTV = subscriptionHeader.findViewById(R.id.subscriptionFollowingTV);
        GlideImageLoader.getInstance().loadImage(getContext(), subscribeLogoIV, status.getLogoUrl(), R.drawable.media_logo_default, null);
        subscribeSourceTV.setText(newsInfo.t_source);
        subscribeFollowerCountTV.setText(getContext().getString(R.string.subscription_follower_count, status.getFollowerCount()));
        if (status.isSubscribed()) {
            subscriptionFollowTV.setVisibility(View.GONE);
            subscriptionFollowingTV.setVisibility(View.VISIBLE);
        } else {
            subscriptionFollowTV.setVisibility(View.VISIBLE);
            subscriptionFollowingTV.setVisibility(View.GONE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Offline taps only log. Online, both buttons are disabled until the repository
                // answers, which keeps a second tap from sending another request. Action 2
                // unsubscribes and 1 subscribes.
                if (id == R.id.subscriptionFollowTV || id == R.id.subscriptionFollowingTV) {
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        LogFactory.createLog().i("Seiya NetWorkAvailable");
                    }else {
                        subscriptionFollowTV.setEnabled(false);
                        subscriptionFollowingTV.setEnabled(false);
                        if (status.isSubscribed()) {
                            AnalysisProxy.onEvent(getContext(), "subscription_detail_unsubscribe");
                        } else {
                            AnalysisProxy.onEvent(getContext(), "subscription_detail_subscribe");
                        }
                        int action = status.isSubscribed() ? 2 : 1;
                        SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                                .handleSubscription(newsInfo.t_source, action, new SubscriptionSource.HandleSubscriptionCallback() {
                            @Override
                            public void onSuccess() {
                                subscriptionFollowTV.setEnabled(true);
                                subscriptionFollowingTV.setEnabled(true);
                                // The status flips only after a successful reply. The follower
                                // count moves by one and is clamped at 0. Example: a count of 0
                                // followed by unsubscribing gives -1, stored as 0.
                                boolean subscribed = !status.isSubscribed();
                                status.setIsSubscribed(subscribed);
                                int followerCount = status.getFollowerCount() + (subscribed ? 1 : -1);
                                followerCount = followerCount < 0 ? 0 : followerCount;
                                status.setFollowerCount(followerCount);

                                Bundle bundle = new Bundle();
                                bundle.putString("SUBSCRIPTION_SOURCE", newsInfo.t_source);
                                bundle.putBoolean("SUBSCRIPTION_STATUS_SIMPLE", subscribed);
                                // This broadcast also reaches this page's own
                                // subscriptionObserver. With the SIMPLE key, that observer redraws
                                // the item_type 1 rows and the header counts.
                                EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);

                                if (subscribed) {
                                    subscribeInterest();
                                }
                            }

                            @Override
                            public void onFailure() {
                                subscriptionFollowTV.setEnabled(true);
                                subscriptionFollowingTV.setEnabled(true);
                            }
                        });
                    }
                } else if (id == R.id.subscription_container){
                    // The header opens the source's media page only while it is at least partly
                    // shown (alpha above 0), so taps on the faded-out copy do nothing.
                    if (subscriptionHeader.getAlpha() > 0) {
                        SubscriptionMediaPageActivity.start(getContext(), newsInfo.t_source);
                    }
                }
            }
        };
        subscriptionFollowTV.setOnClickListener(listener);
        subscriptionFollowingTV.setOnClickListener(listener);
        subscriptionHeader.setOnClickListener(listener);
    }

    /**
     * Adds the interest whose scenario matches the value checked here to the user's channels,
     * unless the user already has it or it is not in allInterests. On success it updates both
     * local lists, stamps the update time, saves and broadcasts ACTION_UPDATE_INTEREST_USER, but
     * only while the activity is alive.
     */
    private void subscribeInterest() {
        for (UserInterest item : userInterests) {
            if ("0x010180".equals(item.scenario)) {
                // 已关注过了
                return;
            }
        }
        UserInterest interest = null;
        for (UserInterest item : allInterests) {
            if ("0x010180".equals(item.scenario)) {
                interest = item;
                break;
            }
        }
        if (null == interest) {
            return;
        }
        ArrayList<UserInterest> list = new ArrayList<>(userInterests);
        list.add(interest);
        String userChooseIds = InterestTools.toIdString(list);
        final UserInterest addedInterest = interest;
        XZDataAgent.updateChannels(userChooseIds, new IRequestCallback() {
            @Override
            public void onSuccess(Result result) {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    userInterests.add(addedInterest);
                    allInterests.remove(addedInterest);
                    SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(), InterestTools.getInterestUpdateTimeKey(BaseMainApplication.getInstance()), System.currentTimeMillis());
                    InterestTools.saveUserInterests(BaseMainApplication.getInstance(), userInterests);
                    Bundle data = new Bundle();
                    data.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    data.putParcelableArrayList("data2", userInterests);
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, data);
                }
            }

            @Override
            public void onFailure(int reason, JSONObject dataObj, String message) {

            }

            @Override
            public Object parseResponse(JSONObject dataStr) {
                return dataStr;
            }
        });
    }

    /**
     * Redraws the follower count and follow buttons from the given status. It does nothing before
     * bindSubscription has inflated the header.
     */
    private void updateSubscriptionCount(SubscriptionStatus subscriptionStatus) {
        if (subscriptionHeader == null) {
            return;
        }
        TextView subscribeFollowerCountTV = subscriptionHeader.findViewById(R.id.subscribeFollowerCountTV);
        TextView subscriptionFollowTV = subscriptionHeader.findViewById(R.id.subscriptionFollowTV);
        TextView subscriptionFollowingTV = subscriptionHeader.findViewById(R.id.subscriptionFollowingTV);
        subscribeFollowerCountTV.setText(getContext().getString(R.string.subscription_follower_count, subscriptionStatus.getFollowerCount()));
        if (subscriptionStatus.isSubscribed()) {
            subscriptionFollowTV.setVisibility(View.GONE);
            subscriptionFollowingTV.setVisibility(View.VISIBLE);
        } else {
            subscriptionFollowTV.setVisibility(View.VISIBLE);
            subscriptionFollowingTV.setVisibility(View.GONE);
        }
    }

    /**
     * 新闻投票模块加载完成
     * @param poll
     */
    @Override
    public void onPollLoaded(Poll poll) {
        // The parameter is not read. The poll shown is this.poll, the object PollPresenter
        // received in initData. It is appended only when it holds poll models, and the
        // recommendation load is started either way.
        if (isWifiLoad) {
            // wifi下才需要同步加载所有模块
            loadModules(0x01, poll, null, null, null, 0, false, null);
            return;
        }
        loadedMask |= 0x01;
        if (null != this.poll && null != this.poll.mPollModelArr) {
            int startPos = items.size();
            pollPosition = startPos;
            this.poll.item_type = 5;
            items.add(this.poll);
            if (null != adapter) {
                adapter.notifyItemRangeInserted(startPos, items.size() - startPos);
            }
        }
        recommPresenter.loadRecommend();
    }

    /**
     * 新闻推荐模块加载完成
     * @param list
     */
    @Override
    public void onRecommendLoaded(ArrayList<FlowNewsinfo> list) {
        // A header row, the recommendations, optional ads and an item_type 13 footer are added.
        // Ads go only before existing rows. Example: header at 10, offset 0, step 2 and five items
        // give ads at 11, 14 and 17, that is ad r1 r2 ad r3 r4 ad r5.
        if (isWifiLoad) {
            // wifi下才需要同步加载所有模块
            loadModules(0x02, null, list, null, null, 0, false, null);
            return;
        }
        loadedMask |= 0x02;
        if (list != null && list.size() > 0) {
            recommendList.addAll(list);
        }
        if (recommendList.size() > 0) {
            int startPos = items.size();
            recommendPosition = startPos;
            //list里添加一个头布局
            DetailModule module = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), "", "");
            module.item_type = 4;
            items.add(module);

            items.addAll(recommendList);

            if (AdSetting.getInstance().hasAds("15")) {
                int step = AdSetting.getInstance().getFreq("15");
                int offset = AdSetting.getInstance().getOffset("15");
                int index = 0;
                if (step > 0) {
                    for (int adPos = 1 + offset + recommendPosition; items.size() > adPos; adPos += step + 1) {
                        AdNews ad = new AdNews();
                        ad.scenario = "0x050cff";
                        ad.adHolder = "15";
                        ad.item_type = 12;
                        ad.index = ++index;
                        items.add(adPos, ad);
                    }
                }
            }

            //list底部加一个尾布局
            BaseObj recomendDown = new BaseObj();
            recomendDown.item_type = 13;
            items.add(recomendDown);

            recommendEndPosition = items.size();
            if (null != adapter) {
                adapter.notifyItemRangeInserted(startPos, items.size() - startPos);
            }
        }
        // Step-by-step mode chains to the comment load even when no recommendations arrived.
        commentPresenter.loadComments();
    }

    /**
     * Merges the delivered comments into the fragment's lists. appendComments returns the new list
     * end, and that range is notified. The more-recommendation load then starts with the same
     * scenario rule as paging.
     */
    @Override
    public void onCommentsLoaded(List<NewsDetailComment> hotCommentList, List<NewsDetailComment> allCommentList, int commentCount, boolean hasMoreComment) {
        if (isWifiLoad) {
            // wifi下才需要同步加载所有模块
            loadModules(0x04, null, null, hotCommentList, allCommentList, commentCount, hasMoreComment, null);
            return;
        }
        loadedMask |= 0x04;
        if (this.hotCommentList == null) {
            this.hotCommentList = new ArrayList<>();
        }
        if (this.allCommentList == null) {
            this.allCommentList = new ArrayList<>();
        }
        if (hotCommentList != null && hotCommentList.size() > 0) {
            this.hotCommentList.addAll(hotCommentList);
        }
        if (allCommentList != null && allCommentList.size() > 0) {
            this.allCommentList.addAll(allCommentList);
        }
        // 填充一下评论item到list
        int insertPos = items.size();
        int startPos = appendComments(commentCount, hasMoreComment);

        //刷新列表
        if (startPos > 0) {
            if(null != adapter){
                adapter.notifyItemRangeInserted(insertPos, startPos - insertPos);
            }
        }

        String scenario;
        if (1 == pageFrom) {
            scenario = newsInfo.scenario;
        } else {
            scenario = "0x010100";
        }
        moreRecommendPresenter.loadMoreRecommend(scenario, isVideo, handler);
    }

    /**
     * Runs in two modes. When paging, the rows go before the existing item_type 9 footer, and the
     * header is added only the first time. Otherwise the whole more-recommendation section is
     * built as in loadModules.
     */
    @Override
    public void onMoreRecommendLoaded(ArrayList<FlowNewsinfo> list) {
        if (isLoadingMore) {
            // 上拉加载更多新闻，直接插入到列表最后一项后面
            int startPos = items.size();
            if (list != null && list.size() > 0) {
                moreRecommendList.addAll(list);

                if (0 == moreRecommendPosition) {
                    // 从原来列表末尾位置，添加更多推荐列表的头布局
                    moreRecommendPosition = startPos;

                    DetailModule module = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
                    module.item_type = 4;
                    items.add(module);
                }

                // 最后一项为加载更多项时，插入到它前面
                int addPos = startPos - 1;
                // When the current last row is the load-more footer, new rows are inserted in
                // front of it, and no second footer is added later.
                boolean isLoadMoreHolder = addPos >= 0 && items.get(addPos).item_type == 9;
                if (!isLoadMoreHolder) {
                    addPos = startPos;
                }

                if (isLoadMoreHolder) {
                    items.addAll(addPos, list);
                } else {
                    items.addAll(list);
                }

                if (AdSetting.getInstance().hasAds("23")) {
                    int step = AdSetting.getInstance().getFreq("23");
                    int offset = AdSetting.getInstance().getOffset("23");
                    int index = 0;
                    if (step > 0) {
                        int count = list.size();
                        // 向前查找最后一条广告的位置
                        int firstAdItemPosition = -1;
                        // Searches backward from the start of the new rows for the last ad already
                        // placed. Paging then continues that ad's index and sets the gap to step +
                        // 1 rows after it. With no earlier ad, placement starts offset rows after
                        // the header's first row.
                        for (int i = items.size() - count; i > moreRecommendPosition; i--) {
                            if (BaseObj.isType103Or12Or14(items.get(i))) {
                                firstAdItemPosition = i;
                                index = ((AdNews) items.get(i)).index;
                                break;
                            }
                        }

                        if (-1 == firstAdItemPosition) {
                            firstAdItemPosition = moreRecommendPosition + 1;
                        } else {
                            offset = step + 1;
                        }

                        // 广告加载
                        int adPos = firstAdItemPosition + offset;
                        while (items.size() > adPos) {
                            // A candidate gets an ad only when the rows on both sides are of types
                            // 30–34. Otherwise it moves one row down and tries again.
                            if (!isAdjacentAd(items.get(adPos - 1), items.get(adPos))) {
                                adPos++;
                                continue;
                            }
                            AdNews ad = new AdNews();
                            ad.scenario = "0x0121ff";
                            ad.adHolder = "23";
                            ad.item_type = 14;
                            ad.index = ++index;
                            items.add(adPos, ad);
                            adPos += step + 1;
                        }
                    }
                }

                if (!isLoadMoreHolder) {
                    // 底部加一个尾布局
                    BaseObj loadMoreDown = new BaseObj();
                    loadMoreDown.item_type = 9;
                    items.add(loadMoreDown);
                }

                if (null != adapter) {
                    adapter.notifyItemRangeInserted(addPos, items.size() - startPos);
                }
            }

            // 最后一个可见项为加载更多项时，恢复其状态
            int currentPos = layoutManager.findLastVisibleItemPosition();
            boolean isLastLoadMoreItem = currentPos >= 0 && currentPos < items.size() && items.get(currentPos).item_type == 9;
            if (isLastLoadMoreItem) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(layoutManager.findLastVisibleItemPosition());
                if (viewHolder instanceof DetailAdapter.DetailCommentLoadMoreHolder) {
                    ((DetailAdapter.DetailCommentLoadMoreHolder) viewHolder).loadMoreView.normal();
                }
            }

            isLoadingMore = false;
        } else {
            if (isWifiLoad) {
                // wifi下才需要同步加载所有模块
                loadModules(0x08, null, null, null, null, 0, false, list);
                return;
            }

            loadedMask |= 0x08;
            if (list != null && list.size() > 0) {
                moreRecommendList.addAll(list);
            }
            LogFactory.createLog().i("mMoreRecommendList.size(): " + moreRecommendList.size());
            if (moreRecommendList.size() > 0) {
                moreRecommendPosition = items.size();
                DetailModule module = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
                module.item_type = 4;
                items.add(module);

                items.addAll(moreRecommendList);

                if (AdSetting.getInstance().hasAds("23")) {
                    int step = AdSetting.getInstance().getFreq("23");
                    int offset = AdSetting.getInstance().getOffset("23");
                    int index = 0;
                    if (step > 0) {
                        // Example: header at 40, offset 1, step 4. The first candidate is 42. If
                        // rows 41 and 42 are both of types 30–34, an ad is inserted at 42 and the
                        // next candidate is 47; otherwise the candidate moves to 43.
                        int adPos = moreRecommendPosition + 1 + offset;
                        while (items.size() > adPos) {
                            if (!isAdjacentAd(items.get(adPos - 1), items.get(adPos))) {
                                adPos++;
                                continue;
                            }
                            AdNews ad = new AdNews();
                            ad.scenario = "0x0121ff";
                            ad.adHolder = "23";
                            ad.item_type = 14;
                            ad.index = ++index;
                            items.add(adPos, ad);
                            adPos += step + 1;
                        }
                    }
                }

                //list 底部加一个尾布局
                BaseObj moreRecommendDown = new BaseObj();
                moreRecommendDown.item_type = 9;
                items.add(moreRecommendDown);

                if (null != adapter) {
                    adapter.notifyItemRangeInserted(moreRecommendPosition, items.size() - moreRecommendPosition);
                }
            }
        }
    }

    /**
     * The position argument is the bit for the module that finished. Its data is stored, and
     * nothing is appended until all four bits of loadedMask are set. At that point the sections
     * are appended in a fixed order, poll, recommendations, comments, then more recommendations,
     * whatever order the loads finished in.
     */
    public void loadModules(int position, Poll poll, ArrayList<FlowNewsinfo> list,
                     List<NewsDetailComment> hotCommentList, List<NewsDetailComment> allCommentList,
                     int commentCount, boolean hasMoreComment, ArrayList<FlowNewsinfo> moreRecommendList) {
        loadedMask |= position;
        switch (position) {
            case 0x01:
                // 投票模块加载完成
                break;
            case 0x02:
                // 推荐模块加载完成
                if (list != null && list.size() > 0) {
                    recommendList.addAll(list);
                }
                break;
            case 0x04:
                // 评论模块加载完成
                if (hotCommentList != null && hotCommentList.size() > 0) {
                    this.hotCommentList.addAll(hotCommentList);
                }
                if (allCommentList != null && allCommentList.size() > 0) {
                    this.allCommentList.addAll(allCommentList);
                }
                break;
            case 0x08:
                // 更多推荐列表加载完成
                if (moreRecommendList != null && moreRecommendList.size() > 0) {
                    this.moreRecommendList.addAll(moreRecommendList);
                }
                break;
            default:
                break;
        }

        // 判断是否全部加载完毕
        if ((loadedMask & 0x0F) == 0x0F) {
            int startPos = items.size();
            if (null != this.poll && null != this.poll.mPollModelArr) {
                pollPosition = items.size();
                this.poll.item_type = 5;
                items.add(this.poll);
            }

            if (recommendList.size() > 0) {
                recommendPosition = items.size();
                //list里添加一个头布局
                DetailModule module = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), "", "");
                module.item_type = 4;
                items.add(module);

                items.addAll(recommendList);

                if (AdSetting.getInstance().hasAds("15")) {
                    int step = AdSetting.getInstance().getFreq("15");
                    int offset = AdSetting.getInstance().getOffset("15");
                    int index = 0;
                    if (step > 0) {
                        for (int adPos = 1 + offset + recommendPosition; items.size() > adPos; adPos += step + 1) {
                            AdNews ad = new AdNews();
                            ad.scenario = "0x050cff";
                            ad.adHolder = "15";
                            ad.item_type = 12;
                            ad.index = ++index;
                            items.add(adPos, ad);
                        }
                    }
                }

                //list底部加一个尾布局
                BaseObj recomendDown = new BaseObj();
                recomendDown.item_type = 13;
                items.add(recomendDown);
                recommendEndPosition = items.size();
            }


            // 填充一下评论item到list
            appendComments(commentCount, commentPresenter.isNoMore);

            if (this.moreRecommendList.size() > 0) {
                moreRecommendPosition = items.size();
                DetailModule module = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_recommend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_more_recommend_title), "");
                module.item_type = 4;
                items.add(module);

                items.addAll(this.moreRecommendList);

                if (AdSetting.getInstance().hasAds("23")) {
                    int step = AdSetting.getInstance().getFreq("23");
                    int offset = AdSetting.getInstance().getOffset("23");
                    int index = 0;
                    if (step > 0) {
                        int adPos = moreRecommendPosition + 1 + offset;
                        while (items.size() > adPos) {
                            if (!isAdjacentAd(items.get(adPos - 1), items.get(adPos))) {
                                adPos++;
                                continue;
                            }
                            AdNews ad = new AdNews();
                            ad.scenario = "0x0121ff";
                            ad.adHolder = "23";
                            ad.item_type = 14;
                            ad.index = ++index;
                            items.add(adPos, ad);
                            adPos += step + 1;
                        }
                    }
                }

                //list 底部加一个尾布局
                BaseObj moreRecommendDown = new BaseObj();
                moreRecommendDown.item_type = 9;
                items.add(moreRecommendDown);
            }

            // A single range notification covers every section appended, and only when at least
            // one row was added.
            if ((items.size() > startPos) && null != adapter) {
                adapter.notifyItemRangeInserted(startPos, items.size() - startPos);
            }
        }
    }

    /**
     * True only when both neighbours are non-null and of types 30–34. Ad insertion uses it to
     * place ads between two such rows.
     */
    private boolean isAdjacentAd(BaseObj prev, BaseObj next) {
        return prev != null && next != null
                && BaseObj.isType30To34(prev) && BaseObj.isType30To34(next);
    }

    // 评论数据加载完成，填充评论项，返回填充后的列表长度
    private int appendComments(int commentCount, boolean hasMoreComment) {
        // Appends the comment section and returns the new items size, which is also stored in
        // listEndPosition. With no comments it adds a title and a post-comment row, unless the
        // device is offline or ConfigNewUI turns the module off; a missing config leaves the
        // module on.
        int startPos = items.size();
        if (hotCommentList.size() == 0 && allCommentList.size() == 0) {
            hotCommentPosition = startPos;
            allCommentPosition = startPos;
            boolean hasNetwork = NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance());
            if (hasNetwork) {
                ConfigNewUI config = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
                if (config != null) {
                    hasNetwork = config.showCommentModule;
                }
            }
            if (hasNetwork) {
                DetailModule moduleTitle = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                moduleTitle.item_type = 4;
                items.add(moduleTitle);

                BaseObj publish = new BaseObj();
                publish.item_type = 7;
                items.add(publish);
            }
        } else {
            ConfigNewUI config = ConfigMgr.getInstance(getContext()).getNewUI();
            int limit = 3;
            // At most limit comments are shown: 3 by default, or the config's commentShowCount
            // when that is positive. Example: five hot comments with limit 3 add a title, three
            // comments and the item_type 29 footer, five rows in all.
            if (null != config && config.commentShowCount > 0) {
                limit = config.commentShowCount;
            }
            // 根据是否有热评变更标签
            int count;
            if (this.hotCommentList.size() > 0) {
                hotCommentPosition = startPos;
                DetailModule moduleTitle = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_hot_commend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_hot_comment), "");
                moduleTitle.item_type = 4;
                items.add(moduleTitle);
                count = limit;
                if (this.hotCommentList.size() <= count) {
                    count = this.hotCommentList.size();
                }
                items.addAll(this.hotCommentList.subList(0, count));
            } else {
                allCommentPosition = items.size();
                DetailModule moduleTitle = new DetailModule(ContextCompat.getColor(BaseMainApplication.getInstance(), R.color.news_detail_all_commend_title_color), BaseMainApplication.getInstance().getResources().getString(R.string.news_detail_all_comment), "");
                moduleTitle.item_type = 4;
                items.add(moduleTitle);
                count = limit;
                if (this.allCommentList.size() <= count) {
                    count = this.allCommentList.size();
                }
                items.addAll(this.allCommentList.subList(0, count));
            }
            BaseObj recomendDown = new BaseObj();
            recomendDown.item_type = 29;
            items.add(recomendDown);
            // The barrage list is emptied first because collectBarrageData appends. Without this,
            // each rebuild would repeat the earlier comments in the barrage.
            if (null != barrageComments) {
                barrageComments.clear();
            }
            initBarrage(hotCommentList, allCommentList);
            footView.setCommentCount(StringUtils.getNum(newsInfo.comment_count));
        }

        listEndPosition = items.size();
        return listEndPosition;
    }

    /**
     * Rebuilds the comment section in place. The rows after it are set aside, everything from the
     * section start is removed, the section is appended again, and the rows set aside are
     * re-added. Example: comments 20–25 (listEnd 26) and more recommendations at 26; a rebuilt
     * section ending at 27 moves moreRecommendPosition to 27.
     */
    @Override
    public void onCommentLoadMore(List<NewsDetailComment> allCommentList, int commentNewCount, boolean hastMoreComment) {
        log.i("onCommentLoadMore() - Load more...");

        // 先记录之前数据
        int tmpEndPos = listEndPosition;
        int commentPos = hotCommentPosition > 0 ? hotCommentPosition : allCommentPosition;
        // With neither comment position set above 0, there is no section to rebuild, and the call
        // returns without change.
        if (commentPos <= 0) {
            return;
        }

        // 暂存评论模块之后的内容，并移除评论模块及之后的内容
        List<BaseObj> tmps = null;
        if (listEndPosition > commentPos) {
            if (items.size() >= listEndPosition) {
                tmps = new ArrayList<>(items.subList(listEndPosition, items.size()));
            }
            items.removeAll(new ArrayList<>(items.subList(commentPos, items.size())));
        }

        if (null != allCommentList && allCommentList.size() > 0) {
            this.allCommentList.addAll(allCommentList);
        }

        // 重新添加评论到列表
        appendComments(commentNewCount, hastMoreComment);
        if (moreRecommendPosition > 0) {
            moreRecommendPosition += (listEndPosition - tmpEndPos);
        }

        if (tmps != null) {
            items.addAll(tmps);
        }

        adapter.notifyDataSetChanged();

        // Only newly loaded comments go to the barrage. The copy passed in is later modified
        // inside updateBarrage.
        if (allCommentList != null && allCommentList.size() > 0) {
            // 弹幕区更新数据
            updateBarrage(new ArrayList<>(allCommentList));
        }
    }

    /**
     * The new comment goes at the front of allCommentList as item_type 6. The section is rebuilt
     * with a null list, so nothing more is added. Both comment counts then rise by one.
     */
    @Override
    public void onCommentReply(NewsDetailComment newsDetailComment) {
        log.d("onCommentReply() - hasComment=" + (newsDetailComment != null));
        if (null != newsDetailComment) {
            newsDetailComment.item_type = 6;
            allCommentList.add(0, newsDetailComment);

            // The count passed here is read before it is incremented two lines below.
            onCommentLoadMore(null, commentPresenter.commentCount, commentPresenter.isNoMore);

            newsInfo.comment_count++;
            commentPresenter.commentCount++;
            // 更新评论数量
            footView.setCommentCount(StringUtils.getNum(newsInfo.comment_count));

            if (null != newsDetailComment.subCommentList && 0 < newsDetailComment.subCommentList.size()) {
                // 通知弹幕栏显示评论内容（有二级评论的显示最新二级评论）
                showBarrageComment(newsDetailComment.subCommentList.get(0));
            } else {
                // 没有的话，显示一级评论
                showBarrageComment(newsDetailComment);
            }

            // openCommentActivity sets pendingCommentRefresh, so the block is rebuilt again on
            // the next onResume.
            openCommentActivity(true);
        }
    }

    /**
     * Called by SlidingLayout when the swipe-back gesture completes. It goes through the same
     * result broadcast as the back button.
     */
    @Override
    public void onFinish() {
        finishWithResult();
    }

    private ArrayList<NewsDetailComment> barrageComments = null;//弹幕评论(如果不为空则代表已经弹幕,否则则无弹幕)
    /**
     * The child fragment added under the tag "BarrageFragment" in the R.id.detail_barrage
     * container. Null until first shown.
     */
    private BarrageFragment barrageFragment = null;

    /**
     * The stored preference "hide_danmaku" defaults to true, so the barrage appears only after the
     * preference has been set to false.
     */
    public void initBarrage(List<NewsDetailComment> hotCommentList, List<NewsDetailComment> commonCommentList) {
        //弹幕数据处理
        collectBarrageData(hotCommentList, commonCommentList);
        //显示弹幕
        if (!SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true)) {
            log.i("init barrage fragment...");
            showBarrage();
        }
    }

    /**
     * Appends hot comments first, then the others. Callers clear the list beforehand when they
     * rebuild it.
     */
    private void collectBarrageData(List<NewsDetailComment> hotCommentList, List<NewsDetailComment> commonCommentList) {
        if (null == barrageComments) {
            barrageComments = new ArrayList<>();
        }
        if (null != hotCommentList) {
            barrageComments.addAll(hotCommentList);
        }
        if (null != commonCommentList) {
            barrageComments.addAll(commonCommentList);
        }
    }

    /**
     * Reuses a fragment already in the child manager under the tag, or creates one and reports its
     * screen area. commitAllowingStateLoss lets this run even after state has been saved.
     */
    private void showBarrage() {
        if (null == barrageComments || 0 >= barrageComments.size()) {
            log.i("barrageCommintList is null !!!");
            return;
        }
        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        //获取弹幕
        if (null != fm.findFragmentByTag("BarrageFragment")) {
            barrageFragment = (BarrageFragment) fm.findFragmentByTag("BarrageFragment");
        }
        if (null == barrageFragment) {
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            tr.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            // 弹幕区传递数据域
            notifyBarrageArea();
        } else {
            tr.show(barrageFragment);
        }
        tr.commitAllowingStateLoss();
    }

    /**
     * While the barrage is hidden, comments are only collected. If the fragment exists and is
     * attached, the new comments are added to it. If it exists but is not attached, it is re-added
     * with new comments ahead of the old. If none exists, one is created.
     */
    private void updateBarrage(ArrayList<NewsDetailComment> allNewsCommentList) {
        if (null == allNewsCommentList) {
            log.i("mAllNewsComments is null, can`t load more !!!");
            return;
        }

        if (null == barrageComments) {
            barrageComments = new ArrayList<>();
        }
        //如果不需要显示弹幕
        if (SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true)) {
            barrageComments.addAll(allNewsCommentList);
            log.i("Not need to show barrage !!!");
            return;
        }

        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();

        log.i("Load more commint !!! mAllNewsComments.size(): " + allNewsCommentList.size());
        if (null != barrageFragment) {
            if (null != fm.findFragmentByTag("BarrageFragment")) {
                log.i("Load more commint1 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.addComments(allNewsCommentList);
                //将全部评论添加到弹幕数据源
                barrageComments.addAll(allNewsCommentList);
                log.i("Load more commint11 !!! barrageCommintList.size(): " + barrageComments.size());
            } else {
                //弹幕 fragment 未添加时，直接采用新的数据源添加到fragment中
                allNewsCommentList.addAll(barrageComments);
                barrageComments = allNewsCommentList;
                log.i("Load more commint2 !!! barrageCommintList.size(): " + barrageComments.size());
                barrageFragment.setComments(barrageComments);
                tr.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
                tr.commitAllowingStateLoss();
            }
        } else {
            log.i("***********Load more commint3 !!!");
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            tr.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            tr.commitAllowingStateLoss();
            // 弹幕区传递数据域
            notifyBarrageArea();
        }
    }

    /**
     * The comment argument is only null-checked. The barrage list is rebuilt from hotCommentList
     * and allCommentList, where onCommentReply has already placed the new comment first. The
     * barrage fragment is then replaced by a fresh one.
     */
    private void showBarrageComment(NewsDetailComment newsDetailComment) {
        if (newsDetailComment == null) {
            log.i("newsDetailComment is null !!!");
            return;
        }
        //判断是否没有弹幕
        if (null == barrageComments) {
            barrageComments = new ArrayList<>();
            // Creating the list for the first time also calls toggleBarrage(false), which removes
            // any barrage fragment already present before the replacement below.
            toggleBarrage(false);
        }
        barrageComments.clear();
        barrageComments.addAll(hotCommentList);
        barrageComments.addAll(allCommentList);

        //如果不需要显示弹幕
        if (SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext(), "hide_danmaku", true)) {
            log.i("The user need not show barrage !!!");
            return;
        }

        if (isDetached() || !isAdded()) {
            log.i("This fragment is detached !!!");
            return;
        }

        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        if (null != barrageFragment) {
            tr.remove(barrageFragment);
        }
        barrageFragment = BarrageFragment.newInstance(barrageComments);
        tr.replace(R.id.detail_barrage, barrageFragment, "BarrageFragment");

        // 弹幕区传递数据域
        notifyBarrageArea();

        tr.commitAllowingStateLoss();
    }

    @Override
    public void closeBarrage() {
        // Removes the barrage fragment and resets the shared touch area to -1. It does nothing
        // when no fragment exists or this page is detached.
        if (null == barrageFragment || isDetached() || !isAdded()) {
            return;
        }

        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.remove(barrageFragment);
        tr.commitAllowingStateLoss();
        clearBarrageArea();
    }

    /**
     * Screen coordinates of the barrage area, or -1 when none is set. They are broadcast so the
     * touch dispatcher can stop intercepting there.
     */
    private float no_intercept_x = -1F;
    private float no_intercept_y = -1F;

    /**
     * 通知事件分发器，弹幕区域左边开始位置
     */
    private void notifyBarrageArea() {
        // The area starts at the container's top and ends at its left edge plus the configured
        // barrage width. Example: x 0 and a width of 300 px give no_intercept_x = 300.
        if (null == rootView) {
            return;
        }
        View v = rootView.findViewById(R.id.detail_barrage);
        float width = getResources().getDimensionPixelSize(R.dimen.detail_barrage_with);
        no_intercept_y = v.getY();
        no_intercept_x = v.getX() + width;

        Bundle bundle = new Bundle();
        bundle.putFloat("no_intercept_x", no_intercept_x);
        bundle.putFloat("no_intercept_y", no_intercept_y);
        EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
    }

    /**
     * 清除事件分发器弹幕区域坐标数据
     */
    private void clearBarrageArea() {
        // The -1 values tell observers of "no_intercept_action" that no barrage area is active.
        Bundle bundle = new Bundle();
        bundle.putFloat("no_intercept_x", -1f);
        bundle.putFloat("no_intercept_y", -1f);
        EventEye.notifyObservers("no_intercept_action", "no_intercept_action", bundle);
    }

    @Override
    public void onCommentAgree(NewsDetailComment newsDetailComment) {
        // Sends the like through the presenter, redraws that comment's row, then asks the login
        // guide to show for this article.
        commentPresenter.agreeComment(newsDetailComment, true);

        // 刷新对应评论点赞状态
        refreshCommentLike(newsDetailComment);

        GuideLoginManager.showLoginGuide(getActivity(), newsInfo.content_id, 1);
    }

    /**
     * Scans from hotCommentPosition to the end. Rows that are not comments are skipped by catching
     * the failed cast, and the last row with a matching commId wins. Only a match above index 0 is
     * redrawn.
     */
    private void refreshCommentLike(NewsDetailComment newsDetailComment) {
        if(null == newsDetailComment
                || TextUtils.isEmpty(newsDetailComment.commId)
                || null == items
                || 0 >= items.size()
                || null == adapter){
            log.i("commint list is error !!!");
            return;
        }
        // 查找对应的评论位置
        int position = -1;
        int tmpEndPos = items.size();
        for(int i=hotCommentPosition;i<tmpEndPos;i++){
            if(null==items.get(i)){
                continue;
            }
            NewsDetailComment item;
            try{
                item = (NewsDetailComment) items.get(i);
            }catch (ClassCastException e){
                log.i("ClassCastException e, it's not commint item !!!");
                continue;
            }
            if(newsDetailComment.commId.equals(item.commId)){
                position = i;
            }
        }

        if(0 < position){
            // 刷新对应位置
            log.i("刷新对应位置 点赞状态");
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void refreshBarrageComment(NewsDetailComment newsDetailComment) {
        // Forwards the like state to the barrage only while its fragment is attached under the
        // tag.
        if (null == newsDetailComment || TextUtils.isEmpty(newsDetailComment.commId)) {
            log.i("comment is null !!!");
            return;
        }
        log.i("refesh comments agree state to barrage...");

        if (null == barrageFragment) {
            return;
        }
        if (isDetached() || !isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction();
        //刷新评论点赞状态
        if (null != fm.findFragmentByTag("BarrageFragment")) {
            barrageFragment.refreshComment(newsDetailComment);
        }
    }

    /**
     * Showing refills the barrage list from both comment lists and always adds a new fragment. It
     * is skipped when barrageComments is still null. Hiding removes the current fragment and
     * clears the touch area.
     */
    public void switchBarrageView(boolean isVisible) {
        log.i("switchBarrageView isVisible: " + isVisible);
        if (isDetached() || !isAdded()) {
            log.i("This fragment is  Detached !!!");
            return;
        }
        if (isVisible) {
            if (null == barrageComments) {
                return;
            }
            barrageComments.clear();
            barrageComments.addAll(hotCommentList);
            barrageComments.addAll(allCommentList);

            FragmentTransaction tr = getChildFragmentManager().beginTransaction();
            barrageFragment = BarrageFragment.newInstance(barrageComments);
            tr.add(R.id.detail_barrage, barrageFragment, "BarrageFragment");
            // 弹幕区传递数据域
            notifyBarrageArea();
            tr.commitAllowingStateLoss();
        } else {
            if (null != barrageFragment) {
                FragmentTransaction tr = getChildFragmentManager().beginTransaction();
                tr.remove(barrageFragment);
                tr.commitAllowingStateLoss();
                clearBarrageArea();
            } else {
                log.i("barrageFragment is null!!! ");
            }
        }
    }

    /**
     * With a non-null extraClass, the article is marked read (ifread 1) and broadcast with its
     * list position, so the list that opened it can update that row. The activity then finishes.
     */
    public void finishWithResult() {
        if (null != extraClass) {
            newsInfo.ifread = 1;
            Bundle bundle = new Bundle();
            bundle.putString("extra_class", extraClass);
            bundle.putInt("extra_position", position);
            bundle.putParcelable("extra_info", newsInfo);
            EventEye.notifyObservers("ACTION_ON_FLOWNEWS_CHANGED", null, bundle);
        }
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    /**
     * Matches the collected article by content id, ignoring case. It updates the article's
     * collected flag, the detail's favorite value (1 or 0) and the bottom bar icon.
     */
    private Observer collectObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg == null) {
                log.i("date is null !!!");
                return;
            }

            Bundle bundle = (Bundle) arg;
            String id = bundle.getString("id");
            int collectType = bundle.getBoolean("isCollect") ? 1 : 0;

            if (id != null && id.equalsIgnoreCase(newsInfo.content_id)) {
                newsInfo.setCollected(collectType != 0);
                if (newsInfo != null && newsInfo.newsDetailInfo != null) {
                    newsInfo.newsDetailInfo.favorite = collectType;
                }
                footView.setCollected(collectType != 0);
            }
        }
    };

    /**
     * Shows the expired-article state on the loading view.
     */
    @Override
    public void onNewsOverdue() {
        if (null != loadingView) {
            loadingView.showNewsOverdue();
        }
    }

    /**
     * Adds the article to the reply arguments and opens the reply page, but only when the host
     * activity implements ICommentReply.
     */
    @Override
    public void onReply(Bundle bundle) {
        bundle.putParcelable("extra_info", newsInfo);
        if (getActivity() instanceof ICommentReply) {
            ((ICommentReply) getActivity()).showReplyPage(bundle);
        }
    }

    @Override
    public void onClickViewMoreComment() {
        // 跳转评论列表页
        log.d("onClickViewMoreComment()");
        openCommentActivity(false);
    }

    /**
     * The body's height changed, so bottom detection is re-armed and the heights are measured
     * again.
     */
    @Override
    public void onContentChanged() {
        hasReachedBottom = false;
        updateVisibleHeights();
    }

    /**
     * adapter.addReply returns how many comments it added. Only a positive result updates the
     * article's count, the presenter's count and the bottom bar.
     */
    public void addReplyComment(NewsDetailComment newsDetailComment) {
        int newComments = adapter.addReply(newsDetailComment);
        if (0 < newComments) {
            newsInfo.comment_count += newComments;
            commentPresenter.commentCount += newComments;
            // 更新评论数量
            footView.setCommentCount(StringUtils.getNum(newsInfo.comment_count));
        }
    }

    /**
     * The bundle carries a scenario and content id pair under "data" and an image index under
     * "data2". A matching body image is force-loaded. The matching recommendation row is also
     * refreshed, but only once both the recommendation and hot comment positions are above 0.
     */
    private EventEye.IObserver originalImageObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle data) {
            log.d("onLoadingOriginalImageListener()");
            String[] content = data.getStringArray("data");
            int paramIndex = data.getInt("data2");

            if (null == content || content.length < 2) {
                return;
            }

            if (newsInfo.scenario.equals(content[0])
                    && newsInfo.content_id.equals(content[1])) {
                if (newsInfo.list_images != null && newsInfo.list_images.size() > paramIndex) {
                    newsInfo.list_images.get(paramIndex).isForceLoad = true;
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                    if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
                        ((DetailAdapter.DetailContentHolder) viewHolder).contentView.loadImage();
                    }
                }
            }

            // 更新推荐列表
            if (recommendPosition > 0 && hotCommentPosition > 0) {
                int recommendItemCount = recommendList.size();
                for (int i = 0; i < recommendItemCount; i++) {
                    final FlowNewsinfo recommendItem = recommendList.get(i);
                    if (recommendItem != null && recommendItem.content_id.equals(content[1])) {
                        if (recommendItem.list_images != null && recommendItem.list_images.size() > paramIndex) {
                            recommendItem.list_images.get(paramIndex).isForceLoad = true;
                            int itemPos = items.indexOf(recommendItem);
                            if (null != adapter && itemPos >= 0) {
                                adapter.notifyItemChanged(itemPos);
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * When ads for placeholder "15" come back and this page is the visible one, visible ad rows
     * shown by ViewHolderAdX that have no adKey yet are loaded and redrawn. Loading stops once
     * AdCount rows have been filled.
     */
    private EventEye.IObserver adObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle data) {
            if (null != adapter && getUserVisibleHint()) {
                String adID = data.getString("adPlaceHolder");
                int adCount = data.getInt("AdCount");
                if ("15".equals(adID)) {
                    int firstShowItemIndex = layoutManager.findFirstVisibleItemPosition();
                    int lastShowItemIndex = layoutManager.findLastVisibleItemPosition();
                    int loopCount = lastShowItemIndex;
                    int listSize = items.size();
                    for (int i = firstShowItemIndex; i <= loopCount; i++) {
                        if (i >= 0 && i < listSize) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                            AdNews ad = null;
                            if (BaseObj.isType103Or12Or14(items.get(i))) {
                                ad = (AdNews) items.get(i);
                            }
                            if (viewHolder instanceof ChannelListAdapter.ViewHolderAdX && null != ad && TextUtils.isEmpty(ad.adKey)) {
                                adapter.loadAd(ad);
                                adapter.notifyItemChanged(i);
                                adCount--;
                                if (0 == adCount) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Remembers whether images may load on the current network. When a connectivity change makes
     * loading newly allowed, the body's images are reloaded; other changes only update the cached
     * value.
     */
    private EventEye.IObserver netObserver = new EventEye.IObserver() {
        private boolean imageLoadable = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());

        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle data) {
            boolean networkAvailable = null != data && data.getBoolean("ret");
            if (networkAvailable) {
                boolean imageLoadable = GlideImageLoader.canLoadImg(BaseMainApplication.getInstance());
                if (this.imageLoadable != imageLoadable) {
                    this.imageLoadable = imageLoadable;
                    if (this.imageLoadable) { // 变为可显示图片的网络环境
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
                        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
                            ((DetailAdapter.DetailContentHolder) viewHolder).contentView.loadImage();
                        }
                    }
                }
            }
        }
    };

    /**
     * Reacts only to events for this article's source. A DETAIL bundle with a changed subscribed
     * state copies the state and follower count. A SIMPLE bundle changes nothing here. Either key
     * then redraws every item_type 1 row and the header.
     */
    private EventEye.IObserver subscriptionObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable customObservable, Bundle data) {
            if (null != data && null != newsInfo) {
                SubscriptionStatus subscriptionStatus = newsInfo.subscriptionStatus;
                if (subscriptionStatus == null) {
                    return;
                }
                if (!data.getString("SUBSCRIPTION_SOURCE", "").equals(newsInfo.t_source)) {
                    return;
                }
                boolean changed = false;
                if (data.containsKey("SUBSCRIPTION_STATUS_DETAIL")) {
                    changed = true;
                    boolean subscribed = subscriptionStatus.isSubscribed();
                    Subscription subscription = data.getParcelable("SUBSCRIPTION_STATUS_DETAIL");
                    if (subscription == null || subscription.isSubscribed() == subscribed) {
                        // 状态未变，跳过
                        return;
                    }
                    subscriptionStatus.setIsSubscribed(subscription.isSubscribed());

                    // 更新本地关注数
                    int followerCount = subscription.getFollowerCount();
                    subscriptionStatus.setFollowerCount(followerCount);
                    updateSubscriptionCount(subscriptionStatus);
                } else if (data.containsKey("SUBSCRIPTION_STATUS_SIMPLE")) {
                    changed = true;
                    log.d(" subscribed " + subscriptionStatus.isSubscribed() + " getBoolean " + data.getBoolean("SUBSCRIPTION_STATUS_SIMPLE", false));
                }
                if (changed) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).item_type == 1) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                    updateSubscriptionCount(subscriptionStatus);
                }
            }
        }
    };

    /**
     * Passes 2 when the layout manager scrolls vertically and 1 otherwise. Night mode selects the
     * drawables. This fragment is the referee, so isDisableLine and getModuleType decide each
     * divider.
     */
    private void addDecoration() {
        int mHorizontalPadding = getResources().getDimensionPixelSize(R.dimen.channel_list_padding_left_right);
        itemDecoration = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ? 2 : 1, ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, mHorizontalPadding, this);
        itemDecoration.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), SkinHelper.isNightMode() ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Raises maxVisiblePosition to the current last visible index when that index is higher.
     */
    private void updateMaxPosition() {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (maxVisiblePosition < lastVisibleItem) {
            maxVisiblePosition = lastVisibleItem;
        }
    }

    // 刷新等待处理的“发评论”请求
    public void refreshPendingComment() {
        // Runs from onResume after the comment page opened by openCommentActivity. The comment
        // section is rebuilt with a null list, so only the presenter's current lists and counts
        // are used.
        if (pendingCommentRefresh) {
            pendingCommentRefresh = false;
            // 增量更新评论数据
            onCommentLoadMore(null, commentPresenter.commentCount, commentPresenter.isNoMore);
        }
    }

    /**
     * The flag is raised before the comment page starts, so returning from it always rebuilds the
     * section.
     */
    private void openCommentActivity(boolean isFromSubmitComment) {
        log.d("openCommentActivity() - isFromSubmitComment=" + isFromSubmitComment);
        pendingCommentRefresh = true;
        NewsDetailController.openComments(getActivity(), newsInfo, allCommentList, hotCommentList, commentPresenter, isFromSubmitComment);
    }

    /**
     * Fires every second while an unread article is on screen. It removes itself before
     * re-posting, so only one instance stays queued.
     */
    private Runnable readTimer = new Runnable() {
        @Override
        public void run() {
            reportReadTime(false);
            handler.removeCallbacks(this);
            handler.postDelayed(this, refreshIntervalMs);
        }
    };
    /**
     * Lets initReadFlags ask the data component only once per fragment instance, even when
     * initData runs again.
     */
    private boolean isFirstCheck = true;

    private void initReadFlags() {
        if (null == newsInfo) {
            return;
        }

        if (isFirstCheck) {
            isFirstCheck = false;
            Object result = DispatcherUtils.dispatch("is_read_news", newsInfo.content_id);
            // An answer that is not a Boolean counts as already read, which disables read-time
            // tracking.
            isReadRecorded = !(result instanceof Boolean) || (Boolean) result;

            String scenario = newsInfo.scenario;
            shouldReportRead = !"0x018131".equals(scenario)
                    && !"0x018100".equals(scenario)
                    && !"0x010521".equals(scenario)
                    && !"0x0106ff".equals(scenario)
                    && !"0x010126".equals(scenario)
                    && !"0x010130".equals(scenario)
                    && !"0x010125".equals(scenario)
                    && !"0x01010b".equals(scenario)
                    && !"0x01100b".equals(scenario);
        }
    }

    /**
     * Each tick adds 1000 ms if the last scroll was at most 15.5 s ago and sends 5000 ms once the
     * total reaches it. Finishing adds up to one more second and flushes the rest. Example: seven
     * active ticks send 5000 and keep 2000; leaving 400 ms later sends 2400.
     */
    private void reportReadTime(boolean isFinish) {
        if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance()) || !shouldReportRead || null == newsInfo) {
            return;
        }

        long now = System.currentTimeMillis();
        if (isFinish) {
            if (!((now - lastScrollTime) > 15500)) {
                long gap = Math.abs(now - lastTickTime);
                long delta = Math.min(gap, refreshIntervalMs);
                readDurationMs += delta;
            }
            if (readDurationMs > 0) {
                DispatcherUtils.dispatch("add_up_read_text_image", readDurationMs, newsInfo.content_id);
                readDurationMs = 0;
            }
        } else {
            if (!((now - lastScrollTime) > 15500)) {
                readDurationMs += refreshIntervalMs;
            }
            if (readDurationMs >= 5000L) {
                readDurationMs -= 5000L;
                DispatcherUtils.dispatch("add_up_read_text_image", 5000L, newsInfo.content_id);
            }
        }
        lastTickTime = now;
    }

    /**
     * Among visible body rows with an mp4 paragraph, it returns the one whose row spans the list's
     * vertical middle, or else the first such row. It stops early when a video row has no holder.
     * Example: in a 1600 px list, a row from 500 to 1200 contains 800 and is returned.
     */
    @Override
    public AutoPlayVideoInfo findVideoInfo(Object removedView, boolean isRemoved) {
        if (null == layoutManager) {
            return null;
        }
        CustomRecyclerView recyclerView = this.recyclerView;
        final int firstItemIndex = layoutManager.findFirstVisibleItemPosition();
        final int lastItemIndex = recyclerView.getLastVisiblePosition();
        int count = items.size();
        AutoPlayVideoInfo videoInfo = null;
        for (int i = firstItemIndex; i <= lastItemIndex; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            DetailContent item = null;
            if (BaseObj.isType2(items.get(i))) {
                item = (DetailContent) items.get(i);
            }
            final FlowNewsinfo newsInfo = item != null ? item.mFlowNewsinfo : null;

            String videoUrl = "";
            String videoTitle = "";
            Imgs imgs = null;
            // The aspect ratio falls back to 1.785 unless the video image has positive dimensions.
            // Example: 1280 × 720 gives 1.777.
            float visibleRatio = 1.785f;
            if (newsInfo != null && newsInfo.newsDetailInfo != null
                    && newsInfo.newsDetailInfo.paragraphs != null
                    && newsInfo.newsDetailInfo.paragraphs.size() > 0) {
                for (int j = 0; j < newsInfo.newsDetailInfo.paragraphs.size(); j++) {
                    imgs = newsInfo.newsDetailInfo.paragraphs.get(j).paragraph_image;
                    if (imgs != null && "mp4".equalsIgnoreCase(imgs.format)) {
                        videoUrl = imgs.img_url;
                        int width = imgs.width;
                        int height = imgs.height;
                        if (width > 0 && height > 0) {
                            visibleRatio = width * 1.0f / height;
                        }
                        videoTitle = newsInfo.getCoverImageUrl();
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(videoUrl)) {
                continue;
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                return videoInfo;
            }
            View root = holder.itemView;
            if (root == null) {
                continue;
            }
            View player = root.findViewById(R.id.news_player);
            if (player == null) {
                continue;
            }
            View thumbnailView = root.findViewById(R.id.thumbnail);
            if (thumbnailView == null) {
                continue;
            }
            int width = thumbnailView.getWidth();
            int height = thumbnailView.getHeight();
            if (width <= 0 || height <= 0) {
                continue;
            }

            // 默认可见区域为第一个
            if (null == videoInfo) {
                videoInfo = new AutoPlayVideoInfo();
                videoInfo.container = (ViewGroup) player;
                videoInfo.videoUrl = videoUrl;
                videoInfo.videoTitle = videoTitle;
                videoInfo.visibleRatio = visibleRatio;
                // position receives the thumbnail's width and index its height, in pixels.
                videoInfo.position = width;
                videoInfo.index = height;
                videoInfo.extra = imgs;
            }

            // 屏幕中间在控件可视区域内时，直接返回该视频
            int screenY = recyclerView.getHeight() / 2;
            int currentY = root.getTop();
            if (currentY >= screenY || root.getBottom() <= screenY) {
                continue;
            }

            AutoPlayVideoInfo centerVideoInfo = new AutoPlayVideoInfo();
            centerVideoInfo.container = (ViewGroup) player;
            centerVideoInfo.videoUrl = videoUrl;
            centerVideoInfo.videoTitle = videoTitle;
            centerVideoInfo.visibleRatio = visibleRatio;
            centerVideoInfo.position = width;
            centerVideoInfo.index = height;
            centerVideoInfo.extra = imgs;
            return centerVideoInfo;
        }
        return videoInfo;
    }

    @Override
    public void onVideoStop(Object removedView) {

    }

    @Override
    public void onVideoProgress(Object container, final long duration) {

    }

    /**
     * GIF playback follows visibility. It resumes when the page becomes visible and pauses when it
     * is hidden.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (null != gifAutoPlayer) {
            gifAutoPlayer.resume();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (null != gifAutoPlayer) {
            gifAutoPlayer.pause();
        }
    }

    /**
     * The same pause and resume rule is applied when the fragment is hidden or shown in a
     * transaction.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (null != gifAutoPlayer) {
            if (hidden) {
                gifAutoPlayer.pause();
            } else {
                gifAutoPlayer.resume();
            }
        }
    }

    /**
     * Returns true, meaning no divider, for in-range rows that are not of types 30–34. Only those
     * rows get divider lines, and out-of-range positions return false.
     */
    @Override
    public boolean isDisableLine(int position) {
        return position >= 0 && position < items.size() && !BaseObj.isType30To34(items.get(position));
    }

    /**
     * Rows from the more-recommendation header onward are module 2 and earlier rows module 1.
     * While moreRecommendPosition is 0, every row is module 1.
     */
    @Override
    public int getModuleType(int position) {
        return position >= moreRecommendPosition && moreRecommendPosition > 0 ? 2 : 1;
    }

    /**
     * Only native body views are offered to GifAutoPlayer.
     */
    @Override
    public boolean isViewPlayable(View child) {
        return child instanceof NewsDetailContent;
    }

    /**
     * Re-skins the web body if one is bound, and the native body when its holder is on screen.
     */
    public void changeSkin() {
        if (null != webParent) {
            webParent.changeSkin();
        }

        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(contentPosition);
        //详情文本
        if (viewHolder instanceof DetailAdapter.DetailContentHolder) {
            ((DetailAdapter.DetailContentHolder) viewHolder).contentView.onSkinChange();
        }
    }

    /**
     * Parcel of the page's inputs and module data, kept through IssueTransactionTooLargeException.
     * The constructor must read fields in exactly the order writeToParcel writes them, with
     * extraClass before position and url after it.
     */
    static final class ISaveState implements Parcelable {
        public static final Creator<ISaveState> CREATOR = new Creator<ISaveState>() {

            @Override
            public ISaveState createFromParcel(Parcel in) {
                return new ISaveState(in);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
        private FlowNewsinfo newsInfo;
        private FlowNewsinfo fromInfo = null;
        private int source = 0;
        private String url;
        private String extraClass = "";
        private int position;
        private boolean isFromLock;
        private boolean isVideo;
        private int pageFrom;
        private DeepLinkInfo deepLinkInfo;
        private Poll poll;
        private ArrayList<FlowNewsinfo> recommendList;
        private ArrayList<NewsDetailComment> hotCommentList;
        private ArrayList<NewsDetailComment> allCommentList;
        private ArrayList<FlowNewsinfo> moreRecommendList;
        private CommentPresenter.ICommentPresenterSaveState commentSaveState;

        public ISaveState() {

        }

        /**
         * Booleans come back from single bytes, where any non-zero byte means true. The lists are
         * rebuilt with each element type's CREATOR.
         */
        protected ISaveState(Parcel in) {
            newsInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            fromInfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
            source = in.readInt();
            extraClass = in.readString();
            position = in.readInt();
            url = in.readString();
            isFromLock = in.readByte() != 0;
            isVideo = in.readByte() != 0;
            pageFrom = in.readInt();
            deepLinkInfo = in.readParcelable(DeepLinkInfo.class.getClassLoader());
            poll = in.readParcelable(Poll.class.getClassLoader());
            recommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            hotCommentList = in.createTypedArrayList(NewsDetailComment.CREATOR);
            allCommentList = in.createTypedArrayList(NewsDetailComment.CREATOR);
            moreRecommendList = in.createTypedArrayList(FlowNewsinfo.CREATOR);
            commentSaveState=in.readParcelable(CommentPresenter.ICommentPresenterSaveState.class.getClassLoader());
        }

        /**
         * Each boolean is written as a byte of 1 or 0. The lists are written as typed lists, so
         * the reading side must use the matching element CREATOR.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(newsInfo, flags);
            dest.writeParcelable(fromInfo, flags);
            dest.writeInt(source);
            dest.writeString(extraClass);
            dest.writeInt(position);
            dest.writeString(url);
            dest.writeByte((byte) (isFromLock ? 1 : 0));
            dest.writeByte((byte) (isVideo ? 1 : 0));
            dest.writeInt(pageFrom);
            dest.writeParcelable(deepLinkInfo, flags);
            dest.writeParcelable(poll, flags);
            dest.writeTypedList(recommendList);
            dest.writeTypedList(hotCommentList);
            dest.writeTypedList(allCommentList);
            dest.writeTypedList(moreRecommendList);
            dest.writeParcelable(commentSaveState, flags);
        }

        /**
         * Returns 0 because the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
