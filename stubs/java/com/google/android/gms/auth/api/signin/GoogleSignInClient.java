// Stand-in for Google Sign-In (play-services-auth, not served by Maven Central): Google Play
// services are never present here, so there is no Google account: a sign-in gives no account
// (as when the user cancels). Called members only.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** The intent of Play services' account picker (nothing answers it here). */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public void signOut() {
    }
}
