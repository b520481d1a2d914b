package com.module.base.main;

import android.view.View;

import com.module.base.application.BaseActivity;
import com.module.base.update.UpdateCommon;

/**
 * Base of the home screen, as the module fragments see it: they reach the bottom tab bar's red
 * points through it without knowing the app module's activity.
 */
public abstract class MainHomeBaseActivity extends BaseActivity {

    /**
     * @return the red point of the first tab of the given module, or null when there is none
     */
    public abstract View getRedPoint(String moduleId);

    /**
     * The user tab's red point after its messages were read: it stays only for a new version.
     */
    public void updateUserBgExcludeMsg() {
        View view = getRedPoint(":app_user");
        if (view != null) {
            view.setVisibility(UpdateCommon.hasNewVersion(getApplicationContext()) ? View.VISIBLE : View.GONE);
        }
    }
}
