/*
 * Helpers for the invite flow: copying an invite code to the clipboard and sharing an invite link.
 * shareInvite builds the link from the base invite URL, the code, the logged-in user's name, a
 * money value and the current time. It then lets the user pick a share target from a dialog, and
 * starts login instead when no user is logged in.
 */
package com.module.integration.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.module.base.application.AccountManager;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.ShareUtil;
import com.module.base.controller.LoginController;
import com.module.base.models.ShareDialog;
import com.module.base.user.model.User;
import com.module.integration.R;

public class Util {
    /**
     * Built once, when the class loads, from CircleUserUtil's base URL.
     */
    private static final String inviteUrl = CircleUserUtil.getBaseUrl() + "inviteCode";

    public static void copyInviteCode(Context context, String code) {
        if (context == null) {
            return;
        }

        // An empty code does nothing and shows no toast.
        if (!TextUtils.isEmpty(code)) {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copied as plain text with no label; the toast confirms the copy in the center of the
            // screen.
            ClipData clipData = ClipData.newPlainText(null, code);
            manager.setPrimaryClip(clipData);
            Toast mToast = Toast.makeText(context, context.getString(R.string.integration_copy_invite_code_success), Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    public static void shareInvite(final Activity activity, final String code, final String money) {
        if (activity == null || TextUtils.isEmpty(code)) {
            return;
        }
        try {
            User user = AccountManager.getInstance().getUser();
            if (user != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(inviteUrl);
                // Example: code "AB12", username "a b" and money "5" give
                // inviteCode?shareType=2&code=AB12&username=a%20b&money=5&t= plus the current
                // millis. Only the username is encoded, and the timestamp makes each link differ.
                sb.append("?shareType=2&code=" + code + "&username=" + Uri.encode(user.userName) + "&money=" + money + "&t=" + System.currentTimeMillis());
                final String builder = sb.toString();
                Dialog shareDialog = new ShareDialog.Builder(activity, new ShareDialog.OnWhichOneChoose() {
                    @Override
                    public void onChoose(Dialog d, int which) {
                        try {
                            d.dismiss();
                            // The dialog closes before sharing; which picks the target, and title
                            // and text are left empty.
                            ShareUtil.shareLink(activity, which, "", "", builder, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
                if (shareDialog != null) {
                    shareDialog.show();
                }
            } else {
                LoginController.startLogin(activity);
            }
        } catch (Exception e) {
        }
    }
}
