/*
 * Asks the launcher to pin a home-screen shortcut to the app's launch activity. Once a request is
 * accepted, a flag in SharedPreferenceStorage makes every later call return at once. An
 * unsupported launcher or a missing launch intent leaves the flag unset, so a later call tries
 * again.
 */
package com.module.base.common;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;

/**
 * 桌面快捷方式: 只添加一次, 结果记录在 SharedPreferenceStorage 中。
 */
public class ShortcutUtils {

    private static final String KEY_SHORTCUT_ADDED = "shortcut_added";

    public static void addShortcut(Context context) {
        if (SharedPreferenceStorage.getBoolean(context, KEY_SHORTCUT_ADDED)) {
            return;
        }
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }
        // A shortcut's intent must carry an action, so the launch intent is given ACTION_MAIN.
        launchIntent.setAction(Intent.ACTION_MAIN);
        // The fixed id, package name plus ".launcher", keeps repeated requests pointing at the
        // same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, context.getPackageName() + ".launcher")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launchIntent)
                .build();
        // true only means the request reached the launcher; if the user then declines, the flag
        // still stops any further request.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            SharedPreferenceStorage.putBoolean(context, KEY_SHORTCUT_ADDED, true);
        }
    }
}
