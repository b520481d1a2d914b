// Stand-in for Google Sign-In (play-services-auth, not served by Maven Central): Google Play
// services are never present here: the account picker's answer is the account put in its result
// (extras id, displayName, photoUrl); no account is a cancel. Called members only.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** The intent of Play services' account picker (answered in onActivityResult). */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public void signOut() {
    }
}
