package com.module.circle.account.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.presenter.AccountProcessBindPresenter;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;

/**
 * Hosts one bind step, phone, email or code, chosen by K_bind_type, and builds a presenter for it.
 */
public class AccountProcessBindActivity extends CircleBaseFragmentActivity {
    private AccountContracts.IAccountProcessBindView bindView;
    private int bindSource;
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_bind);
        // Runs after setContentView, because fragments go into contentFrame and updateTips looks
        // up views.
        initFromIntent(savedInstanceState);
        findViewById(R.id.circle_account_icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new SlidingLayout(this);

    }

    private void updateTips() {
        // Only the code step registers with AccountPool, but onDestroy unregisters in every case.
        AccountPool.registerActivity(this);
        tipsText = (TextView)findViewById(R.id.circle_account_icon_p_tips);
        // A source of 0 hides the indicator. The denominator is fixed at 3 whatever the flow
        // length.
        if(bindSource != 0){
            // step indicator: current step of 3
            tipsText.setText(String.format("%s/%s", AccountPool.findActivityIndex(this),3));
            tipsText.setVisibility(View.VISIBLE);
        }

    }

    private void initFromIntent(Bundle savedInstanceState) {
        // Runs on every creation. After recreation the show methods find the restored fragment,
        // so it gets a new presenter.
        if (getIntent().hasExtra("K_bind_src")) {
            // bindSource stays 0 when the extra is absent. The default of 1 is never used
            // because of the hasExtra check.
            bindSource = getIntent().getIntExtra("K_bind_src", 1);
        }
        if (getIntent().hasExtra("K_bind_type")) {
            int type = getIntent().getIntExtra("K_bind_type", 0);
            // 0 selects phone, 1 email and 2 code. Any other value leaves no fragment and no
            // presenter.
            switch (type) {
                case 0:
                    bindView = showPhoneFragment();
                    break;
                case 1:
                    bindView = showEmailFragment();
                    break;
                case 2:
                    bindView = showVcodeFragment();
                    break;
                default:
                    break;
            }
        }
        if (bindView != null) {
            // The presenter is built around the view and is not kept by the activity.
            AccountProcessBindPresenter presenter = new AccountProcessBindPresenter(bindView);
            presenter.setBindType(bindSource);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountPool.unregisterActivity(this);
    }

    private AccountContracts.IAccountProcessBindView showVcodeFragment() {
        AccountBindVcodeFragment accountFragment =
                (AccountBindVcodeFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.contentFrame);

        // A fragment already in contentFrame is reused. The cast assumes it is of this type.
        if (accountFragment == null) {
            accountFragment  = AccountBindVcodeFragment.newInstance(bindSource);
            addFragment(getSupportFragmentManager(), accountFragment, R.id.contentFrame);
        }

        updateTips();
        return accountFragment;
    }

    private AccountContracts.IAccountProcessBindView showPhoneFragment() {
        AccountBindPhoneFragment accountFragment =
                (AccountBindPhoneFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.contentFrame);

        if (accountFragment == null) {
            accountFragment  = AccountBindPhoneFragment.newInstance();
            addFragment(getSupportFragmentManager(), accountFragment, R.id.contentFrame);
        }
        return accountFragment;
    }
    private AccountContracts.IAccountProcessBindView showEmailFragment() {
        AccountBindEmailFragment accountFragment =
                (AccountBindEmailFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.contentFrame);

        if (accountFragment == null) {
            accountFragment  = AccountBindEmailFragment.newInstance();
            addFragment(getSupportFragmentManager(), accountFragment, R.id.contentFrame);
        }
        return accountFragment;
    }


    /**
     * bindType picks the step (0, 1 or 2), and source becomes bindSource, which drives the step
     * indicator.
     */
    public static void start(final Context context, int bindType ,int source) {
        Intent intent = new Intent(context, AccountProcessBindActivity.class);
        intent.putExtra("K_bind_type",bindType);
        intent.putExtra("K_bind_src", source);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the phone step receives forwarded activity results.
        if(bindView instanceof AccountBindPhoneFragment){
            ((AccountBindPhoneFragment) bindView).onActivityResult(requestCode, resultCode, data);
        }
    }
}
