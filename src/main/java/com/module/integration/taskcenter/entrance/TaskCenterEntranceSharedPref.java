package com.module.integration.taskcenter.entrance;

import android.content.Context;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;

/**
 * The task centre's own settings (e.g. "key_notification", the entrance bar's close day), kept
 * across days, unlike StorageUtil's daily marks.
 */
public class TaskCenterEntranceSharedPref {

    private static final String TYPE = "integration_task_center";

    public static String getString(Context context, String key, String defValue) {
        if (context == null || !SharedPreferenceHelp.containsValue(context, TYPE, key)) {
            return defValue;
        }
        return SharedPreferenceHelp.getStringFromSharedPreference(context, TYPE, key);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, TYPE, key, value);
    }
}
