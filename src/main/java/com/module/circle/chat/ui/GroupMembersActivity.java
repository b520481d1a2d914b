/*
 * Lists a group chat's members by name in a plain ListView under the host layout's title bar. The
 * "circle_id" extra is loaded once in onCreate; on success the member models and their names are
 * refilled in the same order, so a row's position indexes the model whose account page a tap
 * opens. A failed load shows a request error and leaves the list as it was.
 */
package com.module.circle.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;
import com.module.circle.account.AccountController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a circle's group chat ("circle_id"; "role_id" the viewer's role); a tap opens the
 * member's page.
 */
public class GroupMembersActivity extends BaseActivity {

    /**
     * Models kept parallel to the adapter's names: index i in both is the same member.
     */
    private final List<CircleMemberModel> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_host);
        ((TextView) findViewById(R.id.circle_host_title)).setText(R.string.circle_group_members_title);
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = new ListView(this);
        // Starts empty; clear and add in onSuccess change the adapter's own list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into members because onSuccess adds the names in this
                // list's order.
                CircleMemberModel member = members.get(position);
                // The numeric user id is turned into a string by concatenation.
                AccountController.start(GroupMembersActivity.this, "" + member.getUserId(), member.getUserName(), member.getIcon());
            }
        });
        ((FrameLayout) findViewById(R.id.circle_host_container)).addView(list);
        loadMembers(getIntent().getStringExtra("circle_id"));
    }

    private void loadMembers(String circleId) {
        XZDataAgent.getCircleGroupUserList(circleId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                List<CircleMemberModel> list = CircleMemberModel.Parser.parse(json.optJSONArray("data"));
                // A null parse result becomes an empty list, so the cast in onSuccess always has a
                // list.
                return list == null ? new ArrayList<CircleMemberModel>() : list;
            }

            @Override
            public void onSuccess(Result result) {
                // A reply that arrives after the screen began closing is ignored.
                if (isFinishing()) {
                    return;
                }
                members.clear();
                members.addAll((List<CircleMemberModel>) result.getData());
                // Cleared first so a second load replaces the rows instead of appending; each add
                // refreshes the list view.
                adapter.clear();
                for (CircleMemberModel member : members) {
                    adapter.add(member.getUserName());
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                CircleUtil.showRequestError(GroupMembersActivity.this);
            }
        });
    }
}
