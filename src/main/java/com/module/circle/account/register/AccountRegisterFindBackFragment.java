/*
 * Shows the password-recovery account input, where the user can switch between email and phone
 * entry, and submits the text to the presenter with type 2. The current mode is kept in
 * AccountPool.sharedDetails as opentype 6 or 5 rather than in a field. Both the toggle and the
 * submit read the mode back from there, and the presenter writes it again on submit.
 */
package com.module.circle.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.base.widget.FullCreamEditText;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.CircleAccountBaseFragment;

/**
 *@Description: 找回密码页面
 */
public class AccountRegisterFindBackFragment extends CircleAccountBaseFragment<AccountContracts.IAccountRegisterPresenter>
        implements View.OnClickListener, AccountContracts.IAccountRegisterView {
    private FullCreamEditText inputView;
    private FrameLayout nextButton;
    /**
     * Set by the AccountRegisterPresenter constructor through setPresenter.
     */
    private AccountContracts.IAccountRegisterPresenter presenter;
    private TextView changeWayButton;

    public static AccountRegisterFindBackFragment newInstance(){
        return new AccountRegisterFindBackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.circle_fragment_bind_all, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        inputView = (FullCreamEditText) view.findViewById(R.id.account_binding_all_fce);
        // Checks the edit text itself instead of hasText, so next is enabled only while the field
        // is non-empty. Until the first change, the button keeps the state the layout gives it.
        inputView.addClearChangedListener(new FullCreamEditText.ClearWatcher() {
            @Override
            public void onTextPresenceChanged(boolean hasText) {
                if(TextUtils.isEmpty(inputView.getEditText())){
                    nextButton.setEnabled(false);
                }else {
                    nextButton.setEnabled(true);
                }
            }
        });
        nextButton = (FrameLayout) view.findViewById(R.id.circle_register_next);
        nextButton.setOnClickListener(this);

        changeWayButton = (TextView) view.findViewById(R.id.account_binding_change_way);
        changeWayButton.setOnClickListener(this);

        // The page starts in email mode, which also writes opentype 6 into sharedDetails.
        switchInputMode(true);
    }

    /**
     * Sets the opentype and the input type (1 for email, 0 for phone, as in the name page's tabs).
     * The toggle label names the mode the user can switch to.
     */
    public void switchInputMode(boolean isEmailMode){
        if(isEmailMode){
            AccountPool.sharedDetails.setOpentype(6);
            inputView.setInputType(1);
            changeWayButton.setText(R.string.account_bind_change_phone);
        }else{
            AccountPool.sharedDetails.setOpentype(5);
            inputView.setInputType(0);
            changeWayButton.setText(R.string.account_bind_change_email);
        }
    }

    @Override
    public boolean hasData() {
        // Always false here.
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.circle_register_next){
            // Submits as email when opentype is 6; the presenter then checks the text and sets
            // opentype itself.
            presenter.submitAccount(inputView.getText(), AccountPool.sharedDetails.getOpentype() == 6, 2);
        } else if (v.getId() == R.id.account_binding_change_way){
            // Flips the mode: 6 switches to phone, while 5 or any other value switches to email.
            boolean isEmailMode = AccountPool.sharedDetails.getOpentype() != 6;
            switchInputMode(isEmailMode);
        }
    }

    @Override
    public void setPresenter(AccountContracts.IAccountRegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receives the result forwarded by the host activity and passes it to the input view.
        inputView.onActivityResult(requestCode, resultCode, data);
    }
}
