/*
 * Shows popular circles in a list that is built in code and placed in the shared host layout, with
 * the host's own bar hidden. onCreateView builds the views and starts a single request. The
 * callbacks fill CircleSimpleListAdapter, hide the spinner, and show the empty text when no row is
 * listed.
 */
package com.module.circle.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;
import com.module.circle.home.adapter.CircleSimpleListAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The popular circles, most members first; a tap opens the circle.
 */
public class CircleHotCircleFragment extends CircleBaseFragment {

    /**
     * Passed unchanged to the hot-circles request and returned by getListReportScenario, so the
     * request and the report carry the same value.
     */
    private static final String SCENARIO = "0x081834";

    private RecyclerView list;
    private CircleSimpleListAdapter adapter;
    private View progress;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.circle_activity_host, container, false);
        // The layout is the activity host layout, so its bar is hidden here; the hosting activity
        // already shows a title and a back button.
        root.findViewById(R.id.circle_host_bar).setVisibility(View.GONE);
        progress = root.findViewById(R.id.circle_host_progress);
        emptyView = (TextView) root.findViewById(R.id.circle_host_empty);
        emptyView.setText(R.string.circle_my_circles_empty);
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new CircleSimpleListAdapter();
        list.setAdapter(adapter);
        ((FrameLayout) root.findViewById(R.id.circle_host_container)).addView(list,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs on every view creation, so a recreated view asks the server again.
        loadCircles();
        return root;
    }

    private void loadCircles() {
        progress.setVisibility(View.VISIBLE);
        // Asks for 50 circles. The list that parseResponse returns is the value onSuccess casts
        // back from result.getData().
        XZDataAgent.getHotCircles(50, 1, SCENARIO, null, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                List<CirCircleModel> parsed = CirCircleModel.parse(response.optJSONArray("data"),
                        response.optLong("server_time", System.currentTimeMillis()));
                // A null parse becomes an empty list, so the adapter is never handed null; parsed
                // circles pass through CircleUtil.cacheCircles first.
                return parsed == null ? new ArrayList<CirCircleModel>() : CircleUtil.cacheCircles(parsed);
            }

            @Override
            public void onSuccess(Result result) {
                // The answer can arrive after the activity is finishing or the view is gone; the
                // views held in fields would then be stale, so nothing is touched.
                if (isActivityFinish() || getView() == null) {
                    return;
                }
                adapter.setCircles((List<CirCircleModel>) result.getData());
                progress.setVisibility(View.GONE);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (isActivityFinish() || getView() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                // On failure, rows already shown stay; the empty text appears only if there are
                // none.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Scrolls the list back to its first circle.
     */
    public void smoothScrollToHead() {
        // list is null until onCreateView has run, so a call made earlier does nothing.
        if (list != null) {
            list.smoothScrollToPosition(0);
        }
    }

    @Override
    public boolean hasData() {
        // hasData is false until the view exists and at least one circle has arrived.
        return adapter != null && adapter.getItemCount() > 0;
    }

    @Override
    public String getListReportScenario() {
        return SCENARIO;
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {
    }
}
