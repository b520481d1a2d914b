/*
 * Base for account-flow fragments. It provides a network check that shows a toast when offline,
 * server message toasts that are skipped when detached or empty, and one blocking loading dialog
 * created on demand and released when hidden. It opts out of list reporting and offline mode, and
 * reports no data.
 */
package com.module.circle.account;

import android.text.TextUtils;

import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.application.BaseMainApplication;
import com.module.circle.R;
import com.module.circle.home.ui.CircleBaseFragment;

/**
 * T is the presenter type this view is bound to through the account contract.
 */
public abstract class CircleAccountBaseFragment<T extends AccountContracts.BasePresenter> extends CircleBaseFragment
        implements AccountContracts.BaseView<T> {

    private LoadingDialog loadingDialog;

    /**
     * 检测网络是否可用,不可用时提示
     */
    public boolean checkNetworkAvailable() {
        // Uses the application context, so the check works even when the fragment is detached;
        // only the toast then needs an activity.
        if (NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
            return true;
        }

        showServerErrMsg(getString(R.string.network_error));
        return false;
    }

    @Override
    public boolean hasData() {
        return false;
    }

    /**
     * The account steps report no list.
     */
    @Override
    public String getListReportScenario() {
        return null;
    }

    /**
     * The account steps have no offline mode.
     */
    @Override
    public void onOfflineModeChanged(boolean offlineMode) {
    }

    /**
     * The server's (or the input check's) message, as a toast.
     */
    public void showServerErrMsg(String info) {
        // Null or empty messages and detached fragments produce no toast.
        if (getActivity() != null && !TextUtils.isEmpty(info)) {
            ToastUtils.showShort(getActivity(), info);
        }
    }

    /**
     * The blocking loading dialog while a request runs.
     */
    public void showLoadingDialog(boolean visibility) {
        if (visibility) {
            // No dialog is created while detached; in that case nothing is shown.
            if (loadingDialog == null && getActivity() != null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            // Dismissed and dropped, so the next show builds a new dialog for the current
            // activity.
            DialogFactory.dismiss(loadingDialog);
            loadingDialog = null;
        }
    }
}
