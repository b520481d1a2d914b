// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): there is
// no Twitter account here, so a sign-in fails as cancelled and the account service answers
// "not signed in"; the tweet composer opens the Twitter web intent. Called members only.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
