// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): the
// sign-in screen's answer (extras user_id, screen_name) starts the session, no answer is a cancel;
// the account service answers for that session; the tweet composer opens the Twitter web intent.
// Called members only.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private final SessionManager sessionManager = new SessionManager();
    private final TwitterApiClient apiClient = new TwitterApiClient(sessionManager);

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
