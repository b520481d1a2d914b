// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): there is
// no Twitter account here, so a sign-in fails as cancelled and the account service answers
// "not signed in"; the tweet composer opens the Twitter web intent. Called members only.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /** No Twitter app or account here: the authorization ends as cancelled. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Authorization failed, request was canceled."));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
