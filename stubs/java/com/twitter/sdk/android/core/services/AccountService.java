// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): the
// sign-in screen's answer (extras user_id, screen_name) starts the session, no answer is a cancel;
// the account service answers for that session; the tweet composer opens the Twitter web intent.
// Called members only.
// In Twitter Kit verifyCredentials returns a retrofit2.Call; here a call of its own (Call below)
// with the one member used, enqueue.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final SessionManager sessionManager;

    public AccountService(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /** The signed-in user's profile; without a signed-in session the call fails. */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(Callback<User> callback) {
                if (sessionManager.getActiveSession() == null) {
                    callback.failure(new TwitterException("not signed in to Twitter"));
                } else {
                    User user = new User();
                    user.id = sessionManager.getActiveSession().getUserId();
                    user.name = sessionManager.getActiveSession().getUserName();
                    callback.success(new Result<>(user));
                }
            }
        };
    }

    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
