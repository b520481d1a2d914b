/*
 * Receives Firebase Cloud Messaging events. For a data message it takes the "message" entry and
 * passes it to PushMessageHandler 50 ms later through the application's postDelayed. For a new
 * token it hands the token to RegistrationIntentService to be registered and then saved.
 */
package com.module.base.push.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.module.base.application.BaseMainApplication;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message != null) {
            String from = message.getFrom();
            Map<String, String> data = message.getData();
            final String TAG = "MyFcmListenerService";
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "data: " + data);
            if (data != null && data.size() > 0) {
                Object obj = data.get("message");
                // Only a data map containing a "message" key leads to dispatch; the sender and the
                // whole map are just logged.
                if (obj instanceof String) {
                    dispatchPushMessage((String) obj);
                }
            }
        }
    }

    private void dispatchPushMessage(final String message) {
        if (null != message) {
            // Handling runs in a delayed task posted through the application, not inside this
            // callback. The return code from handlePushResponse is dropped.
            BaseMainApplication.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushMessageHandler pushHandler = new PushMessageHandler();
                    PushMessageHandler.handlePushResponse(MyFcmListenerService.this.getApplicationContext(), message);
                }
            }, 50);
        }
    }

    @Override
    public void onNewToken(String value) {
        super.onNewToken(value);
        // FCM hands a new token here, as MyInstanceIDListenerService.onTokenRefresh is no longer called.
        RegistrationIntentService.registerToken(value);
        RegistrationIntentService.saveToken(value);
    }
}
