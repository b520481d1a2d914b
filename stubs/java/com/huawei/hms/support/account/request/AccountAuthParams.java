// Stand-in for the Huawei account kit (HMS, not served by Maven Central): the sign-in screen's
// answer (extras openId, displayName, avatarUri) is the account; no answer is a cancel. Called
// members only.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    final boolean profile;

    AccountAuthParams(boolean profile) {
        this.profile = profile;
    }
}
