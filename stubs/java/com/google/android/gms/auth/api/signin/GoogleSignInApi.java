// Stand-in for Google Sign-In (play-services-auth, not served by Maven Central): Google Play
// services are never present here, so there is no Google account: a sign-in gives no account
// (as when the user cancels). Called members only.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    /** The answer of the sign-in screen: here never an account. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null);
    }
}
