// Stand-in for Twitter Kit (twitter-core / tweet-composer, not served by Maven Central): there is
// no Twitter account here, so a sign-in fails as cancelled and the account service answers
// "not signed in"; the tweet composer opens the Twitter web intent. Called members only.
package com.twitter.sdk.android.core.models;

public class User {
    public long id;
    public String name;
    public String profileImageUrl;
    public String email;
    public int followersCount;
    public boolean geoEnabled;
    public String location;
}
