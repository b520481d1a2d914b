/*
 * Shows the registration account input with two tabs, the first for email and the second for
 * phone, and submits the text to the presenter with type 1. Switching tabs changes the input type
 * and restyles both tabs. The next button is enabled only while the field has text. Error messages
 * from the presenter appear as short toasts.
 */
package com.module.circle.account.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alnedex.core.utils.ToastUtils;
import com.module.base.widget.FullCreamEditText;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.CircleAccountBaseFragment;

public class AccountRegisterNameFragment extends CircleAccountBaseFragment<AccountContracts.IAccountRegisterPresenter>
        implements View.OnClickListener, AccountContracts.IAccountRegisterView {
    private FullCreamEditText inputView;
    private FrameLayout nextButton;
    private RadioButton firstTabButton, secondTabButton;
    private AccountContracts.IAccountRegisterPresenter presenter;
    /**
     * -1 matches no view id, so the first real tab change is always applied. A repeated event for
     * the tab already selected is ignored.
     */
    private int checkedTabId = -1;
    private RadioGroup tabGroup;

    public static AccountRegisterNameFragment newInstance(){
        return new AccountRegisterNameFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.circle_fragment_register_name, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        inputView = (FullCreamEditText) view.findViewById(R.id.circle_register_full_cream);
        firstTabButton = (RadioButton) view.findViewById(R.id.circle_account_rb1);
        secondTabButton = (RadioButton) view.findViewById(R.id.circle_account_rb2);
        // The tab is checked before the listener is attached, so this does not call it. The
        // initial tab style therefore comes from the layout, and checkedTabId stays -1.
        firstTabButton.setChecked(true);

        tabGroup = (RadioGroup) view.findViewById(R.id.circle_account_tab_rg);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedTabId != checkedId){
                    // First tab: input type 1, matching the isEmail check on submit.
                    if(checkedId == R.id.circle_account_rb1){
                        inputView.setInputType(1);
                        updateTabStyle(firstTabButton, secondTabButton);
                    }else{
                        inputView.setInputType(0);
                        updateTabStyle(secondTabButton, firstTabButton);
                    }
                    checkedTabId = checkedId;
                }
            }
        });
        inputView.addClearChangedListener(new FullCreamEditText.ClearWatcher() {
            @Override
            public void onTextPresenceChanged(boolean hasText) {
                if(hasText){
                    nextButton.setEnabled(true);
                }else {
                    nextButton.setEnabled(false);
                }
            }
        });

        nextButton = (FrameLayout) view.findViewById(R.id.circle_register_next);
        // Stays disabled until the watcher reports text.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
    }

    /**
     * Gives rb1 the accent color and the bottom-line drawable, and gives rb2 the muted color with
     * no drawable.
     */
    private void updateTabStyle(RadioButton rb1, RadioButton rb2){
        rb1.setTextColor(Color.parseColor("#33AAFF"));
        rb2.setTextColor(Color.parseColor("#BFBFBF"));
        rb1.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, R.drawable.circle_account_bottom_line);
        rb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void setPresenter(AccountContracts.IAccountRegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.circle_register_next){
            // The first tab means email, so with the second tab checked the text is submitted as a
            // phone number.
            boolean isEmail = tabGroup.getCheckedRadioButtonId() == R.id.circle_account_rb1;
            // Null until the AccountRegisterPresenter constructor calls setPresenter; until then a
            // click does nothing.
            if(presenter != null){
                presenter.submitAccount(inputView.getText(), isEmail, 1);
            }
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public boolean hasData() {
        // Always false here.
        return false;
    }

    @Override
    public void showServerErrMsg(String msg) {
       // Shows the message as a short toast.
       ToastUtils.show(getActivity(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receives the result forwarded by the host activity and passes it to the input view.
        inputView.onActivityResult(requestCode, resultCode, data);
    }
}
