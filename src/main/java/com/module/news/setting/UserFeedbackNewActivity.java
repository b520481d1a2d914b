/*
 * Empty content is rejected with a toast before anything is sent, while the email is sent as
 * typed, even when empty. A loading dialog covers the request. On failure only the dialog is
 * hidden, and onDestroy dismisses the dialog however the screen ends.
 */
package com.module.news.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseTitleActivity;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.R;

import org.json.JSONObject;

/**
 * 意见反馈 ("/news/user_feedback_new"): 用户填写问题和联系邮箱, 经 XZDataAgent.feedback 提交,
 * 成功后关闭。
 */
@Route(path = "/news/user_feedback_new")
public class UserFeedbackNewActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * respType of the feedback request: user feedback from the app.
     */
    private static final int FEEDBACK_MODE = 1;

    private EditText contentView;
    private EditText emailView;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feedback_new_activity);
        setTitle(R.string.user_feedback_title);
        setLeftDrawable(R.drawable.header_back_selector);

        contentView = (EditText) findViewById(R.id.user_feedback_content);
        emailView = (EditText) findViewById(R.id.user_feedback_email);
        findViewById(R.id.user_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_feedback_submit) {
            submit();
        }
    }

    private void submit() {
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(this, R.string.user_feedback_empty);
            return;
        }
        String email = emailView.getText().toString().trim();
        // The dialog is built once and reused by later submits; if the factory returns null, the
        // request still goes out without one.
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.createLoadingDialog(this, getString(R.string.user_feedback_sending));
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        XZDataAgent.feedback(FEEDBACK_MODE, email, content, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                // A callback arriving after the screen began finishing does nothing, so it never
                // toasts for or dismisses on a closing screen.
                if (isFinishing()) return;
                DialogFactory.dismiss(loadingDialog);
                ToastUtils.showShort(UserFeedbackNewActivity.this, R.string.user_feedback_succeed);
                finish();
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (isFinishing()) return;
                DialogFactory.dismiss(loadingDialog);
                // The text stays, so the user can send it again.
                ToastUtils.showShort(UserFeedbackNewActivity.this, R.string.user_feedback_failed);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its window when the screen
        // is destroyed mid-request; clearing the field drops the reference.
        DialogFactory.dismiss(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }
}
