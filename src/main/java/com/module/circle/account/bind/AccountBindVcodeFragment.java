package com.module.circle.account.bind;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alnedex.analysis.AnalysisProxy;
import com.module.base.widget.FullCreamEditText;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.CircleAccountBaseFragment;

/**
 * Bind step for entering the verification code. One click handler serves both Next and Resend.
 */
public class AccountBindVcodeFragment
        extends CircleAccountBaseFragment<AccountContracts.IAccountProcessBindPresenter>
        implements View.OnClickListener, AccountContracts.IAccountProcessBindView {

    private FullCreamEditText editText;
    private AccountContracts.IAccountProcessBindPresenter presenter;
    private long lastClickTime = 0;
    private TextView resendTv;
    private TextView nextTv;
    private TextView tipsTv;
    private FrameLayout nextButton;


    // 60 s resend countdown, ticking every second
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            // l is the remaining time in milliseconds, and integer division drops the remainder,
            // so 59400 shows "(59 s)".
            resendTv.setText(getString(R.string.circle_account_vcode_resend) + "(" + l / 1000 + " s)");
            // Resend stays unclickable for as long as the countdown runs.
            resendTv.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Resend becomes clickable again only here, when the full 60 s have elapsed, and gets
            // back its active colour.
            resendTv.setClickable(true);
            resendTv.setTextColor(Color.parseColor("#33AAFF"));
            resendTv.setText(getString(R.string.circle_account_vcode_resend));
        }
    };

    @Nullable
    @Override
    public Context getViewContext() {
        return super.getActivity();
    }

    /**
     * type is stored under "k_tag", but the button label and the tips below are taken from
     * AccountPool instead.
     */
    public static AccountBindVcodeFragment newInstance(int type) {
        Bundle args = new Bundle();
        AccountBindVcodeFragment fragment = new AccountBindVcodeFragment();
        args.putInt("k_tag", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.circle_fragment_vcode, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        resendTv = (TextView) root.findViewById(R.id.account_resend_tv);
        resendTv.setOnClickListener(this);
        nextButton = (FrameLayout) root.findViewById(R.id.circle_register_next);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        nextTv = (TextView) root.findViewById(R.id.circle_register_next_tv);
        getArguments();
        // sharedDetails may be null. The label is picked by process type: 1, 3, or any other
        // value. Without details it keeps the layout text.
        if (AccountPool.sharedDetails != null){
            int type = AccountPool.sharedDetails.getCreatePasswordWay();
            if  (type == 1){
                nextTv.setText(R.string.circle_account_register_btn_next);
            }else if (type == 3) {
                nextTv.setText(R.string.circle_account_setting_btn_next);
            }else {
                nextTv.setText(R.string.circle_account_next);
            }
        }

        editText = (FullCreamEditText) root.findViewById(R.id.account_fullcream);
        editText.addClearChangedListener(new FullCreamEditText.ClearWatcher() {
            @Override
            public void onTextPresenceChanged(boolean hasClearBtn) {
                if (TextUtils.isEmpty(editText.getText())){
                    nextButton.setEnabled(false);
                }else {
                    nextButton.setEnabled(true);
                }
            }
        });
        // The grey colour matches the unclickable state, because the countdown starts below.
        resendTv.setTextColor(Color.parseColor("#BFBFBF"));
        tipsTv = (TextView) root.findViewById(R.id.circle_account_bind_data_vcode_tips);
        if(AccountPool.sharedDetails!=null) {
            // Account type 5 shows the phone number in the tip and 6 shows the email. Other types
            // keep the layout text.
            if (AccountPool.sharedDetails.getOpentype() == 5){
                tipsTv.setText(getString(R.string.circle_account_vcode__tips_phone,AccountPool.sharedDetails.getPhone()));
            }else if (AccountPool.sharedDetails.getOpentype() == 6){
                tipsTv.setText(getString(R.string.circle_account_vcode__tips_email,AccountPool.sharedDetails.getEmail()));
            }
        }
        // The countdown starts as soon as the view is built, so Resend is blocked for the first 60
        // s.
        countDownTimer.start();
    }

    @Override
    public void setPresenter(AccountContracts.IAccountProcessBindPresenter iAccountProcessBindPresenter) {
        presenter = iAccountProcessBindPresenter;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        // ignore repeated clicks within 500 ms
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) return;
        lastClickTime = currentTime;
        // The network check comes after the debounce, so an offline tap still uses up the 500 ms
        // window.
        if (!checkNetworkAvailable()) {
            return;
        }
        if (vid == R.id.circle_register_next) {
            if (presenter != null) {
                presenter.submitVerifyCode(editText.getText());
            }

        } else if (vid == R.id.account_resend_tv) {
            AnalysisProxy.onEvent(getContext(),"login_coderesend_click");
            presenter.resendVerifyCode();
            // Resend is clickable only after onFinish, so this restarts a stopped timer for
            // another 60 s.
            countDownTimer.start();
            resendTv.setClickable(false);
            resendTv.setTextColor(Color.parseColor("#BFBFBF"));
        }
    }

    @Override
    public void showErrorState() {
        editText.setErrBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise touch resendTv after destroy. The null means
        // the timer cannot be started again.
        countDownTimer.cancel();
        countDownTimer = null;
    }
}
