package com.module.base.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;
import com.module.base.application.AccountManager;


/**
 * After a guest interacts with a news item (type 1: likes a comment), asks once per type whether
 * they want to sign in, so the interaction is kept on their account. Signed-in users are not
 * asked.
 */
public class GuideLoginManager {

    private static final String KEY_SHOWN = "guide_login_shown_";

    public static void showLoginGuide(final Activity activity, String contentId, int type) {
        if (activity == null || activity.isFinishing() || AccountManager.getInstance().getUser() != null) {
            return;
        }
        String key = KEY_SHOWN + type;
        if (SharedPreferenceStorage.getBoolean(activity, key, false)) {
            return;
        }
        SharedPreferenceStorage.putBoolean(activity, key, true);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.guide_login_message)
                .setPositiveButton(R.string.guide_login_sign_in, (dialog, which) -> ARouter.getInstance().build("/news/third_login").navigation(activity))
                .setNegativeButton(R.string.guide_login_later, null)
                .show();
    }
}
