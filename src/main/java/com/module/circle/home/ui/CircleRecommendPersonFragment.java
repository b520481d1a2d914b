/*
 * Hosts a pull-to-refresh list of recommended people whose loading is handed to
 * CircleRecommendPersonController, which calls back through ICircleRecommendView for the list
 * view, the loaded count and completion. onCreateView inflates once and keeps the root view, so
 * later calls return the same tree without initializing it again. Pull-down and pull-up arrive in
 * onPullDown and onPullUp. Depending on the inherited mLoadingState, each either finishes at once
 * or asks the controller to load. Page start and end are reported to XZReportAgent from the
 * lifecycle, and the end call is placed by SDK level.
 */
package com.module.circle.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.router.view.CircleView;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.home.controller.CircleRecommendPersonController;
import com.module.circle.widget.CircleNavigationBar;

/**
 * 推荐页页面
 */

public class CircleRecommendPersonFragment extends CircleBaseFragment implements View.OnClickListener, EventEye.IObserver, IPullCallBacks.IPullCallBackListener, CircleRecommendPersonController.ICircleRecommendView {

    private CircleNavigationBar navigationBar;
    private View rootView;
    /**
     * Set from the "Kim_tab" argument; when true, the navigation bar is restyled for tab use
     * before the list is set up.
     */
    private boolean fromTab = false;

    private IRecyclerView recyclerView;
    private CircleRecommendPersonController controller;

    /**
     * Puts the tab flag in the arguments bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static CircleRecommendPersonFragment newInstance(boolean tab) {
        CircleRecommendPersonFragment fragment = new CircleRecommendPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Kim_tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read on every call, but it only affects the views on the first inflation, because
            // initViews runs only while rootView is null.
            fromTab = bundle.getBoolean("Kim_tab");
        }
        // Reusing the cached rootView keeps the list, its state and the controller whenever the
        // view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_activity_recommend_person, container,false);
            initViews(rootView);
            initData();
            initEvents();
        }

        return rootView;
    }

    private void initViews(View view) {
        navigationBar = view.findViewById(R.id.circle_recommend_person_cnb);
        if(fromTab) {
            initNavigationBar();
        }
        recyclerView = view.findViewById(R.id.circle_recommend_person_irv);
        recyclerView.setPullCallBackListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The controller has to exist before autoRefresh, since onPullDown and onRefreshComplete
        // read it.
        controller = new CircleRecommendPersonController(this, "");
        navigationBar.setLeftOnClickListener(this);
        recyclerView.autoRefresh(0);
    }

    private void initData() {

    }

    private void initEvents() {

    }

    @Override
    public void initNavigationBar() {
        if (navigationBar != null) {
            navigationBar.getLeftItemIv().setVisibility(View.GONE);
            navigationBar.setNavigationBarHeight(36);
            navigationBar.setTitleColor("#333333");
            navigationBar.addBottomSeparateLine();
            navigationBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    @Override
    public void onUpdate(String eventID, EventEye.CustomObservable sender, Bundle data) {

    }

    @Override
    public int getRequestCount(boolean loadMore) {
        // Asks for two requests when loading more and one on a refresh.
        return loadMore ? 2 : 1;
    }

    @Override
    public void onPullDown() {
        // When mLoadingState is 2, the refresh is closed at once with completeLoad(1, null)
        // instead of starting a load; otherwise the controller reloads from the start with
        // loadData(false).
        if (mLoadingState == 2) {
            recyclerView.completeLoad(1, null);

        } else {
            controller.loadData(false);
        }
    }

    @Override
    public void onPullUp() {
        // Mirrors onPullDown: state 1 ends the load-more indicator and completes with code 2;
        // otherwise the controller appends with loadData(true).
        if(mLoadingState == 1) {
            recyclerView.finishLoadMore();
            recyclerView.completeLoad(2, null);
        } else {
            controller.loadData(true);
        }
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.navigation_left_item_iv) {
            getActivity().finish();
        }
    }

    @Override
    public IRecyclerView getRecyclerView() {
        // Finds the list again from rootView when needed, so onCreateView must have run first.
        if(recyclerView == null) {
            recyclerView = rootView.findViewById(R.id.circle_recommend_person_irv);
        }
        return recyclerView;
    }

    @Override
    public void onRefreshComplete() {
        if (controller == null) return;
        int count = controller.getCount();
        // A zero count, whether from an empty result or a failed request, swaps in the empty view
        // instead of showing the list.
        if (count > 0) {
            recyclerView.showListView();
        } else {
            log.i("Network error or empty recycleView, show empty view and make sure ListView is %s",
                    recyclerView.isAttachedToWindow());
            initEmptyView(recyclerView);
        }
    }

    @Override
    public void onLoadMoreComplete() {
        // Resetting to 0 means neither onPullDown nor onPullUp short-circuits, so the next pull
        // starts a real load.
        mLoadingState = 0;
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public boolean isPageFinished() {
        return isActivityFinish();
    }

    @Override
    public String getListReportScenario() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An item is removed only for request code 1000 with RESULT_OK and a "status" extra of 1;
        // a missing extra reads as -1 and is ignored.
        if (requestCode == 1000
                && resultCode == Activity.RESULT_OK && data != null) {
            int status = data.getIntExtra("status", -1);
            if (status == 1 && controller != null) {
                controller.removeItem();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        XZReportAgent.onPageStart("0x0824ff", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exactly one of onPause and onStop ends the page report: onPause on SDK 23 and below,
        // onStop above it.
        if (Util.SDK_INT <= 23) {
            XZReportAgent.onPageEnd("0x0824ff");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            XZReportAgent.onPageEnd("0x0824ff");
        }
    }

    @Override
    public CircleView.User getUser() {
        // Falls back to the base class user until onCreateView has created the controller.
        if(controller !=null)
            return controller.getUser();
        return super.getUser();
    }
}
