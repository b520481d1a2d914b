// Stand-in for the Huawei account kit (HMS, not served by Maven Central): the sign-in screen's
// answer (extras openId, displayName, avatarUri) is the account; no answer is a cancel. Called
// members only.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean profile;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.profile = params.profile;
    }

    public AccountAuthParamsHelper setProfile() {
        profile = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(profile);
    }
}
