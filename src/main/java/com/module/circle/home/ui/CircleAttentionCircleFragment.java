/*
 * Shows the signed-in user's feed of posts from followed circles in a pull-to-refresh list, with a
 * header of popular circle cards, empty-state and logged-out layouts, and inline video autoplay. A
 * pull down or pull up calls loadPosts, which starts the post request through
 * CircleDetailListSource and the popular-card request in parallel. Each request sets its own done
 * flag, through tryCompleteLoad or onPostListLoaded, and only when both flags are set is the
 * header shown or removed and an empty-view update deferred to the next completed layout. initData
 * registers EventEye events, a user-info observer and a network receiver, and onDestroy
 * unregisters them under the same tag. Mp4AutoPlayer asks findVideoInfo which visible row to play
 * and reports back through onVideoProgress with the post stored in the info's extra.
 */
package com.module.circle.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.alnedex.exoplayer.autoplay.impl.Mp4AutoPlayer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.RandomImage;
import com.module.base.controller.LoginController;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.router.controller.NewsContract;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.share.ShareNews;
import com.module.base.user.model.User;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.CircleController;
import com.module.circle.CircleFragment;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.chat.ui.ImageGalleryBrowserUI;
import com.module.circle.detail.CircleDetailActivity;
import com.module.circle.detail.controller.CircleDetailAttentionController;
import com.module.circle.detail.controller.CircleDetailListSource;
import com.module.circle.detail.controller.CircleDetailProgressBarController;
import com.module.circle.home.controller.CircleMyCircleProgressBarController;
import com.module.circle.home.mapper.CircleHomeMapper;
import com.module.circle.home.model.CirclePopularCard;
import com.module.circle.home.model.CircleServerPackage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * This class is the sub fragment of CircleFragment.
 */
