/*
 * Hosts the first step of registration or password recovery. It picks the fragment from the
 * K_register_type extra, attaches it and creates an AccountRegisterPresenter for it. The activity
 * registers itself in AccountPool for its lifetime, and its step header shows its position in that
 * pool out of three steps. Activity results are passed on to the fragment.
 */
package com.module.circle.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;

public class AccountRegisterActivity extends CircleBaseFragmentActivity {
    private AccountContracts.IAccountRegisterView fragment;
    /**
     * Fixed denominator of the step header, so index 1 shows "1/3".
     */
    private int totalSteps = 3;
    private TextView pageTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_bind);
        // initFragment registers the activity in AccountPool, so the activity is already
        // registered when initViews looks up its index.
        initFragment(savedInstanceState);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.circle_account_icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pageTips = (TextView) findViewById(R.id.circle_account_icon_p_tips);
        pageTips.setText(String.format("%s/%s",AccountPool.findActivityIndex(this), totalSteps));
        pageTips.setVisibility(View.VISIBLE);
    }

    private void initFragment(Bundle savedInstanceState) {
        // Runs on every creation. On recreation the fragment manager has already restored the
        // fragment, so it is found here and only gets a new presenter.
        if(getIntent().hasExtra("K_register_type")){
            int registerType = getIntent().getIntExtra("K_register_type", 0);
            fragment = (AccountContracts.IAccountRegisterView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            // 0 selects the name page and 1 the find-back page. Any other value keeps whatever
            // fragment the manager holds, which may be none. Without the extra, no fragment and no
            // presenter are set up.
            switch (registerType){
                case 0:
                    if(fragment == null){
                        fragment = AccountRegisterNameFragment.newInstance();
                    }
                    break;
                case 1:
                    if(fragment == null){
                        fragment = AccountRegisterFindBackFragment.newInstance();
                    }
                    break;
            }
        }

        //加载fragment到 View中
        if(fragment != null){
            if(savedInstanceState == null){
                addFragment(getSupportFragmentManager(), (Fragment) fragment, R.id.contentFrame);
            }
            //创建presenter
            new AccountRegisterPresenter(fragment);
        }
        // Paired with unregisterActivity in onDestroy.
        AccountPool.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountPool.unregisterActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment in turn passes the result to its input view.
        if(fragment != null){
            ((Fragment)fragment).onActivityResult(requestCode, resultCode, data);
        }
    }
}
