// Stand-in for the Huawei account kit (HMS, not served by Maven Central): HMS Core is never
// present here, so there is no Huawei ID: a sign-in ends as cancelled. Called members only.
package com.huawei.hms.support.account.service;

import android.content.Intent;

public class AccountAuthService {
    /** The intent of HMS Core's sign-in screen (nothing answers it here). */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn").setPackage("com.huawei.hwid");
    }

    public void signOut() {
    }
}