public class CircleAttentionCircleFragment extends CircleBaseFragment implements View.OnClickListener, EventEye.IObserver,
        IAutoPlayerListener, ConfirmDialog.IConfirmDialogClickListener, IPullCallBacks.IPullCallBackListener,
        CircleDetailProgressBarController.Listener,CircleMyCircleProgressBarController.Listener, ICircleAutoPullDown
        {
    /**
     * Scenario id returned by getListReportScenario and also handed to the attention controller
     * and to the video-click report in onVideoProgress.
     */
    private static String reportScenarioId = "0x081834";//关系圈页面id
    /**
     * Finger travel in pixels, converted from 66.66dp once at class load, above which one touch
     * move counts as a direction change without comparing visible positions. At density 3 this is
     * about 200px.
     */
    private static int moveThresholdPx = DensityUtils.dp2px(BaseMainApplication.getInstance(), 66.66f);
    /**
     * Per-callback scroll delta in pixels, 15dp, that onScrolled must exceed before it reports a
     * direction. At density 3 this is 45px.
     */
    public static int scrollThresholdPx = DensityUtils.dp2px(BaseMainApplication.getInstance(), 15f);
    private CommonLog log = LogFactory.createLog("CircleAttentionCircleFragment");
    /**
     * Both progress-bar controllers share the same ProgressBar. They are created in initData and
     * released and nulled in onDestroy.
     */
    private CircleMyCircleProgressBarController myCircleProgressController = null;
    private CircleDetailProgressBarController detailProgressController;
    /**
     * Owns the list items and header cards. Most methods below use it without a null check because
     * initData creates it in the same onCreateView call that creates the views.
     */
    private CircleDetailAttentionController attentionController = null;
    private CircleDetailListSource listSource = null;

    private Mp4AutoPlayer autoPlayer;

    private View rootView;
    private IRecyclerView recyclerView;
    private View createCircleView;
    private View addCircleView;
    private ImageView userIconView;
    private ImageView groupIconView;
    private ProgressBar progressBar;
    /**
     * Set only when a non-empty icon URL has been loaded, so onLazyLoad keeps retrying
     * loadUserAvatar until the user has an avatar URL.
     */
    private boolean avatarLoaded = false;
    private ConfirmDialog confirmDialog;
    private LinearLayoutManager layoutManager;

    private RelativeLayout networkErrorLayout;
    private Observer userInfoObserver = null;
    private IRefreshListener refreshListener;
    /**
     * Visible adapter range captured when a drag starts. The touch listener compares the current
     * range against it to find the direction of small moves, and updates it once a direction is
     * found.
     */
    private int firstVisiblePos, lastVisiblePos;

    private int pendingPage = 0;
    /**
     * Time of the last accepted click, used by onClick to drop clicks that come within 650ms of
     * each other.
     */
    private long lastClickTime = 0;

    /**
     * Created with the fragment, so it is bound to the looper of the creating thread and runs
     * posted work there. onDestroy removes every pending callback so nothing runs after the
     * fragment is gone.
     */
    private Handler handler = new Handler();
    /**
     * Set by the join, sort and exit circle events and consumed by refreshIfNeeded, which turns it
     * into one full reload.
     */
    private boolean needsRefresh = false;
    /**
     * Set after a post-info event so that the next completed layout restarts the autoplayer on the
     * re-bound rows.
     */
    private boolean postInfoChanged = false;

    /**
     * A Bundle whose "ret" is true hides the error layout and auto-refreshes the list. A false
     * value or a missing bundle shows the no-network message, but only for a logged-in user, since
     * logged-out users see the login layout instead.
     */
    private EventEye.IObserver networkObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventName, EventEye.CustomObservable observable, Bundle data) {
            boolean retOfData = false;
            if (null != data) {
                retOfData = data.getBoolean("ret");
            }

            if (retOfData) {
                //网络已恢复
                if (networkErrorLayout != null) {
                    networkErrorLayout.setVisibility(View.GONE);
                    networkErrorLayout.setOnClickListener(null);
                }
                if (recyclerView != null) {
                    recyclerView.autoRefresh(0);
                }
            } else {
                if (CircleUserUtil.isLoggedIn()) {
                    showNoNetworkView();
                }
            }
        }
    };

    /**
     * Receives the popular-card request started in loadPosts. On success it caches the cards as
     * circles and passes the first two entries of the counts array to the controller, so the array
     * must hold at least two values. Both branches end in onPostListLoaded, which marks the server
     * half of the load as done.
     */
    private OnDataLoadCallBack<CircleServerPackage<List<CirclePopularCard>, int[]>> dataLoadCallback = new OnDataLoadCallBack<CircleServerPackage<List<CirclePopularCard>, int[]>>() {
        @Override
        public void onSuccess(CircleServerPackage<List<CirclePopularCard>, int[]> data) {
            if (attentionController != null) {
                CircleUtil.cacheCircles(CircleHomeMapper.toPopularModelList(data.getData()));
                attentionController.updatePopularCards(data.getData(), data.getCounts()[0], data.getCounts()[1]);
            }
            onPostListLoaded(true);
        }

        @Override
        public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
            // Failure drops the header before reporting, so a stale popular-card header does not
            // stay above fresh posts.
            LogFactory.createLog("#AlnedexHotodaty").e("Server erro:[ code:"+errorCode+", msg:"+msg+"]");
            if (attentionController != null) {
                attentionController.removeHeaderItem();
            }
            onPostListLoaded(false);
        }
    };

    //需要更新空布局标志
    private boolean needsPostLayoutUpdate = false;
    /**
     * Two-way completion barrier for one load. lastLoadSucceeded carries the popular-card result
     * to tryCompleteLoad when the post list finishes second.
     */
    private boolean serverLoadDone = false, localLoadDone = false, lastLoadSucceeded = false;

    /////////////////////
    // Fragment Lifecycle
    ////////////////////
    @Override
    public void onAttach(Context context) {
        // Only an activity implementing IRefreshListener receives scroll-direction changes.
        // Otherwise refreshListener stays null and both scroll listeners skip their work.
        super.onAttach(context);
        if (getActivity() instanceof IRefreshListener) {
            refreshListener = (IRefreshListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated tree is kept across view re-creation, so initViews and initData, and with
        // them every observer registration, run only once per fragment instance. initViews must
        // come first because initData uses the views it finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_my_circle_fragment, container, false);
            initViews();
            initData();
        }
        // Marks the view as ready so that onLazyLoad may start the first load.
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tears down everything initData set up, using the same tag for each unregister as for the
        // matching register.
        if (myCircleProgressController != null) {
            myCircleProgressController.release();
            myCircleProgressController = null;
        }
        if (detailProgressController != null) {
            detailProgressController.release();
            detailProgressController = null;
        }
        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;
        if (userInfoObserver != null) {
            NotificationMgr.removeObserver("USER_INFO_CHANGE", userInfoObserver);
            userInfoObserver = null;
        }

        // A null token removes every callback and message, including a pending updateEmptyViews
        // post.
        handler.removeCallbacksAndMessages(null);

        EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_CREATING_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_UPDATE_SORT_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "CircleAttentionCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_EXIT_CIRCLE", "CircleAttentionCircleFragment", this);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver("CircleAttentionCircleFragment", networkObserver, getActivity());
        super.onDestroy();
    }

    /**
     * 显示无网视图
     */
    private void showNoNetworkView() {
        // Shows the no-network message with its drawable inside the list's own empty area rather
        // than in a separate layout.
        recyclerView.sendMessage(2, 4002, R.string.no_network,
                R.drawable.icon_no_network);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Runs the first load only when the view exists, the fragment is visible and not hidden. A
        // list that already has items is not reloaded when the user comes back to this tab.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (!avatarLoaded) {
                loadUserAvatar();
            }

            //加载数据
            if (attentionController.getItemCount() == 0) {
                // The pull and auto-pull flags may have been switched off by an empty layout, so
                // they are switched back on before the auto refresh.
                recyclerView.setPulldownEnabled(true);
                recyclerView.setPullUpEnabled(true);
                recyclerView.setAutoPullUpEnabled(true);
                recyclerView.autoRefresh(0);
            }
        }
    }

    @Override
    public void onResume() {
        // Re-enables exposure reporting that onPause turned off, redraws the list, then applies
        // any reload that events requested while the fragment was away.
        super.onResume();
        if (attentionController != null) {
            attentionController.setReportEnabled(true);
            attentionController.refreshList();
        }
        //检查是否需要刷新
        refreshIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (attentionController != null) {
            attentionController.setReportEnabled(false);
        }
    }

    @Override
    public String getListReportScenario() {
        return reportScenarioId;
    }

    private void initViews() {
        // onLayoutCompleted serves as the hook for work that must see the finished layout. The
        // empty-view update is posted rather than run inline so that it happens after this layout
        // pass, and its flag is cleared so it fires once per completed load.
        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (needsPostLayoutUpdate) {
                    //布局完成后再更新空视图
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyViews();
                        }
                    });
                    needsPostLayoutUpdate = false;
                }
                // After notifyAdapter re-binds the rows, playback restarts only once the new
                // layout is done, so the player can find its container views.
                if (postInfoChanged) {
                    postInfoChanged = false;
                    if (autoPlayer != null) {
                        autoPlayer.play();
                    }
                }
            }
        };
        recyclerView = rootView.findViewById(R.id.circle_list_rv);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-down and pull-up gestures come back to onPullDown and onPullUp.
        recyclerView.setPullCallBackListener(this);

        createCircleView = rootView.findViewById(R.id.circle_list_top_create_circle_tv);
        addCircleView = rootView.findViewById(R.id.circle_list_add_circle_iv);
        userIconView = rootView.findViewById(R.id.circle_list_user_icon_iv);
        progressBar = rootView.findViewById(R.id.circle_list_progress_bar);
        groupIconView = rootView.findViewById(R.id.circle_list_top_group_iv);
    }

    private void initData() {
        // Must run before the controllers are built because it only touches userIconView. It may
        // leave avatarLoaded false, and onLazyLoad then retries.
        loadUserAvatar();

        listSource = new CircleDetailListSource("0x0819ff");
        attentionController = new CircleDetailAttentionController(reportScenarioId, recyclerView, this, -1);
        myCircleProgressController = new CircleMyCircleProgressBarController(progressBar, this);
        detailProgressController = new CircleDetailProgressBarController(progressBar, this);

        createCircleView.setOnClickListener(this);
        addCircleView.setOnClickListener(this);
        groupIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);

        //上下滑动回调
        recyclerView.setTouchMoveDistanceChangedListener(new IRecyclerView.ITouchCoordinateChanged() {
            private float lastTouchY = -1f;
            @Override
            public void onTouchMove(float downPos, float movePos) {
                if (lastTouchY == -1f) {
                    lastTouchY = downPos;
                }
                int dy = -(int) (movePos - lastTouchY);
                // While the host reports that the list is already scrolling, touch moves are
                // ignored.
                if (refreshListener != null && !refreshListener.isListScrolling()) {
                    if (dy != 0) {
                        int dir = 0;
                        if (Math.abs(dy) > moveThresholdPx) {
                            dir = dy > 0 ? 1 : 2;
                        } else {
                            int curFirst = layoutManager.findFirstVisibleItemPosition();
                            int curLast = layoutManager.findLastVisibleItemPosition();
                            //根据可视范围变化来判断
                            if (curFirst > firstVisiblePos || curLast > lastVisiblePos) {
                                dir = 1;
                            } else if (curFirst < firstVisiblePos || curLast < lastVisiblePos) {
                                dir = 2;
                            }
                            // The snapshot advances only when a direction was found, so a later
                            // small move is compared with the last range that produced a report.
                            if (dir != 0) {
                                firstVisiblePos = curFirst;
                                lastVisiblePos = curLast;
                            }
                        }

                        if (dir != 0) {
                            refreshListener.onListScrollChanged(dir == 1);
                            // After a report the reference point goes back to the gesture's down
                            // position.
                            lastTouchY = downPos;
                        }
                    }
                }
            }

            @Override
            public void onTouchDown() {
                // Clearing lastTouchY at down and up makes each gesture measure from its own down
                // position.
                lastTouchY = -1f;
            }

            @Override
            public void onTouchUp() {
                lastTouchY = -1f;
            }
        });

        addScrollListener(recyclerView);

        // Returning true consumes the empty-view click and opens login for a logged-out user. A
        // logged-in user gets the view's default handling.
        recyclerView.setEmptyerViewClickListener(new IPullCallBacks.IEmptyerViewClickListener() {
            @Override
            public boolean onEmptyViewClick() {
                if (interceptIfNotLoggedIn()) {
                    return true;
                }
                return false;
            }
        });

        // The observer calls back through a captured fragment reference, so it must be removed in
        // onDestroy to release the fragment.
        CircleAttentionCircleFragment fragment = this;
        userInfoObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                fragment.onUserInfoChanged(observable, o);
            }
        };
        NotificationMgr.addObserver("USER_INFO_CHANGE", userInfoObserver);

        // Every event here is dispatched through onUpdate. Each register needs a matching
        // unregister in onDestroy.
        EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("CIRCLE_CREATING_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("ACTION_UPDATE_SORT_CIRCLE", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("ACTION_AFTER_LOGIN", "CircleAttentionCircleFragment", this);
        EventEye.registerObserver("CIRCLE_EXIT_CIRCLE", "CircleAttentionCircleFragment", this);
        NetBroadReceiverUtil.registerNetBroadReceiver("CircleAttentionCircleFragment", networkObserver, getActivity());

        // The autoplayer calls back into this fragment's hasData, isViewPlayable, findVideoInfo
        // and onVideoProgress.
        autoPlayer = new Mp4AutoPlayer();
        autoPlayer.attachFragment(this, recyclerView, this);
        // Shows the login layout at once for a logged-out user.
        updateLoginView();
    }

            /**
             * Any user-info change reloads the avatar, so a newly set icon replaces the
             * placeholder.
             */
            private void onUserInfoChanged(Observable observable, Object o) {
                loadUserAvatar();
            }

            /**
             * At drag start, records the visible range that the touch listener compares against.
             * Each scroll callback reports a direction only when its delta exceeds
             * scrollThresholdPx. A forward scroll (dir 1) is reported only once the first visible
             * position is past 1, while a backward scroll is reported anywhere. Example at density
             * 3: dy = 60 reports forward only if the first visible position is above 1, and dy =
             * -60 reports backward at once.
             */
            private void addScrollListener(@NonNull IRecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                    lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (refreshListener != null && !refreshListener.isListScrolling()) {
                    if (dy != 0) {
                        boolean scrollUp = dy > 0;
                        int dir = scrollUp ? 1 : 2;
                        if (Math.abs(dy) > scrollThresholdPx && (dir == 2 || recyclerView.getFirstVisiblePosition() > 1)) {
                            refreshListener.onListScrollChanged(dir == 1);
                        }
                    }
                }
            }
        });
    }

            /**
             * An empty icon URL shows the image RandomImage returns for index 0 and leaves
             * avatarLoaded false.
             */
            private void loadUserAvatar() {
                String headUrl = CircleUserUtil.getUserIcon();
                if (TextUtils.isEmpty(headUrl)) {
                    userIconView.setImageResource(RandomImage.getImageRes(0));
                } else {
                    avatarLoaded = true;
                    CircleUtil.loadAvatar(getContext(), userIconView, headUrl, null);
                }
            }


    /////////////////////////
    // Load more data
    ////////////////////////
    //如果没有登录，点击拦截
    private boolean interceptIfNotLoggedIn() {
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.startLogin(getActivity());
            return true;
        }
        return false;
    }

    /**
     * loadType 1 is a pull down and 2 a pull up, and only type 2 asks the source for the next
     * page. Both done flags are reset before the two requests go out. The post-list callback and
     * the popular-card callback may finish in either order, since each sets only its own flag and
     * then checks both.
     */
    private void loadPosts(int loadType) {
        serverLoadDone = false;
        localLoadDone = false;
        listSource.loadPosts(loadType == 2, new CircleDetailListSource.OnDataLoadedCallback<CirPostModel>() {
            @Override
            public void onDataLoaded(int pageType, int total, List<CirPostModel> out) {
                // Every step re-checks whether the activity is finishing, because the response and
                // the completeLoad callback can arrive after it has started to close.
                if (isActivityFinish()) {
                    return;
                }
                // The page type passed to handleLoaded is this loadType, not the pageType reported
                // by the source.
                recyclerView.completeLoad(loadType, () -> handleLoaded(loadType, out));
            }

            private void handleLoaded(int pageType, List out) {
                if (isActivityFinish()) {
                    return;
                }

                // A pull up appends to the list. Any other load replaces the items, and if setData
                // returns true for a non-empty result, the source's page index is set to 2 so that
                // the next pull up fetches the second page.
                if (pageType == 2) {
                    //加载更多
                    attentionController.loadData(out, true);
                } else {
                    boolean pageInc = attentionController.setData(out);
                    if (pageInc && !ListUtils.isEmpty(out)) {
                        listSource.setPageIndex(2);
                    }
                }

                if (getActivity() instanceof CircleDetailActivity) {
                    ((CircleDetailActivity) getActivity()).onListLoaded();
                }
                // Makes the list visible again after reloadList hid it with INVISIBLE.
                recyclerView.setVisibility(View.VISIBLE);
                tryCompleteLoad();
            }

            // 加载失败
            @Override
            public void onDataFailed(String msg) {
                if (isActivityFinish()) {
                    return;
                }
                recyclerView.completeLoad(loadType, () -> handleFailed());
            }

            // A failed post load still counts as the local half of the barrier, so the header
            // decision is made even when posts fail.
            private void handleFailed() {
                if (isActivityFinish()) {
                    return;
                }
                // Shows the empty view when the list has no items and the list itself otherwise.
                refreshListState();
                recyclerView.setVisibility(View.VISIBLE);
                tryCompleteLoad();            }
        });
        // The popular-card request runs alongside the post request and completes the server half
        // through dataLoadCallback.
        listSource.loadPopularCardsWithCounts(dataLoadCallback);
    }

    @Override
    public void onFragmentRefresh(String tag) {
        if (recyclerView != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.autoRefresh(0);
        }
    }

    private void refreshListState() {
        if (attentionController != null) {
            if (attentionController.getItemCount() <= 0) {
                // Logs whether the list is attached to a window when the empty view is shown.
                log.i("Network error or empty recycleView, show empty view and make sure ListView is %s", recyclerView.isAttachedToWindow());
                initEmptyView(recyclerView);
            } else {
                recyclerView.showListView();
            }
        }
    }

    @Override
    public void onPullDown() {
        loadPosts(1);
    }


    @Override
    public void onPullUp() {
        loadPosts(2);
    }

    /**
     * Drops clicks during finishing and clicks within 650ms of the last accepted one. Example:
     * clicks at 1000ms and 1500ms differ by 500, so the second is ignored. Because the difference
     * is taken as an absolute value, a clock that moves back by more than 650ms does not block
     * later clicks. A logged-out user is sent to login instead of any action.
     */
    @Override
    public void onClick(View view) {
        if (isActivityFinish()) {
            return;
        }

        //防止快速点击
        long clickTime = System.currentTimeMillis();
        if (Math.abs(clickTime - lastClickTime) < 650L) {
            return;
        }
        lastClickTime = clickTime;

        //未登录用户不允许任何操作
        if (!CircleUserUtil.isLoggedIn()) {
            LoginController.startLogin(getActivity());
            return;
        }

        // The user is read only for the avatar click, which opens the account page for that user.
        User user = AccountManager.getInstance().getUser();
        int viewId = view.getId();
        if (viewId == R.id.circle_list_top_group_iv) {
            CircleController.openCameraWithPermission(this);
        } else if (viewId == R.id.circle_list_top_create_circle_tv) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_circle_input_click");
            CircleController.openPostWithTagFromFragment(CircleAttentionCircleFragment.this, "", true);
        } else if (viewId == R.id.circle_list_user_icon_iv) {
            AccountController.start(getActivity(), user.userId, user.userName, user.avatar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 909 with RESULT_OK. A non-empty media selection from
        // PictureSelector opens the post composer with those files, and an empty one is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 909) {
            ArrayList<LocalMedia> localMediaList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
            if (localMediaList != null && localMediaList.size() > 0) {
                CircleController.openPostWithResources(this, localMediaList, true);
            }
        }
    }


