/*
 * Collects a new password twice (and, for a change, the current one), checks the entries locally
 * and hands them to the presenter, which calls back dismissDialog on success or shows an error on
 * failure. The type extra read in onCreate picks the title, whether the old-password field shows,
 * and which presenter call a submit makes. Each instance registers with AccountPool while alive,
 * so a finished flow can close every registered step at once.
 */
package com.module.circle.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.presenter.BindGateWay;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;

/**
 * The password step of the account flows: type 0 sets a password for the account of the shared
 * details (after register, find back or a phone/email bind), type 1 changes the signed-in user's
 * password (current one asked). The two entries must match.
 */
public class AccountPasswordActivity extends CircleBaseFragmentActivity implements
        AccountContracts.IAccountPasswordView, View.OnClickListener {

    /**
     * Intent extra that carries the type from start to onCreate.
     */
    private static final String K_PASSWORD_TYPE = "K_password_type";
    /**
     * Minimum length, in characters, of the new password; it is also formatted into the too-short
     * message.
     */
    private static final int MIN_LENGTH = 6;

    /**
     * Assigned only through setPresenter, which the presenter's constructor in onCreate calls, so
     * it is set before any click can arrive.
     */
    private AccountContracts.IAccountPasswordPresenter presenter;
    private int type;
    private EditText oldPassword;
    private EditText password;
    private EditText confirm;

    /**
     * @param type 0 set a password, 1 change it
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AccountPasswordActivity.class);
        intent.putExtra(K_PASSWORD_TYPE, type);
        // Starting an activity from a context that is not an activity, such as the application
        // context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_account_password);
        // A missing extra falls back to 0, the set-password path.
        type = getIntent().getIntExtra(K_PASSWORD_TYPE, 0);
        new AccountPasswordPresenter(this);

        oldPassword = findViewById(R.id.account_password_old);
        password = findViewById(R.id.account_password_new);
        confirm = findViewById(R.id.account_password_confirm);
        oldPassword.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.top_title)).setText(type == 1
                ? R.string.account_security_change_password : R.string.account_password_set_title);
        findViewById(R.id.top_left).setOnClickListener(this);
        findViewById(R.id.account_password_submit).setOnClickListener(this);
        // Lets AccountPool.finishAll close this screen together with the other steps; onDestroy
        // removes it again.
        AccountPool.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountPool.unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        // The only other view with this listener is the submit button, so any other click runs the
        // checks.
        if (v.getId() == R.id.top_left) {
            finish();
            return;
        }
        String pwd = password.getText().toString();
        // Checks run in the order length, match, then old password, and the first failure stops
        // the submit; for example "abc12" has 5 characters and is refused before the confirm field
        // is read.
        if (pwd.length() < MIN_LENGTH) {
            showServerErrMsg(getString(R.string.account_password_too_short, MIN_LENGTH));
            return;
        }
        if (!pwd.equals(confirm.getText().toString())) {
            showServerErrMsg(getString(R.string.account_password_not_same));
            return;
        }
        if (type == 1) {
            String old = oldPassword.getText().toString();
            if (TextUtils.isEmpty(old)) {
                showServerErrMsg(getString(R.string.account_password_old_empty));
                return;
            }
            // A change targets the account BindGateWay reports as bound, while setting uses the
            // openid of the shared flow details.
            presenter.changePassword(pwd, old, BindGateWay.getInstance().getBoundAccount());
        } else {
            presenter.setPassword(pwd, AccountPool.sharedDetails.getOpenid());
        }
    }

    @Override
    public void setPresenter(AccountContracts.IAccountPasswordPresenter p) {
        presenter = p;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The password was taken: this step and the earlier steps of the flow close.
     */
    @Override
    public void dismissDialog() {
        showToast(getString(R.string.account_password_done));
        AccountPool.finishAll();
        finish();
    }

    @Override
    public boolean isActivityFinish() {
        // The presenter checks this before touching the screen from a request callback, so a
        // closed screen gets no updates.
        return isFinishing();
    }

    @Override
    public void showLoadingDialog(boolean visibility) {
        setLoadingVisible(visibility);
    }

    @Override
    public void showServerErrMsg(String info) {
        showToast(info);
    }
}
