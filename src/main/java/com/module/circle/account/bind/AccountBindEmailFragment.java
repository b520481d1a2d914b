package com.module.circle.account.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.module.base.widget.FullCreamEditText;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.CircleAccountBaseFragment;

/**
 * Bind step that collects an email address and passes it to the presenter given through
 * setPresenter.
 */
public class AccountBindEmailFragment
        extends CircleAccountBaseFragment<AccountContracts.IAccountProcessBindPresenter>
        implements AccountContracts.IAccountProcessBindView {

    private FullCreamEditText editText;
    private AccountContracts.IAccountProcessBindPresenter presenter;
    private long lastClickTime = 0;
    private FrameLayout nextButton;

    @Nullable
    @Override
    public Context getViewContext() {
        return super.getActivity();
    }

    public static AccountBindEmailFragment newInstance() {
        return new AccountBindEmailFragment();
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.circle_fragment_bind_email, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        editText = (FullCreamEditText) root.findViewById(R.id.circle_register_full_cream);
        // The watcher reads nextButton, which is assigned only below, so it relies on no callback
        // arriving before that assignment.
        editText.addClearChangedListener(new FullCreamEditText.ClearWatcher() {
            @Override
            public void onTextPresenceChanged(boolean hasClearBtn) {
                // Next is enabled only while the field holds text; it starts disabled.
                if (TextUtils.isEmpty(editText.getText())){
                    nextButton.setEnabled(false);
                }else {
                    nextButton.setEnabled(true);
                }
            }
        });
        nextButton = (FrameLayout) root.findViewById(R.id.circle_register_next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated clicks within 500 ms
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 500) return;
                // Only accepted clicks move lastClickTime, so taps 400 ms apart alternate: the tap
                // at 0 passes, 400 is dropped, 800 passes.
                lastClickTime = currentTime;

                AccountPool.sharedDetails.setCreatePasswordWay(3);
                // The true flag is what sets this apart from the phone step, which passes false.
                presenter.submitAccount(editText.getText(),true);

            }
        });

    }

    @Override
    public void setPresenter(AccountContracts.IAccountProcessBindPresenter iAccountProcessBindPresenter) {
        presenter = iAccountProcessBindPresenter;
    }

    @Override
    public void showErrorState() {
        editText.setErrBackground();
    }
}
