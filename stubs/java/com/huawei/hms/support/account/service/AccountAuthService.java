// Stand-in for the Huawei account kit (HMS, not served by Maven Central): the sign-in screen's
// answer (extras openId, displayName, avatarUri) is the account; no answer is a cancel. Called
// members only.
package com.huawei.hms.support.account.service;

import android.content.Intent;

public class AccountAuthService {
    /** The intent of HMS Core's sign-in screen; its answer comes back through onActivityResult. */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn").setPackage("com.huawei.hwid");
    }

    public void signOut() {
    }
}
