/*
 * Lists the circles a user has joined, on the shared host layout with a list added in code.
 * onCreate builds the views once, and load runs the request for the current intent. onNewIntent
 * stores the new intent and loads again into the same adapter, so the title and the list follow
 * the latest extras. The callbacks fill the adapter, hide the spinner, and show the empty text
 * when nothing is listed.
 */
package com.module.circle.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;
import com.module.circle.home.adapter.CircleSimpleListAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles a user has joined ("/circle/my"; extras "user_id", "" for the signed-in user, and
 * "user_name" for the title). A tap opens the circle.
 */
@Route(path = "/circle/my")
public class CircleMyCircleActivity extends BaseActivity {

    private CircleSimpleListAdapter adapter;
    private View progress;
    private TextView emptyView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_host);
        titleView = (TextView) findViewById(R.id.circle_host_title);
        progress = findViewById(R.id.circle_host_progress);
        emptyView = (TextView) findViewById(R.id.circle_host_empty);
        emptyView.setText(R.string.circle_my_circles_empty);
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CircleSimpleListAdapter();
        list.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.circle_host_container)).addView(list,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        load(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent just received, for any later reader of the
        // extras.
        setIntent(intent);
        load(intent);
    }

    private void load(Intent intent) {
        String userId = intent.getStringExtra("user_id");
        String userName = intent.getStringExtra("user_name");
        // Without a user name the generic title is used; with one, the name fills the format
        // argument of the user title string.
        if (TextUtils.isEmpty(userName)) {
            titleView.setText(R.string.circle_my_circles_title);
        } else {
            titleView.setText(getString(R.string.circle_user_circles_title, userName));
        }
        // The spinner shows again for each load, including loads started from onNewIntent.
        progress.setVisibility(View.VISIBLE);
        // The numeric arguments 1, 100 and 1 are fixed. A missing user_id is sent as the empty
        // string, which the route uses for the signed-in user.
        XZDataAgent.getAttentionCircles(1, 100, 1, "0x081834", null, userId == null ? "" : userId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                // The model parser gets the response's server_time, or the device clock when that
                // field is absent.
                List<CirCircleModel> parsed = CirCircleModel.parse(response.optJSONArray("data"),
                        response.optLong("server_time", System.currentTimeMillis()));
                // A null parse becomes an empty list, so the adapter never receives null; parsed
                // circles pass through CircleUtil.cacheCircles first.
                return parsed == null ? new ArrayList<CirCircleModel>() : CircleUtil.cacheCircles(parsed);
            }

            @Override
            public void onSuccess(Result result) {
                // An answer that arrives after finish() is dropped, since the views held in fields
                // belong to a closing screen.
                if (isFinishing()) {
                    return;
                }
                adapter.setCircles((List<CirCircleModel>) result.getData());
                progress.setVisibility(View.GONE);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                // On failure, rows already shown stay and the error notice follows; the empty text
                // shows only if the adapter has no rows.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                CircleUtil.showRequestError(CircleMyCircleActivity.this);
            }
        });
    }
}
