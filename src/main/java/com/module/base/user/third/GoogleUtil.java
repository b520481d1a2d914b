/*
 * Builds a GoogleSignInClient for default sign-in with email and starts its sign-in screen under
 * its own request code. When the matching result arrives, a successful account's id, display name
 * and photo URL (or "") go to the listener. Other request codes are ignored, so a host may pass
 * every result here.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Google sign-in: the sign-in screen of Google Play services, answered in onActivityResult.
 */
public class GoogleUtil extends BaseThirdUtil {

    /**
     * The request code that ties the answer to this sign-in; onActivityResult checks it.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient client;

    /**
     * May be called ahead of time; otherwise startLogin builds the client the first time it gets a
     * FragmentActivity.
     */
    public void init(FragmentActivity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    @Override
    protected void startLogin(Activity activity) {
        if (client == null && activity instanceof FragmentActivity) {
            init((FragmentActivity) activity);
        }
        // With no client and an activity that is not a FragmentActivity, nothing starts and the
        // listener is never called.
        if (client != null) {
            activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // No account (the user closed the account picker) ends the sign-in without a message.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // Only success is reported; no failure reaches notifyError.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            notifySuccess(account.getId(), account.getDisplayName(),
                    account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "", null);
        }
    }

    @Override
    public void logout() {
        // Nothing to sign out of when no client was ever built.
        if (client != null) {
            client.signOut();
        }
    }
}
