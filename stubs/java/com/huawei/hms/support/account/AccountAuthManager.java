// Stand-in for the Huawei account kit (HMS, not served by Maven Central): the sign-in screen's
// answer (extras openId, displayName, avatarUri) is the account; no answer is a cancel. Called
// members only.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    /** The answer of the sign-in screen: its account, or "cancelled" (2012) without one. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("openId")) {
            return Task.forException(new ApiException(2012, "sign in cancelled"));
        }
        return Task.forResult(new AuthAccount(data.getStringExtra("openId"), data.getStringExtra("displayName"),
                data.getStringExtra("avatarUri")));
    }
}
