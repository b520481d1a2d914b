package com.module.circle.account.util;

import android.os.Bundle;

import com.alnedex.core.event.EventEye;
import com.module.circle.account.model.AccountDetails;

/**
 * Tells the open account screens that a login method was bound or unbound
 * ("ACTION_UPDATE_BIND_STATE", the account in the bundle's "data").
 */
public class EventUtils {

    /**
     * A bind or unbind of a third-party account (openid and opentype filled in).
     */
    public static void notifyAccountChanged(AccountDetails details) {
        EventEye.notifyObservers("ACTION_UPDATE_BIND_STATE", null, bundle(details));
    }

    /**
     * A phone or email was bound (the shared details of the bind flow).
     */
    public static void postAccountBound(AccountDetails details) {
        EventEye.notifyObservers("ACTION_UPDATE_BIND_STATE", null, bundle(details));
    }

    private static Bundle bundle(AccountDetails details) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", details);
        return bundle;
    }
}
