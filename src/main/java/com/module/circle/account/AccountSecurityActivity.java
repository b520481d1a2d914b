/*
 * Shows the account security page with two rows: account binding and change password. initTitle
 * builds the bind presenter, which becomes available only through setPresenter. loadBindState, the
 * password check and onDestroy all rely on that field being set first. Both rows are blocked while
 * offline. Change password goes straight to the password screen when either of the two bind types
 * checked here is present; otherwise a dialog offers the bind screen. The dialog is created lazily
 * and dropped after either answer. The remaining view callbacks from the bind contract do nothing
 * on this page.
 */
package com.module.circle.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.setting.ui.DialogFactory;
import com.module.circle.R;
import com.module.circle.account.login.AccountPasswordActivity;
import com.module.circle.account.presenter.AccountBindPresenter;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;

import java.util.List;

/**
 * 账户安全页
 */
@Route(path = "/circle/account/account_security")
public class AccountSecurityActivity extends CircleBaseFragmentActivity implements View.OnClickListener,
        ConfirmDialog.IConfirmDialogClickListener, AccountContracts.IAccountBindView {

    private AccountContracts.IAccountBindPresenter bindPresenter;

    private ConfirmDialog confirmDialog; // 未绑定邮箱时的提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_account_security);

        initTitle();
        initClickListeners();
        loadBindState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the presenter is reset on every destroy.
        bindPresenter.reset();
    }

    private void initTitle() {
        // The created presenter is not kept here; bindPresenter is set only through setPresenter.
        AccountBindPresenter presenter = new AccountBindPresenter(this);
        presenter.setTitle(getString(R.string.setting_account_security));
    }

    private void loadBindState() {
        bindPresenter.loadBindInfos();
    }

    private void initClickListeners() {
        RelativeLayout bindingLayout = findViewById(R.id.account_binding_layout);
        bindingLayout.setOnClickListener(this);
        RelativeLayout modifyLayout = findViewById(R.id.account_change_password_layout);
        modifyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 检查网络
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error));
            return;
        }

        if (id == R.id.account_binding_layout) {
            AnalysisProxy.onEvent(this, "account_add_click");
            AccountBindActivity.start(this);
        } else if (id == R.id.account_change_password_layout) {
            AnalysisProxy.onEvent(this, "key_change_click");
            //验证是否绑定
            if (bindPresenter.hasBind(5)
                    || bindPresenter.hasBind(6)) {
                AccountPasswordActivity.start(this, 1);
            } else {
                // Built once and reused until confirm or cancel clears it.
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setMessage(R.string.circle_account_change_password_no_email);
                    confirmDialog.setConfirmText(R.string.circle_account_setting_btn_next);
                    confirmDialog.setClickListener(this);
                }
                confirmDialog.show();
            }
        }
    }


    @Override
    public void setPresenter(AccountContracts.IAccountBindPresenter presenter) {
        bindPresenter = presenter;
    }

    @Override
    public void showCancelConfirm(int bindingCount) {

    }

    @Override
    public void updateBindItem(AccountBindPresenter.BindInfo binding, boolean isBinded) {

    }

    @Override
    public void showBindInfos(List<AccountBindPresenter.BindInfo> bindings) {

    }

    @Override
    public void showBindConfirm(int count, int minCount) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 绑定email弹框确认
     */
    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // Confirming leads to the bind screen, the same place the binding row opens.
        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;
        AccountBindActivity.start(this);
    }

    /**
     * 取消弹框
     */
    @Override
    public void onCancel(ConfirmDialog dialog) {
        DialogFactory.dismiss(confirmDialog);
        confirmDialog = null;
    }
}
