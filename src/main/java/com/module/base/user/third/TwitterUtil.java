package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter sign-in (TwitterAuthClient). The profile (name, picture, email) is fetched by the
 * caller after the sign-in; buildUserInfo packs the extra profile data sent with the login.
 */
public class TwitterUtil extends BaseThirdUtil {

    private TwitterAuthClient authClient;

    @Override
    protected void startLogin(Activity activity) {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                notifySuccess(String.valueOf(result.data.getUserId()), result.data.getUserName(), "", null);
            }

            @Override
            public void failure(TwitterException exception) {
                notifyError(exception);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * The Twitter profile data sent with the login: email, whether location is shared, location
     * and follower count.
     */
    public static JSONObject buildUserInfo(String email, boolean geoEnabled, String location, String followersCount) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("email", email);
            jo.put("geo_enabled", geoEnabled);
            jo.put("location", location);
            jo.put("followers_count", followersCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
