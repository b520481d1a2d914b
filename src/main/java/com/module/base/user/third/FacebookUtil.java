/*
 * Signs in through Facebook's LoginManager with public_profile and email, then uses the token for
 * a Graph "me" request. The listener gets the id, the name, a large-picture URL built from the id,
 * and the profile JSON. Sharing shows ShareDialog or MessageDialog with link content. One
 * CallbackManager, created lazily, serves both login and sharing. The host must pass its
 * onActivityResult calls on, or no Facebook callback fires.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook sign-in (LoginManager, then the profile from the Graph "me" request) and sharing a
 * link to Facebook or Messenger. Results arrive through onActivityResult (callbackManager).
 */
public class FacebookUtil extends BaseThirdUtil {

    protected CallbackManager callbackManager;

    /**
     * The SDK is initialised before every use of the manager, so LoginManager and the dialogs
     * never see it uninitialised; the manager itself is created once and reused.
     */
    private CallbackManager callbackManager(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    @Override
    protected void startLogin(final Activity activity) {
        // The callback is registered before logInWithReadPermissions, so the result that comes
        // back through onActivityResult finds it.
        LoginManager.getInstance().registerCallback(callbackManager(activity), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A login only yields a token; the listener hears of success only after the
                // profile has arrived.
                requestProfile(loginResult.getAccessToken());
            }

            // A cancelled login reports nothing, so the listener gets neither success nor error.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                notifyError(error);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void requestProfile(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                // A null object means the Graph request failed; the error carries the response's
                // message when there is one, else "no profile".
                if (object == null) {
                    notifyError(new FacebookException(response != null && response.getError() != null
                            ? response.getError().getErrorMessage() : "no profile"));
                    return;
                }
                // If the answer lacks "id", the token's user id is used instead.
                String id = object.optString("id", token.getUserId());
                String picture = "https://graph.facebook.com/" + id + "/picture?type=large";
                notifySuccess(id, object.optString("name"), picture, object);
            }
        });
        Bundle parameters = new Bundle();
        // Only these fields are requested, and they are the ones read above.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shares the link with its title on Facebook; a finished share is counted for the news it
     * came from (where: the screen).
     */
    public void share(final Activity activity, String action, String title, String content, String link, String pic,
                      Handler handler, final FlowNewsinfo message, final String where) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager(activity), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The event records the screen in "from", plus content_id and scenario when the
                // news item is given.
                JSONObject object = new JSONObject();
                try {
                    object.put("from", where);
                    if (message != null) {
                        object.put("content_id", message.content_id);
                        object.put("scenario", message.scenario);
                    }
                } catch (Exception e) {
                    // A failed put is only printed; the event is still sent with whatever was
                    // already put.
                    e.printStackTrace();
                }
                AnalysisProxy.onEventWithData(activity, "share_success_f", object);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        shareDialog.show(buildLinkContent(title, content, link, pic));
    }

    public void shareToMessenger(Activity activity, String title, String content, String link) {
        // Called only so the SDK is initialised before MessageDialog; no callback is registered,
        // so a Messenger share's outcome is not reported.
        callbackManager(activity);
        MessageDialog.show(activity, buildLinkContent(title, content, link, null));
    }

    private static ShareLinkContent buildLinkContent(String title, String content, String link, String pic) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(content)
                .setContentUrl(Uri.parse(link));
        // The image is set only for a non-empty pic; the Messenger path passes null.
        if (!TextUtils.isEmpty(pic)) {
            builder.setImageUrl(Uri.parse(pic));
        }
        return builder.build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is null until a login or share has run, so results arriving before that are
        // dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logout() {
        // A logout before the SDK was ever initialised leaves LoginManager untouched.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }
}
