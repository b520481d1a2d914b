// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): there is
// no Twitter account here, so a sign-in fails as cancelled and the account service answers
// "not signed in"; the tweet composer opens the Twitter web intent. Called members only.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
