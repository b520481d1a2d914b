/*
 * Checks single runtime permissions, requests a set of them under the fixed REQUEST_CODE, and
 * turns the activity's permission result into one listener call per permission. The activity must
 * forward its own onRequestPermissionsResult arguments to onRequestPermissionsResult here, or no
 * listener is ever told.
 */
package com.module.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions: check, request, and hand each result to a listener.
 */
public class PermissionUtil {

    public static final int REQUEST_CODE = 0x101;

    public interface PermissionGrantListener {
        void onGrantResult(String permission, boolean grant);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * Hands each permission of a request made by {@link #requestPermissions} to the listener.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionGrantListener listener) {
        // Results of other request codes, a missing listener or missing arrays are dropped without
        // any callback.
        if (requestCode != REQUEST_CODE || listener == null || permissions == null || grantResults == null) {
            return;
        }
        // The loop stops at the shorter array: two requested permissions with an empty
        // grantResults, as for an interrupted request, give no callback at all.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            listener.onGrantResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
