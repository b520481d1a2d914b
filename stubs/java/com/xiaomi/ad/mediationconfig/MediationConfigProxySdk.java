package com.xiaomi.ad.mediationconfig;

import android.content.Context;

/**
 * Stand-in for Xiaomi's mediation config proxy (not served): the stand-in mediation serves every
 * tag id itself, so there is no remote config to fetch.
 */
public final class MediationConfigProxySdk {

    private static Context appContext;

    private MediationConfigProxySdk() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
