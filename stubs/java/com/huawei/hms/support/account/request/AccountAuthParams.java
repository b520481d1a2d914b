// Stand-in for the Huawei account kit (HMS, not served by Maven Central): HMS Core is never
// present here, so there is no Huawei ID: a sign-in ends as cancelled. Called members only.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    final boolean profile;

    AccountAuthParams(boolean profile) {
        this.profile = profile;
    }
}
