package com.module.base.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether another app (e.g. a share target such as WhatsApp or Messenger) is installed.
 */
public class AppInstall {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
