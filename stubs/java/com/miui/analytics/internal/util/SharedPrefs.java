package com.miui.analytics.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for MIUI analytics' SharedPrefs (MIUI analytics is not served): the preferences file
 * "{module}_{name}".
 */
public class SharedPrefs {

    private final SharedPreferences prefs;

    public SharedPrefs(Context context, String module, String name) {
        prefs = context.getSharedPreferences(module + "_" + name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
