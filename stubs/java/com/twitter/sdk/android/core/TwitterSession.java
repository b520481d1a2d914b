// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): the
// sign-in screen's answer (extras user_id, screen_name) starts the session, no answer is a cancel;
// the account service answers for that session; the tweet composer opens the Twitter web intent.
// Called members only.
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
