// Stand-in for Google Sign-In (play-services-auth, not served by Maven Central): Google Play
// services are never present here: the account picker's answer is the account put in its result
// (extras id, displayName, photoUrl); no account is a cancel. Called members only.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }
}
