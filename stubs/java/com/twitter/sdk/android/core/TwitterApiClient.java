// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): there is
// no Twitter account here, so a sign-in fails as cancelled and the account service answers
// "not signed in"; the tweet composer opens the Twitter web intent. Called members only.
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
