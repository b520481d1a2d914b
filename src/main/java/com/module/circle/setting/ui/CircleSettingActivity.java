/*
 * Shows a circle's settings from the model passed in and carries out the one action the user's
 * role allows. onCreate fills the labels and picks the action button's text by role. A tap on the
 * button opens a ConfirmDialog, and its confirm runs deleteCircle for the owner or exitCircle for
 * anyone else. On success both server calls end in onLeft, which broadcasts the exit and closes
 * the page; on failure they show a toast and leave the page open.
 */
package com.module.circle.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.circle.R;

import org.json.JSONObject;

/**
 * A circle's settings ("/circle/setting"; extra "circle", a CirCircleModel with the user's role):
 * its name, description and member count, and after a confirm dialog leaving the circle, or for
 * its owner (role 1) deleting it. Opened from a notification ("from" set), it deletes that
 * notification's stored message ("_id").
 */
@Route(path = "/circle/setting")
public class CircleSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared with the model's role id; any other value, managers included, counts as a member
     * who can only leave.
     */
    private static final int ROLE_OWNER = 1;

    private CirCircleModel circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        circle = intent.getParcelableExtra("circle");
        // Without the model there is nothing to show or act on, so the page closes before any
        // layout is set.
        if (circle == null) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("from"))) {
            // Runs before the layout, and only when "from" is non-empty; a missing "_id" passes
            // -1.
            CommentMessageAsynHandler.getInstance().deleteCircleById(intent.getLongExtra("_id", -1L));
        }
        setContentView(R.layout.circle_activity_setting);
        // The labels below come straight from the model; a negative member count, e.g. -1, is
        // shown as 0 by Math.max.
        findViewById(R.id.circle_host_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.circle_setting_name)).setText(circle.getTitle());
        ((TextView) findViewById(R.id.circle_setting_desc)).setText(circle.getDescription());
        ((TextView) findViewById(R.id.circle_setting_members)).setText(
                getString(R.string.circle_setting_members, Math.max(0, circle.getUserSum())));
        Button action = (Button) findViewById(R.id.circle_setting_action);
        // The same role test later picks the dialog text and the server call in onClick, so the
        // label, the prompt and the action match.
        action.setText(isOwner() ? R.string.circle_setting_delete : R.string.circle_setting_exit);
        action.setOnClickListener(this);
    }

    private boolean isOwner() {
        return circle.getRoleId() == ROLE_OWNER;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.circle_host_back) {
            finish();
        } else if (id == R.id.circle_setting_action) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            // The owner is asked with the delete label plus a question mark, and members get the
            // leave prompt.
            dialog.setMessage(isOwner() ? getString(R.string.circle_setting_delete) + "?"
                    : getString(R.string.circle_not_join_dialog));
            dialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    // The dialog is closed before the request starts, whichever action follows.
                    dialog.dismiss();
                    if (isOwner()) {
                        deleteCircle();
                    } else {
                        exitCircle();
                    }
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void exitCircle() {
        // Sends the circle id with the fixed code, null and "0". The reply body is returned
        // unparsed, and any success reply ends in onLeft.
        XZDataAgent.manageCircleUserStatus("0x081834", circle.getCircleId(), null, String.valueOf(0), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                onLeft();
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                ToastUtils.showShort(CircleSettingActivity.this, R.string.circle_setting_failed);
            }
        });
    }

    private void deleteCircle() {
        XZDataAgent.delPostByCircleId(circle.getCircleId(), new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean deleted) {
                // Only an explicit true closes the page; false or null shows the same failure
                // toast as an error.
                if (Boolean.TRUE.equals(deleted)) {
                    onLeft();
                } else {
                    ToastUtils.showShort(CircleSettingActivity.this, R.string.circle_setting_failed);
                }
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                ToastUtils.showShort(CircleSettingActivity.this, R.string.circle_setting_failed);
            }
        });
    }

    /**
     * The user is no longer in the circle: the lists hear it (CIRCLE_EXIT_CIRCLE with CIRCLE_ID)
     * and the page closes.
     */
    private void onLeft() {
        // The bundle carries the circle id and a join state of 0; observers of CIRCLE_EXIT_CIRCLE
        // receive it with a null payload.
        Bundle extra = new Bundle();
        extra.putString("CIRCLE_ID", circle.getCircleId());
        extra.putInt("CIRCLE_JOIN_STATE", 0);
        EventEye.notifyObservers("CIRCLE_EXIT_CIRCLE", null, extra);
        // RESULT_OK without data lets the opener tell a left or deleted circle from a plain back
        // press, which sets no result.
        setResult(RESULT_OK);
        finish();
    }
}
