package com.module.circle.account;

import com.alnedex.core.utils.NetworkUtil;
import com.module.base.application.BaseMainApplication;
import com.module.circle.R;
import com.module.circle.home.ui.CircleBaseFragment;

public abstract class CircleAccountBaseFragment<T extends AccountContracts.BasePresenter> extends CircleBaseFragment
        implements AccountContracts.BaseView<T> {

    /**
     * 检测网络是否可用,不可用时提示
     */
    public boolean checkNetworkAvailable() {
        // Uses the application context for the check. The error text comes from getString, which
        // needs the fragment attached.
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
}
