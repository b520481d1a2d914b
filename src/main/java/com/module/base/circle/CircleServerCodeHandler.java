/*
 * Turns a server JSON response into feedback for the user. A null response shows the generic
 * request error. Otherwise the "code" field chooses between a toast from a string resource, the
 * same request error, a one-button confirm dialog showing the response "msg", or a toast of "msg".
 * The dialog sits in a static field that the static click listener shares, and either button
 * dismisses and clears it.
 */
package com.module.base.circle;

import android.widget.Toast;

import com.alnedex.core.utils.ToastUtils;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUtil;
import com.module.base.setting.ui.DialogFactory;

import org.json.JSONObject;

public class CircleServerCodeHandler {
    /**
     * This field is shared by handleResponse and the listener. It stays set while the same
     * activity shows repeated dialogs, and it becomes null after a click or when the current
     * activity changes.
     */
    private static ConfirmDialog confirmDialog;

    public static void handleResponse(int state, JSONObject response, String retMsg) {
        // 服务器请求异常
        if (response == null) {
            CircleUtil.showRequestError(BaseMainApplication.getInstance());
        } else {
            // optString returns an empty string when "code" is absent. That matches none of the
            // literal checks, so it reaches the final branch.
            String code = response.optString("code");

            if ("320".equals(code)) {// 成员上限，无法加入
                showToast(BaseMainApplication.getInstance().getString((R.string.circle_join_members_limit)));
            } else if ("101".equals(code) || "104".equals(code)) {
                CircleUtil.showRequestError(BaseMainApplication.getInstance());
            } else if ("334".equals(code)) {
                // the dialog is reused until one of its buttons is clicked or the current activity changes
                if (confirmDialog != null && confirmDialog.getOwnerActivity() != BaseMainApplication.getInstance().getCurrentActivity()) {
                    confirmDialog = null;
                }
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(BaseMainApplication.getInstance().getCurrentActivity());
                    confirmDialog.setOwnerActivity(BaseMainApplication.getInstance().getCurrentActivity());
                    confirmDialog.setSingleButton(true);
                    confirmDialog.setConfirmText(R.string.base_server_code_handler_done);
                }
                // The message and listener are set again on every call, so a reused dialog always
                // shows the latest "msg".
                confirmDialog.setMessage(response.optString("msg"));
                confirmDialog.setClickListener(dialogClickListener);
                confirmDialog.show();
            }
            // 其他错误码
            else {
                String msg = response.optString("msg");
                // This one exact message text is dropped without a toast. Any other text,
                // including an empty one, is shown.
                if ("点赞状态错误".equals(msg)) {
                    return;
                }
                showToast(msg);
            }
        }
    }

    /**
     * Both buttons dismiss the dialog held in the static field rather than the argument, then
     * clear the field so the next matching code builds a fresh dialog.
     */
    private static ConfirmDialog.IConfirmDialogClickListener dialogClickListener = new ConfirmDialog.IConfirmDialogClickListener() {

        @Override
        public void onCancel(ConfirmDialog dialog) {
            DialogFactory.dismiss(confirmDialog);
            confirmDialog = null;
        }

        @Override
        public void onConfirm(ConfirmDialog dialog) {
            DialogFactory.dismiss(confirmDialog);
            confirmDialog = null;
        }

    };

    /**
     * Uses the application context, so it can be called while no activity is at hand.
     */
    public static void showToast(String text) {
        ToastUtils.show(BaseMainApplication.getInstance(), text, Toast.LENGTH_SHORT);
    }

}
