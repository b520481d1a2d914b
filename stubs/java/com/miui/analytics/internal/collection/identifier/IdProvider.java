package com.miui.analytics.internal.collection.identifier;

import android.content.Context;

/**
 * Stand-in for MIUI's identifier provider (MIUI analytics is not served): off MIUI there is no
 * UDID, OAID or VAID service to ask.
 */
public final class IdProvider {

    private IdProvider() {
    }

    public static String getUdid(Context context) {
        return "";
    }

    public static String getOaid(Context context) {
        return "";
    }

    public static String getVaid(Context context) {
        return "";
    }
}
