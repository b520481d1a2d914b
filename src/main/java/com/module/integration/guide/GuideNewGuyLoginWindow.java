/*
 * Decides when to show a one-time sign-in prompt for the new-user tasks and handles taps on it. In
 * order, showWindowIfNewGuy checks that the parent is attached, that the feature is enabled, that
 * the user is not signed in, that the persisted flag is unset and that no popup is showing. Only
 * then does it inflate the layout into a popup from WindowUtil. Any tap closes the popup, and only
 * the login button starts sign-in.
 */
package com.module.integration.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.CommonUtil;
import com.module.base.controller.LoginController;
import com.module.base.router.view.IntegrationView;
import com.module.integration.R;
import com.module.integration.taskcenter.entrance.TaskCenterEntranceSharedPref;
import com.module.integration.util.WindowUtil;

/**
 * Invites a new user who is not signed in to sign in for the new-user tasks, once. Signing in
 * from it carries extra_from 1, so the home screen opens the task centre afterwards.
 */
public class GuideNewGuyLoginWindow implements IntegrationView.IGuideNewGuyLoginWindow, View.OnClickListener {

    /**
     * extra_from of the sign-in started here.
     */
    public static final int FROM_NEW_GUY_GUIDE = 1;
    /**
     * Holds the string "1" once the prompt has been shown; a missing value reads as "0".
     */
    private static final String KEY_SHOWN = "key_new_guy_login_shown";

    private final Context context;
    private PopupWindow popupWindow;

    public GuideNewGuyLoginWindow(Context context) {
        this.context = context;
    }

    @Override
    public void showWindowIfNewGuy(View parent) {
        // showAtLocation needs a parent attached to a window, so an unattached view skips the call
        // without setting the shown flag.
        if (parent == null || !parent.isAttachedToWindow()) {
            return;
        }
        if (!CommonUtil.isNewGuyTaskEnabled() || CircleUserUtil.isLoggedIn()) {
            return;
        }
        if ("1".equals(TaskCenterEntranceSharedPref.getString(context, KEY_SHOWN, "0"))) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // The flag is written before the popup appears, so the prompt counts as shown even if it
        // is closed at once.
        TaskCenterEntranceSharedPref.putString(context, KEY_SHOWN, "1");
        popupWindow = WindowUtil.createPopupWindow();
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.integration_guide_new_guy_login_window, null);
        contentView.findViewById(R.id.integration_guide_new_guy_login_btn).setOnClickListener(this);
        contentView.findViewById(R.id.integration_guide_new_guy_close).setOnClickListener(this);
        // Taps on the background also reach onClick, so they close the window as well.
        contentView.setOnClickListener(this);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (view.getId() == R.id.integration_guide_new_guy_login_btn) {
            // Sign-in starts from the current foreground activity when there is one and falls back
            // to the stored context otherwise.
            Context host = BaseMainApplication.getInstance().getCurrentActivity();
            LoginController.startLogin(host != null ? host : context, "", "", true, FROM_NEW_GUY_GUIDE);
        }
    }
}
