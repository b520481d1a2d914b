/*
 * Builds Huawei ID sign-in parameters with the profile scope, gets an AccountAuthService and
 * starts its sign-in screen. The matching result is parsed as an asynchronous task. On success the
 * openId, display name and avatar URI go to the listener; failures go to notifyError unless the
 * user cancelled.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * Huawei ID sign-in (HMS account kit): the HMS sign-in screen, answered in onActivityResult.
 */
public class HuaWeiUtil extends BaseThirdUtil {

    /**
     * The request code that ties the answer to this sign-in; onActivityResult ignores other codes.
     */
    private static final int RC_SIGN_IN = 8888;
    /** The user cancelled the sign-in. */
    private static final int SIGN_IN_CANCELLED = 2012;

    private AccountAuthService service;

    @Override
    protected void startLogin(Activity activity) {
        AccountAuthParams params = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setProfile()
                .createParams();
        // A new service is made for each login and kept, so logout can sign it out.
        service = AccountAuthManager.getService(activity, params);
        activity.startActivityForResult(service.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // The listeners run once the parsing task completes, not during this call.
        AccountAuthManager.parseAuthResultFromIntent(data)
                .addOnSuccessListener(account -> notifySuccess(account.getOpenId(), account.getDisplayName(),
                        account.getAvatarUriString(), null))
                .addOnFailureListener(e -> {
                    // Only an ApiException carrying the cancel status is dropped; any other
                    // exception, including one that is not an ApiException, is reported.
                    if (!(e instanceof ApiException) || ((ApiException) e).getStatusCode() != SIGN_IN_CANCELLED) {
                        notifyError(e);
                    }
                });
    }

    @Override
    public void logout() {
        // The service is null until the first login, so there is nothing to sign out of before
        // that.
        if (service != null) {
            service.signOut();
        }
    }
}
