/*
 * Shows a pull-to-refresh feed of circle posts and cards, and drives video autoplay for the posts
 * on screen. onCreateView inflates the layout once and wires the views and controllers. Pulling
 * down or up calls loadPosts, which fetches posts through CircleDetailListSource, gives them to
 * CircleDetailFindListController, falls back to the cached list on failure and also reloads the
 * popular, circle and person cards. Touch and scroll listeners report the list's direction to the
 * host activity's IRefreshListener. EventEye and NotificationMgr events update the list, cards or
 * user icon, while Mp4AutoPlayer calls findVideoInfo to pick a video and onVideoProgress to open
 * it.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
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
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.RandomImage;
import com.module.base.controller.LoginController;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.router.controller.NewsContract;
import com.module.base.share.ShareNews;
import com.module.base.user.model.User;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.CircleController;
import com.module.circle.CircleFragment;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.chat.ui.ImageGalleryBrowserUI;
import com.module.circle.detail.controller.CircleDetailFindListController;
import com.module.circle.detail.controller.CircleDetailListSource;
import com.module.circle.detail.controller.CircleDetailProgressBarController;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 我的圈子Fragment
 */

public class CircleMyCircleFragment extends CircleBaseFragment implements View.OnClickListener,
        EventEye.IObserver, IAutoPlayerListener, IPullCallBacks.IPullCallBackListener, ICircleAutoPullDown {
    /**
     * Report scenario passed to the list controller and to video click reports;
     * getListReportScenario also returns it.
     */
    private static String reportScenario = "0x081839";
    /**
     * Finger travel, 66.66 dp in pixels, beyond which a touch move alone decides the scroll
     * direction without checking item positions; at density 2 it is about 133 px.
     */
    private static int pullThresholdPx = DensityUtils.dp2px(BaseMainApplication.getInstance(), 66.66f);
    /**
     * Scroll distance, 15 dp in pixels, that a single onScrolled step must exceed before a
     * direction change is reported.
     */
    public static int scrollThresholdPx = DensityUtils.dp2px(BaseMainApplication.getInstance(), 15);
    private CommonLog log = LogFactory.createLog("CircleMyCircleFragment");

    private View rootView;
    private IRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Snapshot of the first and last visible positions, taken when a drag starts and moved forward
     * by the touch listener each time it detects a direction; later positions are compared against
     * it.
     */
    private int savedFirstPosition;
    private int savedLastPosition;
    /**
     * Set only when the host activity implements IRefreshListener; every direction report checks
     * it for null first.
     */
    private IRefreshListener refreshListener;
    private View createCircleView;//创建圈子视图
    private View addCircleView;//添加图标
    private ImageView userIconView;//用户图标
    private ProgressBar progressBar;//进度条
    private ImageView groupIconView;
    private CircleDetailProgressBarController progressBarController = null;
    private CircleDetailFindListController findListController = null;
    private CircleDetailListSource listSource = null;

    /**
     * Becomes true only once a non-empty icon URL was loaded, so onLazyLoad keeps retrying while
     * the default image is shown.
     */
    private boolean userIconLoaded = false;
    private Observer userInfoObserver = null;
    /**
     * Time of the last accepted click, used by onClick to drop taps that come less than 650 ms
     * apart.
     */
    private long lastClickTime = 0L;
    /**
     * Set when a circle is joined; refreshAfterJoin clears it and refreshes, so a join seen while
     * this page is not in front still refreshes on a later call.
     */
    private boolean joinedCirclePending = false;
    /**
     * Set after post info changes; the layout manager's onLayoutCompleted clears it and restarts
     * the auto player once the list has been laid out again.
     */
    private boolean autoPlayOnLayoutPending = false;//布局完成后恢复自动播放

    /**
     * Bound to the thread that created the fragment; cache results are posted through it, and
     * onDestroy clears it so queued work does not run after destruction.
     */
    private Handler handler = new Handler();
    private Mp4AutoPlayer autoPlayer;

    @Override
    public void onAttach(Context context) {
        // Takes the refresh listener from the host activity, so scroll direction reports only work
        // when the activity implements IRefreshListener.
        super.onAttach(context);
        if (getActivity() instanceof IRefreshListener) {
            refreshListener = (IRefreshListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in rootView, so a fragment whose view is recreated reuses the
        // same hierarchy, and views and controllers are set up only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_my_circle_fragment, container, false);
            // initViews must run before initControllers, because the controllers and listeners use
            // the recycler view and icon views it looks up.
            initViews();
            initControllers();
        }
        // Marked on every call, including when the cached view is returned, so onLazyLoad's check
        // passes.
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the progress bar controller, removes the user info observer, clears queued
        // handler work and unregisters the five EventEye events that initControllers registered,
        // so no callback reaches a destroyed fragment.
        if (progressBarController != null) {
            progressBarController.release();
            progressBarController = null;
        }
        if (userInfoObserver != null) {
            NotificationMgr.removeObserver("USER_INFO_CHANGE", userInfoObserver);
            userInfoObserver = null;
        }
        handler.removeCallbacksAndMessages(null);

        EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_REMOVE_CARD_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "CircleMyCircleFragment", this);

        super.onDestroy();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loads only when the view exists, the page is marked visible and it is not hidden; the
        // icon is fetched again only if no real avatar has been loaded yet.
        if (isFragmentViewCreated() && getUserVisibleHint() && !isHidden()) {
            if (!userIconLoaded) {
                loadUserIcon();
            }
            findListController.checkEmpty();
        } else {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reporting is switched on only while the fragment is resumed, and onPause switches it off
        // again.
        if (findListController != null) {
            findListController.setReportEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (findListController != null) {
            findListController.setReportEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view itself is kept in rootView, but the list source saves its last time here each
        // time the view is destroyed.
        if (listSource != null) {
            listSource.saveLastTime();
        }
    }

    @Override
    public String getListReportScenario() {
        return reportScenario;
    }

    private void initViews() {
        // Overrides onLayoutCompleted so playback starts again only after a relayout has finished,
        // when the rebound item views exist; onUpdate sets the flag after post info changes.
        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (autoPlayOnLayoutPending) {
                    autoPlayOnLayoutPending = false;
                    if (autoPlayer != null) {
                        autoPlayer.play();
                    }
                }
            }
        };
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.circle_list_rv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullCallBackListener(this);

        createCircleView = rootView.findViewById(R.id.circle_list_top_create_circle_tv);
        addCircleView = rootView.findViewById(R.id.circle_list_add_circle_iv);
        userIconView = (ImageView) rootView.findViewById(R.id.circle_list_user_icon_iv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.circle_list_progress_bar);
        groupIconView = (ImageView) rootView.findViewById(R.id.circle_list_top_group_iv);

    }

    private void initControllers() {
        // Loads the avatar first, then creates the list source, list controller and progress bar
        // controller, sets click listeners, installs touch and scroll direction tracking,
        // subscribes to events and attaches the auto player.
        loadUserIcon();

        listSource = new CircleDetailListSource("0x0819ff");
        findListController = new CircleDetailFindListController(reportScenario, recyclerView, this,
                1);
        progressBarController = new CircleDetailProgressBarController(progressBar, null);

        createCircleView.setOnClickListener(this);
        addCircleView.setOnClickListener(this);
        groupIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);

        recyclerView.setTouchMoveDistanceChangedListener(new IRecyclerView
                .ITouchCoordinateChanged() {
            // Y of the last reference point in the current gesture; -1 means no move has been seen
            // since touch down or up, so the next move starts from its own y.
            private float startY = -1;

            @Override
            public void onTouchDown() {
                startY = -1;
            }

            @Override
            public void onTouchMove(float x, float y) {
                if (startY == -1)
                    startY = y;
                // Negated, so a finger moving up (content moving toward later items) gives a
                // positive dy; for example startY 500 and y 400 give dy 100.
                int dy = (int) -(y - startY);
                if (refreshListener != null && !refreshListener.isListScrolling() && dy != 0) {
                    int absDy = Math.abs(dy);
                    // direction: 0-none, 1-dy > 0, 2-dy < 0
                    int direction = 0;
                    // A move longer than the threshold decides the direction from dy alone; a
                    // shorter one reports only if the visible item range has shifted since the
                    // last snapshot, and then refreshes that snapshot.
                    if (absDy > pullThresholdPx) {
                        direction = dy > 0 ? 1 : 2;
                    } else {
                        int firstPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        // Either end moving to a later position means the list advanced (direction
                        // 1), either end moving earlier means it went back (direction 2), and an
                        // unchanged range reports nothing.
                        if (firstPosition > savedFirstPosition || lastPosition > savedLastPosition) {
                            direction = 1;
                        } else if (firstPosition < savedFirstPosition || lastPosition < savedLastPosition) {
                            direction = 2;
                        }
                        if (direction != 0) {
                            savedFirstPosition = firstPosition;
                            savedLastPosition = lastPosition;
                        }
                    }
                    if (direction != 0) {
                        // After a report the reference point moves to the current y, so the next
                        // report again needs a full threshold of travel or another change of
                        // position.
                        refreshListener.onListScrollChanged(direction == 1);
                        startY = y;
                    }
                }
            }

            @Override
            public void onTouchUp() {
                startY = -1;
            }
        });
        addScrollListener(recyclerView);
        recyclerView.setEmptyerViewClickListener(new IPullCallBacks.IEmptyerViewClickListener() {
            @Override
            public boolean onEmptyViewClick() {
                // Tapping the empty view starts the same automatic refresh that onFragmentRefresh
                // uses.
                recyclerView.autoRefresh(0);
                return true;
            }
        });

        // A change of user info reloads the avatar; the observer is kept in a field so onDestroy
        // can remove the same instance.
        userInfoObserver = (observable, data) -> CircleMyCircleFragment.this.onUserInfoChanged
                (observable, data);
        NotificationMgr.addObserver("USER_INFO_CHANGE", userInfoObserver);

        EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", "CircleMyCircleFragment", this);
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", "CircleMyCircleFragment", this);
        EventEye.registerObserver("ACTION_REMOVE_CARD_CIRCLE", "CircleMyCircleFragment", this);
        EventEye.registerObserver("ACTION_AFTER_LOGIN", "CircleMyCircleFragment", this);

        // The auto player is attached to this fragment and list, and this fragment serves as its
        // IAutoPlayerListener, answering findVideoInfo and isViewPlayable.
        autoPlayer = new Mp4AutoPlayer();
        autoPlayer.attachFragment(this, recyclerView, this);

    }

    /**
     * Reloads the avatar whenever user info changes; data and observable are not used.
     */
    private void onUserInfoChanged(Observable observable, Object data) {
        loadUserIcon();
    }

    private void addScrollListener(@NonNull IRecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the visible range when a drag begins, giving the touch listener its
                // baseline for position-based direction checks.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    savedFirstPosition = layoutManager.findFirstVisibleItemPosition();
                    savedLastPosition = layoutManager.findLastVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Reports only while the host says it is not already scrolling and only for steps
                // longer than scrollThresholdPx. A step toward earlier items (direction 2) is
                // always reported. A step toward later items is reported only once the first
                // visible position is past 1, so small moves near the top do not report forward
                // scrolling.
                if (refreshListener != null && !refreshListener.isListScrolling() && dy != 0) {
                    // direction: 1-dy > 0, 2-dy < 0
                    int direction = dy > 0 ? 1 : 2;
                    if (Math.abs(dy) > scrollThresholdPx) {
                        if (direction == 2 || recyclerView.getFirstVisiblePosition()
                                > 1) {
                            refreshListener.onListScrollChanged(direction == 1);
                        }
                    }
                }
            }
        });
    }

    private void loadUserIcon() {
        // With no icon URL the first random default image is shown and userIconLoaded stays false,
        // so a later lazy load tries again.
        String url = CircleUserUtil.getUserIcon();
        if (TextUtils.isEmpty(url)) {
            userIconView.setImageResource(RandomImage.getImageRes(0));
        } else {
            userIconLoaded = true;
            CircleUtil.loadAvatar(getContext(), userIconView, url, null);
        }
    }

    // loadType: 1-下拉刷新, 2-加载更多
    private void loadPosts(int loadType) {
        // The load-more flag is true only for loadType 2; every pull, down or up, also reloads the
        // popular, circle and person cards below.
        listSource.loadPostsSimple(loadType == 2,
                new OnDataLoadCallBack<List<CirPostModel>>() {
                    @Override
                    public void onSuccess(List<CirPostModel> cirPostModels) {
                        // Results that arrive after the activity has finished are dropped;
                        // completeLoad ends the pull animation and then runs handlePosts.
                        if (isActivityFinish()) {
                            return;
                        }
                        recyclerView.completeLoad(loadType, () -> handlePosts(loadType, cirPostModels));
                    }

                    private void handlePosts(int loadType, List cirPostModels) {
                        if (isActivityFinish()) {
                            return;
                        }
                        // Load more passes the posts to loadData; a pull-down appends them, and if
                        // appendPosts returns true with a non-empty list the source's page index
                        // is set to 2 for the next load more.
                        if (loadType == 2) {
                            findListController.loadData(cirPostModels, true);
                        } else {
                            if (findListController.appendPosts(cirPostModels, false) &&
                                    !ListUtils.isEmpty(cirPostModels)) {
                                //finish load pull down, set enter page index
                                listSource.setPageIndex(2);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, JSONObject jsonObject, String s) {
                        if (isActivityFinish()) {
                            return;
                        }
                        // On a network failure the controller's cached list is shown instead; the
                        // result is posted through handler so it runs on the handler's thread and
                        // is dropped if onDestroy clears the queue first.
                        findListController.loadCache(new ObjectSaveUtils.IFileCache() {
                            @Override
                            public void onCacheResponse(int errCode, Object obj) {
                                handler.post(() -> applyCache(loadType, obj));
                            }

                            private void applyCache(int loadType, Object obj) {
                                recyclerView.completeLoad(loadType, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only an ArrayList result is appended; anything else
                                        // leaves the list as it was, and refreshEmptyState then
                                        // shows the list or the empty view depending on the item
                                        // count.
                                        if (obj instanceof ArrayList) {
                                            findListController.appendPosts((List) obj, true);
                                        }
                                        refreshEmptyState();
                                    }
                                });
                            }
                        });
                    }
                });
        // These three card requests run on every pull, independent of the post request; each
        // callback below checks that the list controller exists.
        listSource.loadPopularCards(popularCallback);
        listSource.loadCircles(circleCallback);
        listSource.loadPersonCards(personCardCallback);
    }

    private OnDataLoadCallBack<List<CirclePopularCard>> popularCallback = new
            OnDataLoadCallBack<List<CirclePopularCard>>() {
                @Override
                public void onSuccess(List<CirclePopularCard> circleLateralListCards) {
                    if (findListController != null) {
                        findListController.setPopularCards(circleLateralListCards);
                    }
                }

                @Override
                public void onFailure(int errorType, JSONObject jsonObject, String errMsg) {
                    LogFactory.createLog("#AlnedexHotodaty").e("Server err:[ code:" + errorType + ", msg:" + errMsg + "]");
                    // On a server error a divider is added only while the network is reachable;
                    // with no network nothing is added.
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        if (findListController != null) {
                            findListController.addDivider();
                        }
                    }
                }
            };

    private OnDataLoadCallBack<List<CirCircleModel>> circleCallback = new OnDataLoadCallBack<List<CirCircleModel>>() {
        @Override
        public void onSuccess(List<CirCircleModel> circleModels) {
            if (findListController != null) {
                findListController.setCircleCards(circleModels);
            }
        }

        @Override
        public void onFailure(int errorType, JSONObject jsonObject, String errMsg) {
            if (findListController != null) {
                // A failed circle card load hides card type 3, the type the
                // ACTION_REMOVE_CARD_CIRCLE event also hides.
                findListController.hideCardType(3);// circle card
            }
        }
    };

    private OnDataLoadCallBack<List<CirclePersonCard>> personCardCallback = new OnDataLoadCallBack<List<CirclePersonCard>>() {
        @Override
        public void onSuccess(List<CirclePersonCard> circleUserCards) {
            if (findListController != null) {
                // The offset of the last person card is stored on the list source for the next
                // request; an empty or null list leaves the offset unchanged.
                if (!ListUtils.isEmpty(circleUserCards)) {
                    listSource.setOffset(circleUserCards.get(circleUserCards.size() - 1).offset);
                }
                findListController.setPersonCards(circleUserCards);
            }
        }

        @Override
        public void onFailure(int errorType, JSONObject jsonObject, String errMsg) {
            if (findListController != null) {
                // A failed person card load hides card type 4.
                findListController.hideCardType(4);// user card
            }
        }
    };

    public void refreshEmptyState() {
        if (findListController == null) {
            return;
        }
        // Any items show the list; none, which happens after a failed load with no usable cache,
        // shows the empty view, whose tap starts autoRefresh.
        if (findListController.getItemCount() > 0) {
            recyclerView.showListView();
        } else {
            log.i("Network error or empty recycleView, show empty view and make sure ListView is" +
                    " %s", recyclerView.isAttachedToWindow());
            initEmptyView(recyclerView);
        }
    }

    @Override
    public void onPullDown() {
        // Pull-down maps to loadType 1 and pull-up to loadType 2 in loadPosts.
        loadPosts(1);
    }

    @Override
    public void onPullUp() {
        loadPosts(2);
    }

    @Override
    public void onFragmentRefresh(String refreshType) {
        // Scrolls to the first item before auto refreshing, so the pull-down header is in view
        // when the refresh starts.
        if (recyclerView != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0,
                    0);
            recyclerView.autoRefresh(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (isActivityFinish()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Taps less than 650 ms after the last accepted one are ignored; abs also drops taps when
        // the clock has moved backward by less than that. Example: a tap 400 ms later is ignored,
        // one 700 ms later is accepted.
        if (Math.abs(currentTime - lastClickTime) < 650) {
            return;
        }
        lastClickTime = currentTime;

        int id = v.getId();
        // Each of the three buttons sends a logged-out user to the login screen first; only the
        // create button logs an analytics event.
        if (id == R.id.circle_list_top_create_circle_tv) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.startLogin(getActivity());
                return;
            }
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_circle_input_click");
            CircleController.openPostWithTagFromFragment(this, "", true);

        } else if (id == R.id.circle_list_top_group_iv) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.startLogin(getActivity());
                return;
            }
            CircleController.openCameraWithPermission(this);

        } else if (id == R.id.circle_list_user_icon_iv) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.startLogin(getActivity());
                return;
            }
            // Opens the account page with the current user's id, name and avatar.
            User user = AccountManager.getInstance().getUser();
            AccountController.start(getActivity(), user.userId, user.userName, user.avatar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //相机图片选择结果回调
                case 909: {
                    // Opens the post editor with the selected media only if at least one item was
                    // picked; other request codes and results that are not OK are ignored.
                    ArrayList<LocalMedia> selectList = (ArrayList<LocalMedia>) PictureSelector
                            .obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        CircleController.openPostWithResources(this, selectList, true);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onUpdate(String observable, EventEye.CustomObservable observer, Bundle bundle) {
        if (isActivityFinish()) {
            return;
        }
        // Post info updates redraw the list and set autoPlayOnLayoutPending, so playback resumes
        // once the relayout completes.
        if ("CIRCLE_UPDATE_POST_INFO".equals(observable)) {
            // 更新动态信息
            findListController.notifyAdapter();
            autoPlayOnLayoutPending = true;
        } else if ("CIRCLE_JOINED_CIRCLE".equals(observable)) {
            CircleFragment circleFragment = null;

            // Joins that come from a recommend card click are ignored; any other join scrolls to
            // the top and marks a refresh as pending.
            if (bundle != null) {
                String src = bundle.getString("key_joined_circle_src");
                if (!TextUtils.isEmpty(src) && src.equals("src_recommend_card_click")) {
                    return;
                }
            }

            if (findListController.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }

            joinedCirclePending = true;

            // The refresh runs now only if the first CircleFragment in the fragment manager shows
            // this page and its activity is the application's current one; otherwise the flag
            // stays set for a later refreshAfterJoin.
            if (getFragmentManager() != null) {
                List<Fragment> fragments = getFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof CircleFragment) {
                            circleFragment = (CircleFragment) fragment;
                            break;
                        }
                    }
                }
                if (circleFragment != null && circleFragment.getCurrentFragment() == this) {
                    if (getActivity() == BaseMainApplication.getInstance().getCurrentActivity()) {
                        // 仅当本页处于当前tab且所在Activity在前台时刷新
                        refreshAfterJoin();
                    }
                }
            }
        } else if ("ACTION_ON_NEGATIVE_FEEDBACK".equals(observable)) {
            // 负反馈后删除列表item
            Parcelable obj = bundle.getParcelable("data");
            if (obj == null) {
                return;
            }
            if (obj instanceof CirPostModel) {
                // Only CirPostModel payloads are removed from the list, matched by post id.
                findListController.removeItem(((CirPostModel) obj).getPostId());
            }
        } else if ("ACTION_REMOVE_CARD_CIRCLE".equals(observable)) {
            findListController.hideCardType(3);
        } else if ("ACTION_AFTER_LOGIN".equals(observable)) {
            if (bundle != null) {
                // After login, the saved intent holds the destination: a non-empty circle id opens
                // that circle, and a non-empty user id opens that account page; both can happen.
                Intent intent = bundle.getParcelable("key_data_play_load");
                String circleId = intent.getStringExtra("key_circle_id");
                String userId = intent.getStringExtra("key_user_id");
                if (!TextUtils.isEmpty(circleId)) {
                    CircleController.openCircleDetail((Context) getActivity(), circleId);
                }
                if (!TextUtils.isEmpty(userId)) {
                    String userName = intent.getStringExtra("key_user_name");
                    String userIcon = intent.getStringExtra("key_user_icon");
                    AccountController.start(getActivity(), userId, userName, userIcon);
                }
            }
        } else if ("CIRCLE_EXIT_CIRCLE".equals(observable)) {
            if (findListController != null) {
                String circleId = null;
                if (bundle != null) {
                    circleId = bundle.getString("CIRCLE_ID");
                }
                // Refreshes the card for the given circle id, which is null when the bundle is
                // missing.
                findListController.refreshCard(circleId);
            }
        }
    }

    /**
     * 置顶
     */
    public void scrollToTop() {
        // Jumps to the first item without animation; nothing happens before the view has been
        // created.
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    @Override
    public boolean hasData() {
        // With no controller, before the view is created, the fragment reports no data.
        if (findListController != null) {
            return !findListController.isEmpty();
        }
        return false;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Visibility changes and hide or show events start or stop the auto player, so video plays
        // only while the page is shown.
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

    //region auto play interface

    @Override
    public boolean isViewPlayable(View container) {
        // A container counts as playable whenever the list holds any item; the container argument
        // itself is not checked.
        return findListController != null && findListController.getItems().size() > 0;
    }

    @Override
    public AutoPlayVideoInfo findVideoInfo(Object filter, boolean forward) {
        if (findListController == null) {
            return null;
        }
        List items = findListController.getItems();
        IRecyclerView listView = recyclerView;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        AutoPlayVideoInfo info = null;
        int size = items.size();
        for (int i = first; i <= last; i++) {
            // 因为 first 和 last 是算上 header 的 view，所以找 item 的时候要剪去 header
            int index = i - listView.getHeaderViewsCount();
            if (index < 0 || index >= size) {
                continue;
            }
            CircleListItemModel item = (CircleListItemModel) items.get(index);
            String url;
            String urlTitle;
            CirPostModel post;
            float visibleRate;//aspect ratio (width / height)
            //get content info
            boolean isPostItem = item.type == 5 || item.type == 3;
            // Chooses the media source in order: the post's own video, a shared news thumbnail of
            // the two checked display types, a shared post's video, a shared post's shared news
            // thumbnail; anything else leaves url null and the item is skipped.
            int mediaSrc = 0;//media container type. 0-post video, 1-share news mems gif, 2-share post gif, 3-share post video
            if (isPostItem && item.data instanceof CirPostModel) {
                CirPostModel postModel = (CirPostModel) item.data;
                if (postModel.getVideo() != null && postModel.getVideo().getThumbnail() != null) {//post video
                    url = postModel.getVideo().getUrl();
                    urlTitle = postModel.getVideo().getThumbnail().getUrl();
                    int w = postModel.getVideo().getThumbnail().getWidth();
                    int h = postModel.getVideo().getThumbnail().getHeight();
                    // Ratio of the thumbnail's width to its height, with 1.785 when either side is
                    // 0; for example 1280 by 720 gives about 1.78.
                    visibleRate = w == 0 || h == 0 ? 1.785f : (float) w / h;
                    post = postModel;
                } else if (postModel.shareNews != null && (postModel.shareNews.display_type ==
                        524288 || postModel.shareNews.display_type ==
                        2097152) && postModel.shareNews.thumbnail != null) {//shared news gif
                    mediaSrc = 1;
                    CirImg cirImg = postModel.shareNews.thumbnail;
                    url = cirImg.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        // A gif source without a URL is skipped outright instead of being treated
                        // as media without a URL.
                        continue;
                    }
                    urlTitle = cirImg.getSurl();
                    int w = cirImg.getWidth();
                    int h = cirImg.getHeight();
                    visibleRate = w == 0 || h == 0 ? 1.785f : (float) w / h;
                    post = postModel;
                } else if (postModel.sharePost != null) {//shared post
                    if (postModel.sharePost.video != null && postModel.sharePost.video.getThumbnail() != null) {
                        mediaSrc = 3;
                        url = postModel.sharePost.video.getUrl();
                        urlTitle = postModel.sharePost.video.getThumbnail().getUrl();
                        int w = postModel.sharePost.video.getThumbnail().getWidth();
                        int h = postModel.sharePost.video.getThumbnail().getHeight();
                        visibleRate = w == 0 || h == 0 ? 1.785f : (float) w / h;
                        post = postModel;
                    } else {
                        ShareNews news = postModel.sharePost.shareNews;
                        if (news == null) {
                            continue;
                        }
                        if ((news.display_type == 524288 || news
                                .display_type == 2097152) && news.thumbnail
                                != null) {
                            mediaSrc = 2;
                            CirImg cirImg = news.thumbnail;
                            url = cirImg.getUrl();
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            urlTitle = cirImg.getSurl();
                            int w = cirImg.getWidth();
                            int h = cirImg.getHeight();
                            visibleRate = w == 0 || h == 0 ? 1.785f : (float) w / h;
                            post = postModel;
                        } else {
                            url = null;
                            urlTitle = "";
                            post = null;
                            visibleRate = 1.785f;
                        }
                    }
                } else {
                    url = null;
                    urlTitle = "";
                    post = null;
                    visibleRate = 1.785f;
                }
            } else {
                url = null;
                urlTitle = "";
                post = null;
                visibleRate = 1.785f;
            }
            //try to find player container
            if (!TextUtils.isEmpty(url)) {
                // The holder is looked up by the raw list position i, not by the item index; if it
                // is not bound, the scan stops and returns the best candidate found so far.
                RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(i);
                if (holder == null) {
                    return info;
                }
                View itemView = holder.itemView;
                if (itemView != null) {
                    int w, h;
                    View container;
                    View thumbnail;
                    // Each media source has its own player container and thumbnail view ids; a
                    // missing view or a thumbnail not yet measured (width or height 0) skips the
                    // item.
                    if (mediaSrc == 1) {//share news mems gif
                        container = itemView.findViewById(R.id
                                .circle_post_from_share_news_mems_gif_news_player);
                        if (container == null) {
                            continue;
                        }
                        thumbnail = itemView.findViewById(R.id
                                .circle_post_from_share_news_mems_gif_thumbnail);
                        if (thumbnail == null) {
                            continue;
                        }
                        w = thumbnail.getWidth();
                        h = thumbnail.getHeight();
                        if (w <= 0 || h <= 0) {
                            continue;
                        }
                    } else if (mediaSrc == 2) {//shared post gif
                        ViewGroup sharedGroup = (ViewGroup) itemView.findViewById(R.id
                                .circle_post_from_share_post);
                        if (sharedGroup == null) {
                            continue;
                        }
                        container = sharedGroup.findViewById(R.id
                                .circle_post_from_share_news_mems_gif_news_player);
                        if (container == null) {
                            continue;
                        }
                        thumbnail = sharedGroup.findViewById(R.id
                                .circle_post_from_share_news_mems_gif_thumbnail);
                        if (thumbnail == null) {
                            continue;
                        }
                        w = thumbnail.getWidth();
                        h = thumbnail.getHeight();
                        if (w <= 0 || h <= 0) {
                            continue;
                        }
                    } else if (mediaSrc == 3) {//shared post video
                        ViewGroup sharedGroup = (ViewGroup) itemView.findViewById(R.id
                                .circle_post_from_share_post);
                        if (sharedGroup == null) {
                            continue;
                        }
                        container = sharedGroup.findViewById(R.id
                                .circle_post_from_share_post_photos_news_player);
                        if (container == null) {
                            continue;
                        }
                        thumbnail = sharedGroup.findViewById(R.id.circle_post_from_share_post_photos);
                        if (thumbnail == null) {
                            continue;
                        }
                        w = thumbnail.getWidth();
                        h = thumbnail.getHeight();
                        if (w <= 0 || h <= 0) {
                            continue;
                        }
                    } else {//post home video
                        container = itemView.findViewById(R.id.news_player);
                        if (container == null) {
                            continue;
                        }
                        ViewGroup group = (ViewGroup) itemView.findViewById(R.id
                                .post_list_media_content_gv);
                        // The first child of the media grid serves as the thumbnail for a post's
                        // own video.
                        thumbnail = group.getChildAt(0);
                        if (thumbnail == null) {
                            continue;
                        }
                        w = thumbnail.getWidth();
                        h = thumbnail.getHeight();
                        if (w <= 0 || h <= 0) {
                            continue;
                        }
                    }
                    //check player container display state
                    Rect imageRect = new Rect();
                    // getLocalVisibleRect gives the thumbnail's visible part; for example a 600 px
                    // tall thumbnail needs at least 300 px on screen.
                    thumbnail.getLocalVisibleRect(imageRect);
                    if (imageRect.height() >= thumbnail.getHeight() / 2) {//at least half of the thumbnail must be visible
                        // Only the first visible candidate is kept as the fallback; later ones
                        // matter only if they cross the center.
                        if (info == null) {//found a first video on screen
                            info = new AutoPlayVideoInfo();
                            info.container = (ViewGroup) container;
                            info.videoUrl = url;
                            info.videoTitle = urlTitle;
                            info.visibleRatio = visibleRate;
                            // The thumbnail's measured width and height are stored in position and
                            // index.
                            info.position = w;
                            info.index = h;
                            info.extra = post;
                        }
                        int centerScreen = listView.getHeight() / 2;//center of list
                        int top = itemView.getTop();
                        int bottom = itemView.getBottom();

                        // Example: list height 1800 gives center 900; an item from top 700 to
                        // bottom 1200 crosses it and is returned at once.
                        if (top < centerScreen && bottom > centerScreen) {//found a video on center of list, return it
                            AutoPlayVideoInfo playVideoInfo = new AutoPlayVideoInfo();
                            playVideoInfo.container = (ViewGroup) container;
                            playVideoInfo.videoUrl = url;
                            playVideoInfo.videoTitle = urlTitle;
                            playVideoInfo.visibleRatio = visibleRate;
                            playVideoInfo.position = w;
                            playVideoInfo.index = h;
                            playVideoInfo.extra = post;
                            return playVideoInfo;
                        }
                    }
                }
            }
        }
        return info;
    }

    @Override
    public void onVideoProgress(Object extra, long position) {
        // Starts playback 200 ms before the reported position, never below zero; for example 5000
        // gives 4800 and 150 gives 0.
        long safeTimePoint = Math.max(0, position - 200);
        // extra is the post that findVideoInfo stored in the chosen video info, and the branches
        // below follow the same source order that method used.
        CirPostModel post = (CirPostModel) extra;
        if (post.shareNews != null && (post.shareNews.display_type ==
                524288 || post.shareNews.display_type == 2097152)
                && post.shareNews.thumbnail != null) {//shared news gif
            // For display type 2097152 the news item opens in the short video screen as a one-item
            // list; the other checked type opens the image gallery below.
            if (post.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> gifList = new ArrayList<>(1);
                gifList.add(ShareNews.shiftToNews(post.shareNews));
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), gifList);
                return;
            }
            ShareNews news = post.shareNews;
            CirImg cirImg = news.thumbnail;
            if (cirImg == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(BaseMainApplication.getInstance().getCurrentActivity(), ImageGalleryBrowserUI.class);
            List list = new ArrayList();
            NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
            {
                String surl = cirImg.getSurl();
                // The gallery thumbnail uses the small URL when one exists and otherwise falls
                // back to the full URL; the full URL is always used as the video URL.
                gallery.thumbnailUrl = TextUtils.isEmpty(surl) ? cirImg.getUrl() : surl;
                surl = cirImg.getUrl();
                gallery.videoUrl = surl;
                gallery.thumbnailHeight = cirImg.getHeight();
                gallery.thumbnailWidth = cirImg.getWidth();
                gallery.gType = 0x02;
                gallery.fileSize = cirImg.getFileSize();
                list.add(gallery);
            }
            intent.putExtra("image_gallery_model", (Serializable) list);
            // The gallery holds one entry, so the start position is always 0.
            intent.putExtra("image_gallery_position", list.indexOf(gallery));
            BaseMainApplication.getInstance().getCurrentActivity().startActivity(intent);
            BaseMainApplication.getInstance().getCurrentActivity().overridePendingTransition(R.anim
                    .photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
            return;
        } else if (post.sharePost != null && post.sharePost.shareNews != null && (post.sharePost
                .shareNews.display_type == 524288 || post
                .sharePost.shareNews.display_type == 2097152) && post.sharePost
                .shareNews.thumbnail != null) {//shared post gif
            // Same handling as the shared news branch above, applied to the news inside a shared
            // post.
            if (post.sharePost.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> gifList = new ArrayList<>(1);
                gifList.add(ShareNews.shiftToNews(post.sharePost.shareNews));
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), gifList);
                return;
            }
            ShareNews news = post.sharePost.shareNews;
            CirImg cirImg = news.thumbnail;
            if (cirImg == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(BaseMainApplication.getInstance().getCurrentActivity(), ImageGalleryBrowserUI.class);
            List list = new ArrayList();
            NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
            {
                String surl = cirImg.getSurl();
                gallery.thumbnailUrl = TextUtils.isEmpty(surl) ? cirImg.getUrl() : surl;
                surl = cirImg.getUrl();
                gallery.videoUrl = surl;
                gallery.thumbnailHeight = cirImg.getHeight();
                gallery.thumbnailWidth = cirImg.getWidth();
                gallery.gType = 0x02;
                gallery.fileSize = cirImg.getFileSize();
                list.add(gallery);
            }
            intent.putExtra("image_gallery_model", (Serializable) list);
            intent.putExtra("image_gallery_position", list.indexOf(gallery));
            BaseMainApplication.getInstance().getCurrentActivity().startActivity(intent);
            BaseMainApplication.getInstance().getCurrentActivity().overridePendingTransition(R.anim
                    .photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
            return;
        } else if (post.sharePost != null && post.sharePost.video != null) {//shared post video
            // A shared post's video plays from the adjusted position; only a post's own video also
            // sends a click report first.
            CircleItemClickHandler.playVideoAt(getActivity(), post.sharePost.video, safeTimePoint, null);
        } else {//post video
            //report
            CircleReportAgent.reportVideoClick(reportScenario, post);
            //navigate
            CircleItemClickHandler.playVideoAt(getActivity(), post.getVideo(), safeTimePoint, null);
        }
    }

    @Override
    public void onVideoStop(Object extra) {
        //do nothing
    }

    @Override
    public void onOfflineModeChanged(boolean offline) {
        //do nothing
    }

    //endregion auto play interface

    public void refreshAfterJoin() {
        // Refreshes at most once per join: the flag is cleared before autoRefresh, so repeated
        // calls do nothing until onUpdate sets it again.
        if (joinedCirclePending) {
            joinedCirclePending = false;
            recyclerView.autoRefresh(0);
        }
    }
}