/////////////////
// Event handler
////////////////

    @Override
    public void onUpdate(String eventName, EventEye.CustomObservable observable, Bundle data) {
        // Single dispatcher for the seven events registered in initData, skipped while the
        // activity is finishing.
        if (isActivityFinish()) {
            return;
        }
        if ("CIRCLE_CREATING_CIRCLE".equals(eventName)) {
            // Scrolls to the top only when there is something in the list.
            if (attentionController.getItemCount() > 0) {
                //滚动到第一项
                recyclerView.scrollToPosition(0);
            }
        } else if ("CIRCLE_UPDATE_POST_INFO".equals(eventName)) {
            //帖子更新，刷新列表
            attentionController.notifyAdapter();
            // Playback restarts in onLayoutCompleted once the re-bound list has been laid out.
            postInfoChanged = true;
        } else if ("CIRCLE_JOINED_CIRCLE".equals(eventName)
                || "ACTION_UPDATE_SORT_CIRCLE".equals(eventName)
                || "CIRCLE_EXIT_CIRCLE".equals(eventName)) {
            // The reload is always recorded first, so if it cannot run now, onResume or a later
            // refreshIfNeeded performs it.
            needsRefresh = true;

            if (getFragmentManager() == null || getFragmentManager().getFragments() == null) {
                return;
            }

            List<Fragment> fragments = getFragmentManager().getFragments();
            CircleFragment circleFragment = null;
            // Only the first CircleFragment in the manager is checked. The reload runs at once
            // only when its current tab is this fragment and the host activity is the
            // application's current activity.
            for (Fragment f : fragments) {
                if (f instanceof CircleFragment) {
                    circleFragment = (CircleFragment) f;
                    break;
                }
            }
            if (circleFragment != null && circleFragment.getCurrentFragment() == this) {
                if (getActivity() == BaseMainApplication.getInstance().getCurrentActivity()) {
                    refreshIfNeeded();
                }
            }
        } else if ("ACTION_ON_NEGATIVE_FEEDBACK".equals(eventName)) {
            //点击负反馈,removes post
            Parcelable parcelObj = data.getParcelable("data");
            if (parcelObj == null) {
                return;
            } else if (parcelObj instanceof CirPostModel) {
                CirPostModel model = (CirPostModel) parcelObj;
                attentionController.removeItem(model.getPostId());
            }
        } else if ("ACTION_AFTER_LOGIN".equals(eventName)) {
            // Shows or hides the login layout to match the new login state.
            updateLoginView();
        }
    }

    //////////
    // Utils
    /////////
    private void reloadList(boolean needClearData) {
        // Resets the load barrier and any pending empty-view update, hides the list and both empty
        // layouts, clears items only when asked, and restores the pull flags before
        // auto-refreshing. The list stays INVISIBLE until handleLoaded or handleFailed shows it.
        needsPostLayoutUpdate = false;
        serverLoadDone = false;
        localLoadDone = false;
        recyclerView.setVisibility(View.INVISIBLE);
        hideEmptyLayouts();
        if (needClearData) {
            attentionController.clearAll();
        }
        recyclerView.setPulldownEnabled(true);
        recyclerView.setPullUpEnabled(true);
        recyclerView.setAutoPullUpEnabled(true);
        recyclerView.autoRefresh(0);
    }

    ///////////
    // Auto player callback
    ///////////
    @Override
    public boolean hasData() {
        // With no controller yet, reports no data so that autoplay does nothing.
        if (attentionController != null) {
            return !attentionController.isEmpty();
        }
        return false;
    }

    @Override
    public boolean isViewPlayable(View view) {
        if (attentionController == null) {
            return false;
        }
        // Returns true whenever the list has any item; the passed view is not examined.
        List<CircleListItemModel> posts = attentionController.getItems();
        return posts.size() > 0;
    }

    @Override
    public AutoPlayVideoInfo findVideoInfo(Object preferredSrc, boolean excludePreferredPlayer) {
        if (attentionController == null) {
            return null;
        }
        List<CircleListItemModel> posts = attentionController.getItems();
        IRecyclerView recyclerView = this.recyclerView;
        int firstVisiblePos = recyclerView.getFirstVisiblePosition();
        int lastVisiblePos = recyclerView.getLastVisiblePosition();
        final int N = posts.size();

        AutoPlayVideoInfo first = null;
        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            // Header rows come before the items, so their count is subtracted. Example: with one
            // header, adapter position 3 maps to item index 2.
            int pos = i - recyclerView.getHeaderViewsCount();
            if (pos < 0 || pos >= N) {
                continue;
            }

            // Tags for where the video came from. They choose which views hold the player and
            // thumbnail further down.
            int init = 0, display = 1, push = 2, ai = 3;
            int retSrc;

            String videoUrl = null;
            String videoTitle = null;
            // Default width-to-height ratio, kept when the thumbnail reports a zero size.
            float visibleRatio = 1.785f;
            int videoW = 0, videoH = 0;
            CirPostModel id = null;
            //retrieve video
            CircleListItemModel listItem = posts.get(pos);
            // Only item types 5 and 3 carrying a CirPostModel are examined. Sources are tried in
            // order: the post's own video, its shared news with one of two display types, the
            // shared post's video, then the shared post's shared news. The first match wins.
            if ((listItem.type == 5 || listItem.type == 3)
                    && listItem.data instanceof CirPostModel) {
                CirPostModel post = (CirPostModel) listItem.data;
                id = post;
                if (post.getVideo() != null && post.getVideo().getThumbnail() != null) {
                    videoUrl = post.getVideo().getUrl();
                    videoTitle = post.getVideo().getThumbnail().getUrl();
                    videoW = post.getVideo().getThumbnail().getWidth();
                    videoH = post.getVideo().getThumbnail().getHeight();
                    retSrc = init;
                } else if (post.shareNews != null && (post.shareNews.display_type == 524288 || post.shareNews.display_type == 2097152) && post.shareNews.thumbnail != null) {
                    CirImg playerData = post.shareNews.thumbnail;
                    videoUrl = playerData.getUrl();
                    // Shared news with an empty URL cannot play and is skipped.
                    if (TextUtils.isEmpty(videoUrl)) {
                        continue;
                    }
                    videoTitle = playerData.getSurl();
                    videoW = playerData.getWidth();
                    videoH = playerData.getHeight();
                    retSrc = display;

                } else if (post.sharePost != null) {
                    if (post.sharePost.video != null && post.sharePost.video.getThumbnail() != null) {
                        videoUrl = post.sharePost.video.getUrl();
                        videoTitle = post.sharePost.video.getThumbnail().getUrl();
                        videoW = post.sharePost.video.getThumbnail().getWidth();
                        videoH = post.sharePost.video.getThumbnail().getHeight();
                        retSrc = ai;
                    }else if (post.sharePost.shareNews != null && (post.sharePost.shareNews.display_type == 524288 || post.sharePost.shareNews.display_type == 2097152)) {
                        ShareNews playerData = post.sharePost.shareNews;
                        CirImg thumbnail = playerData.thumbnail;
                        // The assignment inside the condition sets videoUrl for the check and for
                        // later use.
                        if (thumbnail != null && !TextUtils.isEmpty(videoUrl = thumbnail.getUrl())) {
                            videoTitle = thumbnail.getSurl();
                            videoW = thumbnail.getWidth();
                            videoH = thumbnail.getHeight();
                            retSrc = push;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

                if (!TextUtils.isEmpty(videoUrl)) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    // A visible position without a bound holder ends the whole scan and returns
                    // whatever fallback was found so far.
                    if (viewHolder == null) {
                        return first;
                    }
                    View view = viewHolder.itemView;
                    if (view != null) {
                        if (videoW != 0 && videoH != 0) {
                            // Example: a 1280x720 thumbnail gives 1280 / 720 = 1.78.
                            visibleRatio = (float) videoW / (float) videoH;
                        }

                        View newsPlayer;
                        View newsThumb;
                        int thumbW;
                        int thumbH;
                        // Each source looks up its own player container and thumbnail view. A
                        // missing view, or a thumbnail not yet measured to a positive size, skips
                        // the row.
                        if (retSrc == display) {
                            newsPlayer = view.findViewById(R.id.circle_post_from_share_news_mems_gif_news_player);
                            if (newsPlayer == null) {
                                continue;
                            }
                            newsThumb = view.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail);
                            if (newsThumb == null) {
                                continue;
                            }
                            thumbW = newsThumb.getWidth();
                            thumbH = newsThumb.getHeight();
                            if (thumbW > 0 && thumbH > 0) {
                                //okay
                            } else {
                                continue;
                            }
                        } else if (retSrc == push) {
                            ViewGroup sharePostLayout = (ViewGroup) view.findViewById(R.id.circle_post_from_share_post);
                            if (sharePostLayout == null) {
                                continue;
                            }
                            newsPlayer = sharePostLayout.findViewById(R.id.circle_post_from_share_news_mems_gif_news_player);
                            if (newsPlayer == null) {
                                continue;
                            }
                            newsThumb = sharePostLayout.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail);
                            if (newsThumb == null) {
                                continue;
                            }
                            thumbW = newsThumb.getWidth();
                            thumbH = newsThumb.getHeight();
                            if (thumbW > 0 && thumbH > 0) {
                                //okay
                            } else {
                                continue;
                            }
                        } else if (retSrc == ai) {
                            ViewGroup sharePostLayout = (ViewGroup) view.findViewById(R.id.circle_post_from_share_post);
                            if (sharePostLayout == null) {
                                continue;
                            }
                            newsPlayer = sharePostLayout.findViewById(R.id.circle_post_from_share_post_photos_news_player);
                            if (newsPlayer == null) {
                                continue;
                            }
                            newsThumb = sharePostLayout.findViewById(R.id.circle_post_from_share_post_photos);
                            if (newsThumb == null) {
                                continue;
                            }
                            thumbW = newsThumb.getWidth();
                            thumbH = newsThumb.getHeight();
                            if (thumbW > 0 && thumbH > 0) {
                                //okay
                            } else {
                                continue;
                            }
                        } else {
                            newsPlayer = view.findViewById(R.id.news_player);
                            if (newsPlayer == null) {
                                continue;
                            }
                            // For a post's own video, the first child of the media grid serves as
                            // the thumbnail.
                            ViewGroup grid = view.findViewById(R.id.post_list_media_content_gv);
                            newsThumb = grid.getChildAt(0);
                            if (newsThumb == null) {
                                continue;
                            }
                            thumbW = newsThumb.getWidth();
                            thumbH = newsThumb.getHeight();
                            if (thumbW > 0 && thumbH > 0) {
                                //okay
                            } else {
                                continue;
                            }
                        }

                        Rect rect = new Rect();
                        // Rows whose thumbnail shows less than half its height are skipped.
                        // Example: a thumbnail 400px high with 150px in view is skipped because
                        // 150 < 200.
                        newsThumb.getLocalVisibleRect(rect);
                        if (rect.height() < newsThumb.getHeight() / 2) {
                            continue;
                        }

                        // Only the first qualifying row becomes the fallback. Later rows are used
                        // only if they pass the centre test.
                        if (first == null) {
                            first = new AutoPlayVideoInfo();
                            first.container = (ViewGroup) newsPlayer;
                            first.videoUrl = videoUrl;
                            first.videoTitle = videoTitle;
                            first.visibleRatio = visibleRatio;
                            first.position = thumbW;
                            first.index = thumbH;
                            first.extra = id;
                        }

                        // Example: a list 1000px high has its centre at 500, so a row from 300 to
                        // 700 is returned at once.
                        int centerY = recyclerView.getHeight() / 2;
                        int topY = view.getTop();
                        int bottomY = view.getBottom();
                        if (topY < centerY && bottomY > centerY) {
                            AutoPlayVideoInfo ret = new AutoPlayVideoInfo();
                            ret.container = (ViewGroup) newsPlayer;
                            ret.videoUrl = videoUrl;
                            ret.videoTitle = videoTitle;
                            ret.visibleRatio = visibleRatio;
                            ret.position = thumbW;
                            ret.index = thumbH;
                            ret.extra = id;
                            return ret;
                        }
                    }

                }
            }
        }
        return first;
    }

    @Override
    public void onVideoProgress(Object extra, long progress) {
        progress = Math.max(0, progress - 200);
        CirPostModel post = (CirPostModel) extra;
        if (post.shareNews != null && (post.shareNews.display_type == 524288 || post.shareNews.display_type == 2097152) && post.shareNews.thumbnail != null) {
            if (post.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> newsList = new ArrayList<FlowNewsinfo>(1);
                newsList.add(ShareNews.shiftToNews(post.shareNews));
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), newsList);
            } else {
                ShareNews shareNews = post.shareNews;
                CirImg playerData = shareNews.thumbnail;
                if (playerData == null) {
                    return;
                }

                Intent galleryIntent = new Intent();
                galleryIntent.setClass(BaseMainApplication.getInstance().getCurrentActivity(), ImageGalleryBrowserUI.class);
                List<NAViewPagerAdapter.Gallery> list = new ArrayList<>();
                NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
                // Falls back to the full URL when the small URL is empty.
                gallery.thumbnailUrl = TextUtils.isEmpty(playerData.getSurl()) ? playerData.getUrl() : playerData
                        .getSurl();
                gallery.videoUrl = playerData.getUrl();
                gallery.thumbnailHeight = playerData.getHeight();
                gallery.thumbnailWidth = playerData.getWidth();
                gallery.gType = 2;
                gallery.fileSize = playerData.getFileSize();

                list.add(gallery);

                galleryIntent.putExtra("image_gallery_model",
                        (Serializable) list);
                // The list holds a single entry, so the start position is 0.
                galleryIntent.putExtra("image_gallery_position",
                        list.indexOf(gallery));
                // Activities are started from the application's current activity rather than this
                // fragment's host.
                BaseMainApplication.getInstance().getCurrentActivity().startActivity(galleryIntent);
                BaseMainApplication.getInstance().getCurrentActivity().overridePendingTransition(
                        R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        } else if (post.sharePost != null && post.sharePost.shareNews != null && (post.sharePost.shareNews.display_type == 524288 || post.sharePost.shareNews.display_type == 2097152) && post.sharePost.shareNews.thumbnail != null) {
            if (post.sharePost.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> newsList = new ArrayList<FlowNewsinfo>(1);
                newsList.add(ShareNews.shiftToNews(post.sharePost.shareNews));
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), newsList);
            } else {
                ShareNews shareNews = post.sharePost.shareNews;
                CirImg playerData = shareNews.thumbnail;
                if (playerData == null) {
                    return;
                }

                Intent galleryIntent = new Intent();
                galleryIntent.setClass(BaseMainApplication.getInstance().getCurrentActivity(), ImageGalleryBrowserUI.class);
                List<NAViewPagerAdapter.Gallery> list = new ArrayList<>();
                NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
                gallery.thumbnailUrl = TextUtils.isEmpty(playerData.getSurl()) ? playerData.getUrl() : playerData
                        .getSurl();
                gallery.videoUrl = playerData.getUrl();
                gallery.thumbnailHeight = playerData.getHeight();
                gallery.thumbnailWidth = playerData.getWidth();
                gallery.gType = 2;
                gallery.fileSize = playerData.getFileSize();

                list.add(gallery);

                galleryIntent.putExtra("image_gallery_model",
                        (Serializable) list);
                galleryIntent.putExtra("image_gallery_position",
                        list.indexOf(gallery));
                BaseMainApplication.getInstance().getCurrentActivity().startActivity(galleryIntent);
                BaseMainApplication.getInstance().getCurrentActivity().overridePendingTransition(
                        R.anim.photos_activity_open_enter_anim,
                        R.anim.photos_activity_open_exit_anim);
            }
        } else if (post.sharePost != null && post.sharePost.video != null) {
            CircleItemClickHandler.playVideoAt(getActivity(), post.sharePost.video, progress, null);
        } else {
            CircleReportAgent.reportVideoClick(reportScenarioId, post);
            CircleItemClickHandler.playVideoAt(getActivity(), post.getVideo(), progress, null);
        }
    }

    /**
     * Nothing to do when playback stops.
     */
    @Override
    public void onVideoStop(Object extra) {
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Playback follows visibility: onVisible starts the player, while onInVisible and hiding
        // stop it.
        if (autoPlayer != null) {
            autoPlayer.play();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (autoPlayer != null) {
            autoPlayer.stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (autoPlayer != null) {
            if (hidden) {
                autoPlayer.stop();
            } else {
                autoPlayer.play();
            }
        }
    }

    // 登出页面 布局
    private LinearLayout loginOutLayout;
    private TextView loginButton;
    /**
     * The login layout comes from a ViewStub, which can be inflated only once, so the inflated
     * layout and button are cached on first use. A logged-in user hides the layout and loses the
     * click listener. A logged-out user sees the layout, and its button routes to the third-party
     * login page.
     */
    private void updateLoginView() {
        if (CircleUserUtil.isLoggedIn()) {
            if (loginOutLayout != null) {
                loginOutLayout.setVisibility(View.GONE);
                loginButton.setOnClickListener(null);
            }
        } else {
            if (loginOutLayout == null) {
                loginOutLayout = (LinearLayout) ((ViewStub)rootView.findViewById(R.id.login_out_view_stub)).inflate();
                loginButton = loginOutLayout.findViewById(R.id.message_login_btn);
            }

            loginOutLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ARouter.getInstance().build("/news/third_login").navigation(getActivity());
                }
            });
        }
    }

    /**
     * Marks the server half done and records its result. Once the post list is also done, flags an
     * empty-view update for the next layout, then either shows the header or removes it and
     * redraws the list.
     */
    private void onPostListLoaded(boolean ok) {
        serverLoadDone = true;
        lastLoadSucceeded = ok;
        if (serverLoadDone && localLoadDone) {
            //通知刷新空布局
            needsPostLayoutUpdate = true;
            if (attentionController != null) {
                if (ok) {
                    attentionController.showHeader();
                } else {
                    attentionController.removeHeaderItem();
                    attentionController.refreshList();
                }
            }
        }
    }

    /**
     * Mirror of onPostListLoaded for the post-list half. Whichever half finishes second makes the
     * header decision. When the post list is second, it uses lastLoadSucceeded saved from the
     * popular-card call.
     */
    private void tryCompleteLoad() {
        localLoadDone = true;
        if (serverLoadDone && localLoadDone) {
            //通知刷新空布局
            needsPostLayoutUpdate = true;
            if (attentionController != null) {
                if (lastLoadSucceeded) {
                    attentionController.showHeader();
                } else {
                    attentionController.removeHeaderItem();
                    attentionController.refreshList();
                }
            }
        }
    }

    private LinearLayout emptyCircleLayout;
    private LinearLayout emptyPostLayout;
    private TextView createCircleButton;
    private TextView followCircleButton;
    private TextView emptyPostFollowButton;
    /**
     * Runs after a load's layout completes. A logged-out user gets nothing here. Without network,
     * the no-network message appears only when there are no popular cards and at most one item.
     * Otherwise the same test picks the no-circle layout over the no-post layout.
     */
    private void updateEmptyViews() {
        if (attentionController != null) {
            if (!CircleUserUtil.isLoggedIn()) {
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                if (attentionController.getPopularCount() == 0 && attentionController.getItemCount() <= 1) {
                    showNoNetworkView();
                }
                return;
            }

            hideEmptyLayouts();
            if (attentionController.getPopularCount() == 0 && attentionController.getItemCount() <= 1) {
                showNoCircleLayout();
            } else {
                showNoPostLayout();
            }
        }
    }

    private void hideEmptyLayouts() {
        if (emptyCircleLayout != null) {
            emptyCircleLayout.setVisibility(View.GONE);
        }
        if (emptyPostLayout != null) {
            emptyPostLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With more than one item, hides the layout if it exists and restores the pull flags.
     * Otherwise it inflates the stub once, shows it, wires the create and follow buttons, and
     * switches off all pull gestures while it is up. The final sendMessage passes the visibility
     * matching each branch.
     */
    private void showNoCircleLayout() {
        if (attentionController.getItemCount() > 1) {
            if (emptyCircleLayout != null) {
                emptyCircleLayout.setVisibility(View.GONE);
                createCircleButton.setOnClickListener(null);
                followCircleButton.setOnClickListener(null);
            }

            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.sendMessage(3, 3002, View.VISIBLE);
        } else {
            if (emptyCircleLayout == null) {
                emptyCircleLayout = (LinearLayout) ((ViewStub)rootView.findViewById(R.id.empty_no_circle_no_post)).inflate();
                createCircleButton = emptyCircleLayout.findViewById(R.id.create_circle);
                followCircleButton = emptyCircleLayout.findViewById(R.id.follow_circle);
            }

            emptyCircleLayout.setVisibility(View.VISIBLE);
            createCircleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The create button asks for confirmation in a dialog before starting circle
                    // creation.
                    showCreateCircleDialog(getString(R.string.circle_create_circle_two));
                }
            });
            followCircleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CircleController.openMyCircles((Context) getActivity());
                }
            });
            recyclerView.setPulldownEnabled(false);
            recyclerView.setPullUpEnabled(false);
            recyclerView.setAutoPullUpEnabled(false);
            recyclerView.sendMessage(3, 3002, View.GONE);
        }
    }

    /**
     * Same structure as showNoCircleLayout for the no-post layout, whose only button opens the
     * user's circles.
     */
    private void showNoPostLayout() {
        if (attentionController.getItemCount() > 1) {
            if (emptyPostLayout != null) {
                emptyPostLayout.setVisibility(View.GONE);
                emptyPostFollowButton.setOnClickListener(null);
            }

            recyclerView.setPulldownEnabled(true);
            recyclerView.setPullUpEnabled(true);
            recyclerView.setAutoPullUpEnabled(true);
            recyclerView.sendMessage(3, 3002, View.VISIBLE);
        } else {
            if (emptyPostLayout == null) {
                emptyPostLayout = (LinearLayout) ((ViewStub)rootView.findViewById(R.id.empty_no_post)).inflate();
                emptyPostFollowButton = emptyPostLayout.findViewById(R.id.follow_circle);
            }

            emptyPostLayout.setVisibility(View.VISIBLE);
            emptyPostFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CircleController.openMyCircles((Context) getActivity());
                }
            });

            recyclerView.setPulldownEnabled(false);
            recyclerView.setPullUpEnabled(false);
            recyclerView.setAutoPullUpEnabled(false);
            recyclerView.sendMessage(3, 3002, View.GONE);
        }
    }

    /**
     * The listener callbacks with empty bodies need no action here.
     */
    @Override
    public void onCircleListLoaded(List<CirCircleModel> circles) {
    }

    @Override
    public void onPostsAdded(List<CirPostModel> posts) {
    }

    @Override
    public void onPostCreated(String tag, String postId) {
        reloadList(false);
    }

    @Override
    public void onCircleCreated(String tag, String postId) {
        reloadList(false);
    }

            @Override
            public void onPostCreateFailed(String tag) {
            }

            @Override
            public void onCircleCreateFailed(String tag) {
            }

    @Override
    public void onPostSucceed(String tag, String postId) {
        onPostCreated(tag, postId);
    }

    @Override
    public void onPostFailed(String tag) {
        onPostCreateFailed(tag);
    }

    private void showCreateCircleDialog(String message) {
        // Any open dialog is dismissed first, so at most one confirm dialog is held at a time.
        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;

        confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(message);
        confirmDialog.setCancelText(R.string.circle_create_cancle);
        confirmDialog.setConfirmText(R.string.circle_create_comfire);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }

    @Override
    public void onConfirm(ConfirmDialog confirmDialog) {
        if (this.confirmDialog != null) {
            DialogFactory.dismiss(this.confirmDialog);
            this.confirmDialog = null;
        }
        CircleController.startCreateCircle(getActivity());
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }
    }

    @Override
    public void onCancel(ConfirmDialog confirmDialog) {
        // Dismisses and drops the held dialog without any further action.
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }
    }


    @Override
    public void onOfflineModeChanged(boolean isOfflineMode) {
    }

    public void refreshIfNeeded() {
        // The flag is cleared before reloading, so each recorded request causes exactly one full
        // reload that clears existing items.
        if (needsRefresh) {
            needsRefresh = false;
            reloadList(true);
        }
    }
}
