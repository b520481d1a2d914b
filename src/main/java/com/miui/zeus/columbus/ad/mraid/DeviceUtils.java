/*
 * Device helpers for MRAID ad code. The permission check turns any thrown exception into a denial.
 * getScreenOrientation reads the default display's rotation and the configuration's portrait or
 * landscape flag from the activity. It passes both as plain ints to a package-visible static
 * mapper, which returns an ActivityInfo screen-orientation constant.
 */
package com.miui.zeus.columbus.ad.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.miui.zeus.columbus.util.Logger;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private DeviceUtils() {
    }

    public static boolean isPermissionGranted(@NonNull final Context context, @NonNull final String permission) {
        try {
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getScreenOrientation(@NonNull final Activity activity){
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final int orientation = activity.getResources().getConfiguration().orientation;
        return getScreenOrientationFromRotationAndOrientation(rotation, orientation);
    }

    static int getScreenOrientationFromRotationAndOrientation(final int rotation, final int orientation){
        // In portrait, rotation 90 or 180 gives reverse portrait, and 0 or 270 gives plain
        // portrait; for example, rotation 180 gives SCREEN_ORIENTATION_REVERSE_PORTRAIT.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // In landscape, rotation 180 or 270 gives reverse landscape, while 0 and 90 fall
            // through to plain landscape; for example, rotation 270 gives
            // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_90:
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            // Any other orientation (e.g. undefined) falls back to portrait
            Logger.log(TAG, "Unknown screen orientation. Defaulting to portrait.");
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
}
