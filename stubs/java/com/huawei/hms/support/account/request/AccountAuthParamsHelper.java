// Stand-in for the Huawei account kit (HMS, not served by Maven Central): HMS Core is never
// present here, so there is no Huawei ID: a sign-in ends as cancelled. Called members only.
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
