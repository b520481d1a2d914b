/*
 * Opens a single-field editor for one text and chooses it once in onCreate from the display type;
 * the same type drives both the prefill and the save call. onCreate sets the title and the
 * starting text, fetches the notice from the server for type 4, and locks the editor for
 * non-managers on the circle texts. A tap on save trims the text, disables the button and sends
 * the text by that type's own call. onSaved returns the text to the caller and closes the page,
 * while onSaveFailed turns the button back on for another try.
 */
package com.module.circle.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.circle.R;

import org.json.JSONObject;

/**
 * Edits one text of a circle or chat, by the extra "k_display_type": 1 the circle's description
 * ("circle_desc"), 2 its name ("circle_title"), 3 the group chat's name ("chat_name"), 4 the
 * circle's notice, 5 the remark for a user ("user_id", "user_name"). The circle's texts (1, 2, 4)
 * can be changed by its owner and managers ("role_id" 1 or 2) only. Saved on the server; the result
 * is RESULT_OK with the new text as "content".
 */
public class CircleNoticeActivity extends BaseActivity implements View.OnClickListener {

    public static final int TYPE_DESCRIPTION = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_CHAT_NAME = 3;
    public static final int TYPE_NOTICE = 4;
    public static final int TYPE_USER_REMARK = 5;

    private int type;
    private String circleId;
    private String userId;
    private EditText input;
    private View save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_edit);
        Intent intent = getIntent();
        // A missing extra falls back to 1, so the screen edits the circle description.
        type = intent.getIntExtra("k_display_type", TYPE_DESCRIPTION);
        circleId = intent.getStringExtra("circle_id");
        userId = intent.getStringExtra("user_id");
        // Defaults to 0, which is neither owner nor manager, so a caller that leaves out "role_id"
        // gets a read-only view of the circle texts.
        int roleId = intent.getIntExtra("role_id", 0);
        input = (EditText) findViewById(R.id.circle_edit_et);
        save = findViewById(R.id.circle_edit_save);
        save.setOnClickListener(this);
        findViewById(R.id.circle_host_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.circle_host_title);
        switch (type) {
            case TYPE_TITLE:
                title.setText(R.string.circle_notice_title);
                input.setText(intent.getStringExtra("circle_title"));
                break;
            case TYPE_CHAT_NAME:
                title.setText(R.string.circle_notice_chat_name);
                input.setText(intent.getStringExtra("chat_name"));
                break;
            case TYPE_NOTICE:
                title.setText(R.string.circle_notice_notice);
                loadNotice();
                break;
            // The remark field starts empty; only the title carries the user's name, filled into
            // the string's placeholder.
            case TYPE_USER_REMARK:
                title.setText(getString(R.string.circle_notice_remark, intent.getStringExtra("user_name")));
                break;
            default:
                title.setText(R.string.circle_notice_description);
                input.setText(intent.getStringExtra("circle_desc"));
                break;
        }
        // The chat name (3) and the user remark (5) stay editable for every role; only types 1, 2
        // and 4 are gated by role.
        boolean circleText = type == TYPE_DESCRIPTION || type == TYPE_TITLE || type == TYPE_NOTICE;
        if (circleText && roleId != 1 && roleId != 2) {
            // Hiding save as well as disabling the field means such a user cannot start a saveText
            // call from this screen.
            input.setEnabled(false);
            save.setVisibility(View.GONE);
        }
    }

    private void loadNotice() {
        XZDataAgent.getNotice(circleId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                // Accepts both reply shapes: when "data" is an object its "content" is used,
                // otherwise "data" itself is read as a string.
                JSONObject data = json.optJSONObject("data");
                return data == null ? json.optString("data") : data.optString("content");
            }

            @Override
            public void onSuccess(Result result) {
                // Fills the field only while it is still empty, so text the user typed before the
                // reply arrived is not overwritten, and skips the update once the page is closing.
                if (!isFinishing() && TextUtils.isEmpty(input.getText())) {
                    input.setText((String) result.getData());
                }
            }

            // A failed load leaves the field as it is, and a new notice can still be written and
            // saved.
            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.circle_host_back) {
            finish();
        } else if (id == R.id.circle_edit_save) {
            // Surrounding spaces are dropped before saving, so "  hi " is saved and returned as
            // "hi"; an empty result is still sent.
            saveText(input.getText().toString().trim());
        }
    }

    private void saveText(final String text) {
        // Stays disabled until a reply comes, so a second tap cannot send a second request;
        // onSaveFailed turns it back on.
        save.setEnabled(false);
        // Shared by types 3, 4 and 5, whose calls report success or failure with no value to
        // check.
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                onSaved(text);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                onSaveFailed();
            }
        };
        switch (type) {
            case TYPE_TITLE:
            case TYPE_DESCRIPTION:
                // One circle update serves both texts: the new text goes in the first slot for
                // type 2 or the second for type 1, with null in the other slot and 0 or null for
                // the remaining arguments.
                XZDataAgent.saveUpdateCircle(circleId, type == TYPE_TITLE ? text : null, type == TYPE_DESCRIPTION ? text : null,
                        0, null, 0, null, new OnDataLoadCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean saved) {
                                // A reply of false or null counts as a failure, the same as an
                                // error.
                                if (Boolean.TRUE.equals(saved)) {
                                    onSaved(text);
                                } else {
                                    onSaveFailed();
                                }
                            }

                            @Override
                            public void onFailure(int code, JSONObject json, String message) {
                                onSaveFailed();
                            }
                        });
                break;
            case TYPE_CHAT_NAME:
                XZDataAgent.updateGroupName(circleId, text, callback);
                break;
            case TYPE_NOTICE:
                XZDataAgent.saveNotice(circleId, text, callback);
                break;
            case TYPE_USER_REMARK:
                XZDataAgent.saveUpdateUserRemark(userId, text, callback);
                break;
            default:
                break;
        }
    }

    private void onSaved(String text) {
        // A reply may arrive after the user has left; returning here keeps a result and finish
        // from being applied to a closing page.
        if (isFinishing()) {
            return;
        }
        // The caller reads the saved, trimmed text from "content".
        Intent data = new Intent();
        data.putExtra("content", text);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onSaveFailed() {
        if (isFinishing()) {
            return;
        }
        save.setEnabled(true);
        ToastUtils.showShort(this, R.string.circle_setting_failed);
    }
}
