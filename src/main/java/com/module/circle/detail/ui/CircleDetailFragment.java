/*
 * Shows the post list of one circle, identified by the id passed to newInstance, and lets the user
 * join that circle and start a post. Pulls on the list widget go through loadData, which asks
 * CircleDetailListSource for a page. It then updates the circle model's role, member count and
 * attention flag, fills in missing post fields from the circle and hands the posts to
 * CircleDetailListController. The shared mLoadingState field keeps a refresh and a load-more from
 * running at the same time. An Mp4AutoPlayer calls back into findVideoInfo to choose which visible
 * post's media to autoplay, and into onVideoProgress, which opens the full player or gallery for
 * that post. Login changes and EventEye circle events trigger reloads, resets or adapter
 * refreshes.
 */
package com.module.circle.detail.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.exoplayer.autoplay.AutoPlayVideoInfo;
import com.alnedex.exoplayer.autoplay.IAutoPlayerListener;
import com.alnedex.exoplayer.autoplay.impl.Mp4AutoPlayer;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.CircleServerCodeHandler;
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
import com.module.base.common.CommonUtil;
import com.module.base.common.Task;
import com.module.base.common.db.LoginUserSource;
import com.module.base.controller.LoginController;
import com.module.base.router.controller.NewsContract;
import com.module.base.router.logic.IntegrationLogic;
import com.module.base.share.ShareNews;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.chat.ui.ImageGalleryBrowserUI;
import com.module.circle.detail.CircleDetailActivity;
import com.module.circle.detail.controller.CircleDetailListController;
import com.module.circle.detail.controller.CircleDetailListSource;
import com.module.circle.detail.listener.UpdateRoleIdListener;
import com.module.circle.home.ui.CircleBaseFragment;
import com.module.circle.widget.CreateCircleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The fragment is its own click handler, EventEye observer, autoplay listener, join-dialog
 * listener and pull listener, so each of those callbacks lands in a method of this class.
 */
