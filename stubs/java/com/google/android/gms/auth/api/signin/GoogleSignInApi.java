// Stand-in for Google Sign-In (play-services-auth, not served by Maven Central): Google Play
// services are never present here: the account picker's answer is the account put in its result
// (extras id, displayName, photoUrl); no account is a cancel. Called members only.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    /** The answer of the sign-in screen: the account it put in its result, if any. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data == null || data.getStringExtra("id") == null ? null
                : new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                        (android.net.Uri) data.getParcelableExtra("photoUrl")));
    }
}
