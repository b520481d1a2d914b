package com.module.circle.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.circle.R;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.detail.listener.UpdateRoleIdListener;
import com.module.circle.detail.ui.CircleDetailFragment;

import org.json.JSONObject;

/**
 * A circle's page ("/circle/details"): hosts CircleDetailFragment for the extras "circle_id" and
 * "role_id" (the user's role, 0 when not known); a circle no list has cached is fetched. Opened
 * from a notification ("from" set), it deletes that notification's stored message ("_id").
 */
@Route(path = "/circle/details")
public class CircleDetailActivity extends BaseActivity implements UpdateRoleIdListener {

    private String circleId;
    private int roleId;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_host);
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circle_id");
        roleId = intent.getIntExtra("role_id", 0);
        if (TextUtils.isEmpty(circleId)) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("from"))) {
            CommentMessageAsynHandler.getInstance().deleteCircleById(intent.getLongExtra("_id", -1L));
        }
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CirCircleModel circle = CircleUtil.findCircle(circleId);
        if (circle != null) {
            setTitle(circle.getTitle());
        } else {
            // opened by its id alone: the circle is fetched and cached for the page and its buttons
            XZCircleDataAgent.getCircleById(circleId, new OnDataLoadCallBack<CirCircleModel>() {
                @Override
                public void onSuccess(CirCircleModel loaded) {
                    if (loaded != null && !isFinishing()) {
                        setTitle(CircleUtil.cacheCircle(loaded).getTitle());
                    }
                }

                @Override
                public void onFailure(int code, JSONObject json, String message) {
                }
            });
        }
        progress = findViewById(R.id.circle_host_progress);
        progress.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.circle_host_container) == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.circle_host_container, CircleDetailFragment.newInstance(circleId, roleId))
                    .commit();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ((android.widget.TextView) findViewById(R.id.circle_host_title)).setText(title);
    }

    public String getCircleId() {
        return circleId;
    }

    public int getRoleId() {
        return roleId;
    }

    @Override
    public void updateRoleId(int roleId) {
        this.roleId = roleId;
        CirCircleModel circle = CircleUtil.findCircle(circleId);
        if (circle != null) {
            setTitle(circle.getTitle());
        }
    }

    /**
     * The circle's posts are shown: the loading indicator goes.
     */
    public void onPostsLoaded() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * The circle list page hosted here has loaded: the loading indicator goes.
     */
    public void onListLoaded() {
        onPostsLoaded();
    }
}
