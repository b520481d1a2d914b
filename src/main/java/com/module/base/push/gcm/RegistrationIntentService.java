/*
 * Two independent static steps. registerToken sends the token to the server together with the
 * news-push and ongoing-push switches read from SettingManager, and saveToken stores it locally.
 * Neither calls the other, so callers decide to do both.
 */
package com.module.base.push.gcm;

import android.content.Context;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;

import org.json.JSONObject;

/**
 * The device's FCM token: registered with the server (bindtoken, with the current news-push and
 * quick-read switches) and kept under "push_token", where PushDataHelper reads it to send the
 * switches again when they change.
 */
public class RegistrationIntentService {

    /**
     * Key under which the token is saved in shared preferences.
     */
    private static final String KEY_PUSH_TOKEN = "push_token";

    public static void registerToken(String token) {
        Context context = BaseMainApplication.getInstance();
        // The switch values are read at call time. The server result is only logged, with no retry
        // and nothing stored on failure.
        XZDataAgent.bindGcmToken(token, SettingManager.isPushMessageEnabled(context),
                SettingManager.isPushOngoingEnabled(context), new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject json) {
                        return json;
                    }

                    @Override
                    public void onSuccess(Result result) {
                        LogFactory.createLog().i("push token registered");
                    }

                    @Override
                    public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                        LogFactory.createLog().i("push token not registered: " + errorCode + " " + errorMsg);
                    }
                });
    }

    public static void saveToken(String token) {
        // Stores the token whether or not registration succeeded; no check is made on its value.
        SharedPreferenceStorage.putString(BaseMainApplication.getInstance(), KEY_PUSH_TOKEN, token);
    }
}