public class CircleDetailFragment extends CircleBaseFragment implements View.OnClickListener,
        EventEye.IObserver, IAutoPlayerListener,
        ConfirmDialog.IConfirmDialogClickListener, IPullCallBacks.IPullCallBackListener {

    public interface BundleKey {

    }


    /**
     * Scenario string passed to every report call and to the list controller, so impressions,
     * show/hide events and the join request share one scenario value.
     */
    private static String listReportScenario = "0x0819ff";
    /**
     * The same tag must be used to register and to unregister with EventEye; onDestroy relies on
     * it to remove exactly the observers added in initData.
     */
    private static String observerTag = "CircleDetailFragment";
    private View rootView;
    private IRecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private CircleDetailListController listController = null;
    private CircleDetailListSource listSource = null;
    /**
     * Kept in a field so onDestroy can remove the same instance from NotificationMgr; it is set to
     * null afterwards so the removal happens only once.
     */
    private Observer loginObserver;
    private ConfirmDialog confirmDialog;
    private CreateCircleView createCircleView;
    /**
     * Time of the last accepted click, in milliseconds, used by onClick to drop clicks that come
     * within 500 ms of it.
     */
    private long lastClickTime = 0;
    private Mp4AutoPlayer videoPlayer;
    private String circleId;
    /**
     * Updated from two places: each successful load copies the server role into it, and a
     * successful join sets it to 3.
     */
    private int roleId;
    /**
     * Snapshot taken in onCreateView, used by getCircleModel as a fallback when the lookup by id
     * finds nothing.
     */
    private CirCircleModel circleModel;
    /**
     * 圈子人数
     */
    private int userSum;

    /**
     * Builds the fragment with its circle id and role id stored under "CIRCLE_ID" and "ROLE_ID";
     * onCreateView reads them back with the same keys, so the two must stay in step.
     */
    public static CircleDetailFragment newInstance(String circleId, int roleId) {
        CircleDetailFragment fragment = new CircleDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CIRCLE_ID", circleId);
        bundle.putInt("ROLE_ID", roleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Arguments are read again on every call, but the layout, views, controller, observers and
     * player are created only while rootView is null. A recreated view therefore reuses the first
     * hierarchy, and registration happens once per fragment instance, which matches the single
     * unregistration in onDestroy.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            circleId = bundle.getString("CIRCLE_ID");
            roleId = bundle.getInt("ROLE_ID");
        }
        circleModel = CircleUtil.findCircle(circleId);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_detail_post_list_fragment, container, false);
            initViews();
            initData();
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    /**
     * Undoes everything initData registered: both EventEye events, the login observer and the list
     * controller. This runs in onDestroy rather than onDestroyView because the root view and its
     * listeners live for the whole fragment instance.
     */
    @Override
    public void onDestroy() {
        EventEye.unRegisterObserver("CIRCLE_REMOVE_ALL_POST_SUCCESS", observerTag, this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", observerTag, this);

        if (loginObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginObserver);
            loginObserver = null;
        }

        if (listController != null) {
            listController.release();
            listController = null;
        }

        super.onDestroy();
    }

    /**
     * Starts an automatic refresh only while the controller holds no items. This covers the first
     * display and also a list emptied by reset, while a list that already has posts is kept when
     * the fragment restarts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (listController.getItemCount() == 0) {
            // 首次加载
            recyclerView.autoRefresh(0);
        }
    }

    /**
     * Item reporting is switched on only while the fragment is resumed; onPause turns it off
     * again, so nothing is reported while the screen is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listController != null) {
            listController.setReportEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listController != null) {
            listController.setReportEnabled(false);
        }
    }

    /**
     * Reports the circle as shown when the list is entered; nothing is sent if the circle cannot
     * be found by id or by the saved snapshot.
     */
    @Override
    protected void onListEnter() {
        super.onListEnter();
        CirCircleModel model = getCircleModel();
        if (model != null) {
            CircleReportAgent.reportCircleShow(model, listReportScenario, 1);
        }
    }

    /**
     * Counterpart of onListEnter, reporting the circle as hidden with the same scenario.
     */
    @Override
    protected void onListExit() {
        super.onListExit();
        CirCircleModel model = getCircleModel();
        if (model != null) {
            CircleReportAgent.reportCircleHide(model, listReportScenario);
        }
    }

    @Override
    public String getListReportScenario() {
        return listReportScenario;
    }

    /**
     * Sets up the pull-to-refresh recycler with a vertical linear layout and this fragment as its
     * pull listener. It also gives the recycler the string and drawable to show when the list is
     * empty.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.circle_detail_post_list_rv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullCallBackListener(this);
        recyclerView.setupPull();
        recyclerView.sendMessage(2, 4002, R.string.circle_circle_list_empty, R.drawable.lib_listview_emptyer_comics_nodata);
        createCircleView = rootView.findViewById(R.id.circle_create_icon);
    }

    /**
     * The list source and controller must exist before the observers are registered, because a
     * login change or circle event calls straight into loadData, reset or the controller. The
     * autoplay player is attached to this fragment and recycler with this fragment as its
     * listener, which is how findVideoInfo and onVideoProgress get called.
     */
    private void initData() {
        listSource = new CircleDetailListSource("0x0819ff", circleId);
        listController = new CircleDetailListController<>(listReportScenario, recyclerView, this, 2);
        listController.setCircleId(circleId);
        createCircleView.setOnClickListener(this);
        loginObserver = createLoginObserver();
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);
        EventEye.registerObserver("CIRCLE_REMOVE_ALL_POST_SUCCESS", observerTag, this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", observerTag, this);

        videoPlayer = new Mp4AutoPlayer();
        videoPlayer.attachFragment(this, recyclerView, this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * mLoadingState is 0 when idle, 1 during a refresh and 2 during a load-more; any call while it
     * is 1 or 2 is dropped. The mode is copied into loadType so that the callbacks close the same
     * mode that started the request, even if the field changes in between.
     */
    private void loadData(final boolean loadmore) {
        // 1：正在刷新 2：正在加载更多
        if (this.mLoadingState == 1 || this.mLoadingState == 2) {
            return;
        }
        this.mLoadingState = loadmore ? 2 : 1;
        final int loadType = this.mLoadingState;

        listSource.loadPosts(loadmore, new CircleDetailListSource.OnDataLoadedCallback<CirPostModel>() {
            @Override
            public void onDataLoaded(final int roleId, final int userSum, final List<CirPostModel> cirPostModelList) {
                // The callback can arrive after the activity has finished, so every callback
                // returns early in that case before touching views or models.
                if (isActivityFinish()) return;


                // The hosting activity, when it implements UpdateRoleIdListener, is told the
                // user's role in this circle as reported by the server.
                if (getActivity() instanceof UpdateRoleIdListener) {
                    ((UpdateRoleIdListener) getActivity()).updateRoleId(roleId);
                }

                CircleDetailFragment.this.roleId = roleId;
                CirCircleModel circleModel = getCircleModel();
                if (circleModel != null) {
                    circleModel.setRoleId(roleId);
                    circleModel.setUserSum(userSum);

                    // A role of 0 is treated as not following the circle and any other value as
                    // following, so a load whose roleId is 0 clears the attention flag and roleId
                    // 3 sets it.
                    if (CircleDetailFragment.this.roleId == 0) {
                        circleModel.setIsAttention(false);
                    } else {
                        circleModel.setIsAttention(true);
                    }
                }


                // Posts without their own circle id, title or cover inherit the circle's values,
                // so items rendered in this list always carry the circle's id and, when the circle
                // model is found, its title and a cover converted from the circle cover.
                if (cirPostModelList != null) {
                    for (CirPostModel cirPostModel : cirPostModelList) {

                        if (cirPostModel != null) {
                            if (TextUtils.isEmpty(cirPostModel.getCircleId())) {
                                cirPostModel.setCircleId(circleId);
                            }

                            if (TextUtils.isEmpty(cirPostModel.getTitle()) && getCircleModel() != null) {
                                cirPostModel.setTitle(getCircleModel().getTitle());
                            }

                            if (cirPostModel.getCover() == null && getCircleModel() != null) {
                                cirPostModel.setCover(CirPostModel.CoverBean.shiftFromCircleCover(getCircleModel().getCover()));
                            }
                        }
                    }
                }

                // The member count is kept in the fragment so the activity can read it through
                // getUserSum after the load.
                listController.notifyItemChanged(roleId);
                CircleDetailFragment.this.userSum = userSum;

                // 结束加载状态后再更新列表数据
                recyclerView.completeLoad(loadType, () -> handlePosts(cirPostModelList, loadmore));
            }

            /**
             * 处理列表数据
             *
             * @param cirPostModelList 列表数据
             * @param loadmore 是否在加载更多 true：加载更多 false：刷新列表
             */
            private void handlePosts(List cirPostModelList, boolean loadmore) {
                // Runs from the completeLoad callback, so the activity may have finished by then;
                // the check repeats for that reason.
                if (isActivityFinish()) return;
                if (cirPostModelList != null) {
                    for (CirPostModel cirPostModel : (List<CirPostModel>) cirPostModelList) {
                        if (cirPostModel != null) {
                            if (TextUtils.isEmpty(cirPostModel.getCircleId())) {
                                cirPostModel.setCircleId(circleId);
                            }
                            if (TextUtils.isEmpty(cirPostModel.getTitle()) && getCircleModel() != null) {
                                cirPostModel.setTitle(getCircleModel().getTitle());
                            }

                            if (cirPostModel.getCover() == null && getCircleModel() != null) {
                                cirPostModel.setCover(CirPostModel.CoverBean.shiftFromCircleCover(getCircleModel().getCover()));
                            }
                        }
                    }
                }
                // A load-more appends through loadData(list, true), while a refresh replaces the
                // whole list through setData.
                if (loadmore) {
                    listController.loadData(cirPostModelList, true);
                } else {
                    boolean success = listController.setData(cirPostModelList);

                    // 刷新后有数据时，下一页从第2页开始
                    if(success && !ListUtils.isEmpty(cirPostModelList)) {
                        // Only a successful refresh that returned posts moves the source to page
                        // 2. An empty refresh leaves the page index alone, so the next pull-up
                        // asks for whatever page the source already holds.
                        listSource.setPageIndex(2);
                    }
                }
                updateEmptyState();
                // mLoadingState is cleared only after the list and the empty state are updated, so
                // another pull cannot start against half-applied data.
                mLoadingState = 0;

                // CircleDetailActivity is notified after every successful refresh or load-more.
                if(getActivity() instanceof CircleDetailActivity) {
                    ((CircleDetailActivity)getActivity()).onPostsLoaded();
                }
            }

            // On failure the recycler's loading display for the same mode is closed and loading is
            // marked idle. The list keeps its current items, so a failed refresh leaves earlier
            // posts on screen.
            @Override
            public void onDataFailed(String report) {
                if (isActivityFinish()) return;
                recyclerView.completeLoad(loadType, null);

                mLoadingState = 0;
            }
        });
    }

    /**
     * Adds the given posts to the controller without the load-more flag, makes the list visible
     * and scrolls to the top. The call does nothing before the views exist or when the list is
     * empty.
     */
    public void showPosts(List<CirPostModel> cirPostModelList) {
        if (listController == null || recyclerView == null || cirPostModelList.size() <= 0) {
            return;
        }

        recyclerView.setVisibility(View.VISIBLE);
        listController.loadData(cirPostModelList, false);
        recyclerView.scrollToPosition(0);
        updateEmptyState();
    }

    /**
     * Returns the fragment to a blank first-page state: paging restarts, items are cleared and the
     * recycler view is reset. Used when all posts of the circle have been removed; the next
     * onStart or pull reloads from the first page.
     */
    public void reset() {
        if (listSource != null) {
            listSource.resetPaging();
        }
        if (listController != null) {
            listController.clearData();
        }
        if (recyclerView != null) {
            recyclerView.resetView();
        }
    }



    /**
     * Passes both ids to the controller, which updates the matching post; the fragment does
     * nothing else with them.
     */
    public void updatePost(final String circle_id1, final String circle_id2) {
        if (listController != null) {
            listController.updatePostId(circle_id1, circle_id2);
        }
    }

    public void removePost(final String circleId) {
        if (listController != null) {
            listController.removeItem(circleId);
        }
    }

    /**
     * Switches between the list and the empty view from the controller's item count. The matching
     * 1 or 0 is passed to onEmptyerStop, so an empty result after loading shows the empty message
     * set in initViews.
     */
    private void updateEmptyState() {
        if (listController == null || recyclerView == null) {
            return;
        }

        if (listController.getItemCount() > 0) {
            // 有数据时切换到普通模式
            recyclerView.showListView();
            recyclerView.getEmptyerView().onEmptyerStop(1);
        } else {
            recyclerView.showEmptyView();
            recyclerView.getEmptyerView().onEmptyerStop(0);
        }
    }

    /**
     * The dialog's buttons come back to onConfirm or onCancel on this fragment. The dialog is kept
     * in a field so those methods can dismiss it.
     */
    private void showJoinDialog(Context context) {
        if (isActivityFinish()) return;
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(R.string.circle_join_dialog);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }


    /**
     * Wraps the handler in an Observer so the same instance can be added in initData and removed
     * in onDestroy.
     */
    private Observer createLoginObserver() {
        return (o, arg) -> CircleDetailFragment.this.onLoginStateChanged(o, arg);
    }

    /**
     * Any login state change reloads the list from the top, because roles and post data depend on
     * the current user.
     */
    private void onLoginStateChanged(Observable o, Object arg) {
        if (isActivityFinish()) return;
        onPullDown();
    }

    /**
     * 圈子人数
     */
    public int getUserSum() {
        return userSum;
    }

    /**
     * 获取圈子model，优先取缓存
     */
    private CirCircleModel getCircleModel() {
        CirCircleModel model = CircleUtil.findCircle(circleId);
        if(model == null) {
            model = CircleUtil.findCircle(circleModel);
        }
        return model;
    }

    /**
     * When a load-more is running, its loading display is closed first. loadData itself still
     * returns early while mLoadingState is nonzero, so a new refresh starts only once loading is
     * idle.
     */
    @Override
    public void onPullDown() {
        if (this.mLoadingState == 2 && recyclerView != null) {
            recyclerView.completeLoad(1, null);
        }
        loadData(false);
    }

    /**
     * Mirror of onPullDown for the other direction: a running refresh has its loading display
     * closed, then a load-more is requested under the same rule in loadData.
     */
    @Override
    public void onPullUp() {
        if (this.mLoadingState == 1 && recyclerView != null) {
            recyclerView.completeLoad(2, null);
        }
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are ignored: with an accepted click at
        // 1000 ms, a click at 1300 ms is dropped and one at 1600 ms is handled.
        if (System.currentTimeMillis() - lastClickTime < 500L || isActivityFinish()) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        int i = v.getId();
        if (i == R.id.circle_create_icon) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_post_button_click");
            // Logged-out users are sent to login and the click ends there; after a login the login
            // observer triggers a fresh load.
            if (!CircleUserUtil.isLoggedIn()) {
                // 弹出登录
                LoginController.startLogin(getActivity());
                return;
            }
            if (TextUtils.isEmpty(circleId)) {
                CircleUtil.openCircleHome(getActivity());
            }
            // The role comes from the cached circle. A role of 0 disables the create icon and asks
            // the user to join first, and the icon is enabled again in onCancel or in either
            // callback of onConfirm. Any other role opens the post editor straight away. Nothing
            // happens when no cached circle is found.
            CirCircleModel cirCircleModel = CircleUtil.findCircle(circleId);
            if (cirCircleModel != null) {
                if (cirCircleModel.getRoleId() == 0) {
                    createCircleView.setEnabled(false);
                    showJoinDialog(getActivity());
                } else {
                    CircleController.openPostFromFragment(this, circleId);
                }
            }
        }
    }


    /**
     * Sends the join request with status "1" for this circle. On success the fragment records role
     * 3 and re-enables the icon, marks the circle as followed off the main thread, then posts a
     * CIRCLE_JOINED_CIRCLE event back to the main thread with the circle id and join state 1. It
     * also completes the join-circle new-user task when integration is on, and opens the post
     * editor.
     */
    @Override
    public void onConfirm(ConfirmDialog dialog) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        XZDataAgent.manageCircleUserStatus(listReportScenario, circleId, null, String.valueOf(1), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onSuccess(Result result) {
                if (isActivityFinish()) return;
                roleId = 3;
                if (createCircleView != null) {
                    createCircleView.setEnabled(true);
                }
                LoginUserSource.getExecutor().execute(() -> {
                    CirCircleModel circleModel = getCircleModel();
                    if (circleModel != null) {
                        circleModel.setIsAttention(true);
                        final Bundle extraBundle = new Bundle();
                        extraBundle.putString("CIRCLE_ID", circleId);
                        extraBundle.putInt("CIRCLE_JOIN_STATE", 1);
                        // rootView.post moves the EventEye notification back to the UI thread,
                        // because observers of that event may touch views while this block runs on
                        // the LoginUserSource executor.
                        rootView.post(() -> notifyJoined(extraBundle));
                    }
                });

                if (CommonUtil.isIntegrationEnabled()) {
                    IntegrationLogic.IIntegrationNewGuyTask taskManager = IntegrationLogic.getNewGuyTask();
                    if (taskManager != null) {
                        taskManager.completeTask(true, Task.JOIN_CIRCLE);
                    }
                }

                CircleController.openPostFromFragment(CircleDetailFragment.this, circleId);
            }

            private void notifyJoined(Bundle extraBundle) {
                EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, extraBundle);
            }

            // The icon is re-enabled first so a failed join does not leave it disabled. A response
            // code "321" shows the dedicated join error tip with that code; every other failure,
            // including a missing response body, goes to CircleServerCodeHandler.
            @Override
            public void onFailure(int errorStatus, JSONObject responseBundle, String message) {
                if (isActivityFinish()) return;
                if (createCircleView != null) {
                    createCircleView.setEnabled(true);
                }
                boolean needToFinish = false;
                String resultCode = null;
                if (responseBundle != null) {
                    resultCode = responseBundle.optString("code");
                    if ("321".equals(resultCode)) {
                        needToFinish = true;
                    }
                }
                if (needToFinish) {
                    CircleUtil.showJoinErrorTip(rootView.getContext(), resultCode);
                } else {
                    CircleServerCodeHandler.handleResponse(errorStatus, responseBundle, message);
                }
            }
        });
    }

    /**
     * Cancelling only closes the dialog and re-enables the create icon that onClick disabled; no
     * request is sent.
     */
    @Override
    public void onCancel(ConfirmDialog dialog) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (createCircleView != null) {
            createCircleView.setEnabled(true);
        }
    }

    /**
     * Removing all posts resets the list. A post-info update refreshes the adapter only when the
     * event's circle id matches this circle, compared without regard to case; events for other
     * circles are ignored.
     */
    @Override
    public void onUpdate(String event_type, EventEye.CustomObservable observable, Bundle bundle) {
        //删除全部贴子后重置列表
        if ("CIRCLE_REMOVE_ALL_POST_SUCCESS".equals(event_type)) {
            reset();
        } else if ("CIRCLE_UPDATE_POST_INFO".equals(event_type) && bundle != null) {
            String cId = bundle.getString("CIRCLE_ID");
            if (circleId.equalsIgnoreCase(cId) && listController != null) {
                listController.notifyAdapter();
            }
        }
    }

    /**
     * Reports whether the controller holds any items; before initData or after onDestroy, when the
     * controller is null, it answers false.
     */
    @Override
    public boolean hasData() {
        return listController == null ? false : listController.getItemCount() > 0;
    }


    /**
     * Autoplay follows visibility: the player starts when the fragment becomes visible and stops
     * when it becomes invisible or hidden.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if(videoPlayer != null) {
            videoPlayer.play();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if(videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(videoPlayer != null) {
            if(hidden) {
                videoPlayer.stop();
            }else {
                videoPlayer.play();
            }
        }
    }

    /**
     * Playback is allowed only while the list has items; the view argument itself is not checked.
     */
    @Override
    public boolean isViewPlayable(View view) {
        return listController == null ? false : (listController.getItems().size() > 0);
    }

    /**
     * Walks the visible adapter positions, first to last, converting each to a list index by
     * subtracting the header count (with one header, position 0 gives index -1 and is skipped). It
     * takes media from post items of type 5 or 3 only. The first candidate at least half visible
     * is kept as a fallback, and a candidate whose item straddles the recycler's vertical centre
     * is returned at once.
     */
    @Override
    public AutoPlayVideoInfo findVideoInfo(Object data, boolean fromNetwork) {
        if(listController == null){
            return null;
        }

        List list = listController.getItems();
        final IRecyclerView recyclerView = this.recyclerView;
        final int firstVisiblePosition = recyclerView.getFirstVisiblePosition();
        final int lastVisiblePosition = recyclerView.getLastVisiblePosition();

        AutoPlayVideoInfo info = null;
        // 遍历所有当前可见的item查找视频或gif
        final int size = list.size();
        for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
            final int index = position - recyclerView.getHeaderViewsCount();

            if (index < 0 || index >= size) continue;

            // Default aspect ratio used when the thumbnail has no size. With a size it becomes
            // width over height, so a 640 by 360 thumbnail gives about 1.78.
            float visibleRatio = 1.785f;
            CirPostModel postModel = null;
            String url = null;
            String videoTitle = null;
            CircleListItemModel item = (CircleListItemModel) list.get(index);
            // Records which media the post carries, and so which views to look up below. 0 is the
            // post's own video, 1 is shared news of the two listed display types, 2 is such news
            // inside a shared post, and 3 is the video of a shared post.
            int displayType = 0;
            if ((item.type == 5
                    || item.type == 3)
                    && item.data instanceof CirPostModel) {
                CirPostModel model = (CirPostModel) item.data;

                // The post's own video is tried first and needs a thumbnail; shared news or a
                // shared post is only considered when it has none.
                if (model.getVideo() != null && model.getVideo().getThumbnail() != null) {
                    url = model.getVideo().getUrl();
                    videoTitle = model.getVideo().getThumbnail().getUrl();
                    int width = model.getVideo().getThumbnail().getWidth();
                    int height = model.getVideo().getThumbnail().getHeight();
                    if (width != 0 && height != 0) {
                        visibleRatio = width / (float) height;
                    }
                    postModel = model;
                    displayType = 0;
                } else if (model.shareNews != null && (
                        model.shareNews.display_type == 524288
                                || model.shareNews.display_type == 2097152)
                        && model.shareNews.thumbnail != null) {
                    CirImg thumbnail = model.shareNews.thumbnail;
                    url = thumbnail.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }

                    videoTitle = thumbnail.getSurl();
                    int width = thumbnail.getWidth();
                    int height = thumbnail.getHeight();
                    if (width != 0 && height != 0) {
                        visibleRatio = width / (float) height;
                    }
                    postModel = model;
                    displayType = 1;
                } else if (model.sharePost != null) {
                    if (model.sharePost.video != null && model.sharePost.video.getThumbnail() != null) {
                        url = model.sharePost.video.getUrl();
                        videoTitle = model.sharePost.video.getThumbnail().getUrl();
                        int width = model.sharePost.video.getThumbnail().getWidth();
                        int height = model.sharePost.video.getThumbnail().getHeight();
                        if (width != 0 && height != 0) {
                            visibleRatio = width / (float) height;
                        }
                        postModel = model;
                        displayType = 3;
                    } else {
                        ShareNews shareNews = model.sharePost.shareNews;
                        if (shareNews == null) continue;
                        if (shareNews.display_type == 524288
                                || shareNews.display_type == 2097152) {
                            if (shareNews.thumbnail == null) continue;
                            CirImg thumbnail = shareNews.thumbnail;
                            url = thumbnail.getUrl();
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }

                            videoTitle = thumbnail.getSurl();
                            int width = thumbnail.getWidth();
                            int height = thumbnail.getHeight();
                            if (width != 0 && height != 0) {
                                visibleRatio = width / (float) height;
                            }
                            postModel = model;
                            displayType = 2;
                        }
                    }
                }
            }
            // Items without a media url, including every item that is not a post of type 5 or 3,
            // are skipped.
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            // When the holder for a visible position cannot be found, the scan stops and returns
            // whatever candidate has been kept so far.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder == null) {
                return info;
            }

            View itemView = viewHolder.itemView;
            if (itemView == null) {
                continue;
            }

            // 获取播放占位container
            View container;
            ViewGroup temp;
            View content;
            int width;
            int height;

            // Each display type looks for its player container and its content view under
            // different ids. Types 2 and 3 search inside the shared-post block, and type 0 uses
            // the first child of the post's media grid. Content that has not been laid out, with a
            // zero width or height, is skipped.
            if (displayType == 1) {
                container = itemView.findViewById(R.id.circle_post_from_share_news_mems_gif_news_player);
                if (container == null) continue;

                content = itemView.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail);
                if (content == null) continue;

                width = content.getWidth();
                height = content.getHeight();
                if (width <= 0 || height <= 0) {
                    continue;
                }
            } else if (displayType == 2) {
                temp = itemView.findViewById(R.id.circle_post_from_share_post);
                if (temp == null) continue;

                container = temp.findViewById(R.id.circle_post_from_share_news_mems_gif_news_player);
                if (container == null) continue;

                content = temp.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail);
                if (content == null) continue;

                width = content.getWidth();
                height = content.getHeight();
                if (width <= 0 || height <= 0) {
                    continue;
                }
            } else if (displayType == 3) {
                temp = itemView.findViewById(R.id.circle_post_from_share_post);
                if (temp == null) continue;

                container = temp.findViewById(R.id.circle_post_from_share_post_photos_news_player);
                if (container == null) continue;

                content = temp.findViewById(R.id.circle_post_from_share_post_photos);
                if (content == null) continue;

                width = content.getWidth();
                height = content.getHeight();
                if (width <= 0 || height <= 0) {
                    continue;
                }
            } else {
                container = itemView.findViewById(R.id.news_player);
                if (container == null) continue;

                ViewGroup contentContainer = (ViewGroup) itemView.findViewById(R.id.post_list_media_content_gv);
                content = contentContainer.getChildAt(0);
                if (content == null) continue;

                width = content.getWidth();
                height = content.getHeight();
                if (width <= 0 || height <= 0) {
                    continue;
                }
            }

            // Content less than half visible is skipped: a view 400 px high with 150 px showing
            // fails, since 150 is below 200.
            Rect videoRect = new Rect();
            content.getLocalVisibleRect(videoRect);
            int videoVisibleHeight = videoRect.height();
            int videoHeight = content.getHeight();
            if (videoVisibleHeight < videoHeight / 2) {
                continue;
            }

            //计算视屏正在屏幕内
            if (info == null) {
                info = new AutoPlayVideoInfo();
                info.container = (ViewGroup) container;
                info.videoUrl = url;
                info.videoTitle = videoTitle;
                info.visibleRatio = visibleRatio;
                info.position = width;
                info.index = height;
                info.extra = postModel;
            }

            // item跨过列表中线时优先播放
            int centerY = recyclerView.getHeight() / 2;
            int top = itemView.getTop();
            int bottom = itemView.getBottom();
            if (top < centerY && bottom > centerY) {
                info = new AutoPlayVideoInfo();
                info.container = (ViewGroup) container;
                info.videoUrl = url;
                info.videoTitle = videoTitle;
                info.visibleRatio = visibleRatio;
                info.position = width;
                info.index = height;
                info.extra = postModel;
                return info;
            }
        }
        return info;
    }

    /**
     * Moves the resume point back by 200 in the units of progress, never below 0: 1200 becomes
     * 1000 and 150 becomes 0. Shared news of the display type 2097152, directly or inside a shared
     * post, opens the short-video screen. The other listed type opens the image gallery on its
     * single thumbnail entry, preferring the small url. A shared post's video plays from the
     * adjusted point, and a post's own video is reported as a click before it plays.
     */
    @Override
    public void onVideoProgress(Object extra, long progress) {
        progress = Math.max(0, progress - 200);
        CirPostModel model = (CirPostModel) extra;
        if (model.shareNews != null && (
                model.shareNews.display_type == 524288
                        || model.shareNews.display_type == 2097152)
                && model.shareNews.thumbnail != null) {

            if (model.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> list = new ArrayList<>(1);
                list.add(ShareNews.shiftToNews(model.shareNews));
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), list);
            } else {
                ShareNews share = model.shareNews;
                if (share.thumbnail == null) {
                    return;
                }

                Intent i = new Intent();
                i.setClass(BaseMainApplication.getInstance().getCurrentActivity(), ImageGalleryBrowserUI.class);
                List<NAViewPagerAdapter.Gallery> galleryList = new ArrayList<>();
                NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
                // The gallery entry shows the small url when there is one and the full url
                // otherwise, while the full url is always given as the video url. gType 2 and
                // position 0 are passed to the gallery screen.
                gallery.thumbnailUrl = TextUtils.isEmpty(share.thumbnail.getSurl()) ? share.thumbnail.getUrl() : share.thumbnail.getSurl();
                gallery.videoUrl = share.thumbnail.getUrl();
                gallery.thumbnailHeight = share.thumbnail.getHeight();
                gallery.thumbnailWidth = share.thumbnail.getWidth();
                gallery.gType = 2;
                gallery.fileSize = share.thumbnail.getFileSize();
                galleryList.add(gallery);
                i.putExtra("image_gallery_model", (Serializable) galleryList);
                i.putExtra("image_gallery_position", galleryList.indexOf(gallery));
                BaseMainApplication.getInstance().getCurrentActivity().startActivity(i);
                BaseMainApplication.getInstance().getCurrentActivity().overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
            }
        } else if (model.sharePost != null && model.sharePost.shareNews != null && (
                model.sharePost.shareNews.display_type == 524288
                        || model.sharePost.shareNews.display_type == 2097152)
                && model.sharePost.shareNews.thumbnail != null) {

            if (model.sharePost.shareNews.display_type == 2097152) {
                ArrayList<FlowNewsinfo> list = new ArrayList<>(1);
                list.add(ShareNews.shiftToNews(model.sharePost.shareNews));
                NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), list);
            } else {
                ShareNews share = model.sharePost.shareNews;
                if (share.thumbnail == null) {
                    return;
                }

                Intent i = new Intent();
                i.setClass(BaseMainApplication.getInstance().getCurrentActivity(), ImageGalleryBrowserUI.class);
                List<NAViewPagerAdapter.Gallery> galleryList = new ArrayList<>();
                NAViewPagerAdapter.Gallery gallery = new NAViewPagerAdapter.Gallery();
                gallery.thumbnailUrl = TextUtils.isEmpty(share.thumbnail.getSurl()) ? share.thumbnail.getUrl() : share.thumbnail.getSurl();
                gallery.videoUrl = share.thumbnail.getUrl();
                gallery.thumbnailHeight = share.thumbnail.getHeight();
                gallery.thumbnailWidth = share.thumbnail.getWidth();
                gallery.gType = 2;
                gallery.fileSize = share.thumbnail.getFileSize();
                galleryList.add(gallery);
                i.putExtra("image_gallery_model", (Serializable) galleryList);
                i.putExtra("image_gallery_position", galleryList.indexOf(gallery));
                BaseMainApplication.getInstance().getCurrentActivity().startActivity(i);
                BaseMainApplication.getInstance().getCurrentActivity().overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);
            }
        } else if (model.sharePost != null && model.sharePost.video != null) {
            CircleItemClickHandler.playVideoAt(getActivity(), model.sharePost.video, progress, null);
        } else {
            CircleReportAgent.reportVideoClick(listReportScenario, model);
            CircleItemClickHandler.playVideoAt(getActivity(), model.getVideo(), progress, null);
        }
    }

    @Override
    public void onVideoStop(Object extra) {

    }

    @Override
    public void onOfflineModeChanged(boolean isOflineMode) {

    }
}
