package com.module.base.user.third;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * One sign-in provider (Facebook 1, Google 2, Twitter 3, Huawei 7): login starts the provider's
 * sign-in, whose answer comes back through onActivityResult and is handed to the listener.
 */
public abstract class BaseThirdUtil {

    protected Activity activity;
    protected int type;
    protected IThirdLoginListener listener;

    public void login(Activity activity, int type, IThirdLoginListener listener) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
        startLogin(activity);
    }

    protected abstract void startLogin(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void logout();

    /**
     * The signed-in account: openId is the provider's user id, userName and headPic its name and
     * picture, as AccountManager.thirdLogin takes them; json the extra profile data, if any.
     */
    protected void notifySuccess(String openId, String userName, String headPic, JSONObject json) {
        if (listener != null) {
            listener.onThirdLoginSuccess(activity, type, openId, userName, headPic, json);
        }
    }

    protected void notifyError(Throwable error) {
        if (listener != null) {
            listener.onThirdLoginError(activity, error);
        }
    }

    public interface IThirdLoginListener {
        void onThirdLoginSuccess(Activity activity, int type, String openId, String accessToken, String expiresIn, JSONObject json);

        void onThirdLoginError(Activity activity, Throwable error);
    }
}
