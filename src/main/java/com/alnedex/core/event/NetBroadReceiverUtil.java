package com.alnedex.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.alnedex.core.utils.NetworkUtil;

/**
 * One connectivity receiver for the whole app. Screens register an EventEye observer under their
 * own key; on every connectivity broadcast each registered observer gets the action
 * ConnectivityManager.CONNECTIVITY_ACTION with a Bundle whose "ret" is true when a network is
 * available. destroy unregisters the receiver (on exit).
 */
public class NetBroadReceiverUtil {

    private static BroadcastReceiver receiver;

    public static synchronized void registerNetBroadReceiver(String key, EventEye.IObserver observer, Context context) {
        EventEye.registerObserver(ConnectivityManager.CONNECTIVITY_ACTION, key, observer);
        if (receiver == null && context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ret", NetworkUtil.isNetworkAvailable(ctx));
                    EventEye.notifyObservers(ConnectivityManager.CONNECTIVITY_ACTION, null, bundle);
                }
            };
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unRegisterNetBroadReceiver(String key, EventEye.IObserver observer, Context context) {
        EventEye.unRegisterObserver(ConnectivityManager.CONNECTIVITY_ACTION, key, observer);
    }

    public static synchronized void destroy(Context context) {
        if (receiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // registered through another context
            }
        }
        receiver = null;
    }
}
