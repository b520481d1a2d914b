// Stand-in for Google Sign-In (play-services-auth, not served by Maven Central): Google Play
// services are never present here, so there is no Google account: a sign-in gives no account
// (as when the user cancels). Called members only.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }
}
