// Stand-in for Google Sign-In (play-services-auth, not served by Maven Central): Google Play
// services are never present here, so there is no Google account: a sign-in gives no account
// (as when the user cancels). Called members only.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
