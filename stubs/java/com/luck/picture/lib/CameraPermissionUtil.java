// Stand-in for PictureSelector's (com.luck.picture.lib, not served) camera permission check: tells
// the listener whether the camera and storage permissions are held.
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public final class CameraPermissionUtil {

    public interface IPermissionListener {
        void a(boolean permission);
    }

    private CameraPermissionUtil() {
    }

    public static void a(RxPermissions permissions, Activity activity, IPermissionListener listener) {
        boolean granted = permissions.isGranted(Manifest.permission.CAMERA)
                && permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (listener != null) {
            listener.a(granted);
        }
    }
}
