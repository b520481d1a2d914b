/*
 * On a token refresh, reads the current instance-id token and passes it to registerToken and then
 * saveToken, the same steps as onNewToken.
 */
package com.module.base.push.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("MyInstanceIDListenerService", "Refreshed token: " + refreshedToken);

        RegistrationIntentService.registerToken(refreshedToken);
        RegistrationIntentService.saveToken(refreshedToken);
    }

}
