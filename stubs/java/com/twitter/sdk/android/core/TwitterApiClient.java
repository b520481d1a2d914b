// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): the
// sign-in screen's answer (extras user_id, screen_name) starts the session, no answer is a cancel;
// the account service answers for that session; the tweet composer opens the Twitter web intent.
// Called members only.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    private final AccountService accountService;

    TwitterApiClient(SessionManager sessionManager) {
        this.accountService = new AccountService(sessionManager);
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
