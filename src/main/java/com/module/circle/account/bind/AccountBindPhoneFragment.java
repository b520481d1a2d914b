package com.module.circle.account.bind;

import android.content.Context;
import android.content.Intent;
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
 * Bind step that collects a phone number; it also receives activity results relayed by the host
 * activity.
 */
public class AccountBindPhoneFragment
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

    public static AccountBindPhoneFragment newInstance() {
        AccountBindPhoneFragment fragment = new AccountBindPhoneFragment();
        return fragment;
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        editText = (FullCreamEditText) root.findViewById(R.id.circle_register_full_cream);
        editText.addClearChangedListener(new FullCreamEditText.ClearWatcher() {
            @Override
            public void onTextPresenceChanged(boolean hasClearBtn) {
                // Emptiness is checked on the inner edit field, while submission reads getText().
                if (TextUtils.isEmpty(editText.getEditText())) {
                    nextButton.setEnabled(false);
                } else {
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
                // Only accepted clicks reset the window, so a steady stream of taps 400 ms apart
                // lets every other tap through.
                lastClickTime = currentTime;

                // The shared details are given process type 3 before submitAccount runs.
                AccountPool.sharedDetails.setCreatePasswordWay(3);
                // The false flag is what sets this apart from the email step, which passes true.
                presenter.submitAccount(editText.getText(), false);

            }
        });

    }

    @Override
    public void setPresenter(AccountContracts.IAccountProcessBindPresenter iAccountProcessBindPresenter) {
        presenter = iAccountProcessBindPresenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        editText.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void showErrorState() {
        editText.setErrBackground();
    }
}
