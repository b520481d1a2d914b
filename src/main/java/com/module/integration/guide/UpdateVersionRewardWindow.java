package com.module.integration.guide;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.Task;
import com.module.base.router.view.IntegrationView;
import com.module.integration.taskcenter.entrance.TaskCenterEntranceSharedPref;
import com.module.integration.taskcenter.task.IntegrationDailyTask;

/**
 * The reward for updating the app: on the first showWindowIfUpdateVersion after the version
 * changed (not after a fresh install), a signed-in user's REWARD_POPUP_TASK is completed, and the
 * server's reward shows in the task popup (IntegrationPopupWindow).
 */
public class UpdateVersionRewardWindow implements IntegrationView.IUpdateVersionRewardWindow {

    private static final String KEY_VERSION = "key_reward_version";

    private final Activity activity;

    public UpdateVersionRewardWindow(Activity activity) {
        this.activity = activity;
    }

    private String currentVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void showWindowIfUpdateVersion(View parent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String version = currentVersion();
        String last = TaskCenterEntranceSharedPref.getString(activity, KEY_VERSION, "");
        if (version.equals(last)) {
            return;
        }
        if (last.isEmpty()) {
            // fresh install: nothing was updated
            TaskCenterEntranceSharedPref.putString(activity, KEY_VERSION, version);
            return;
        }
        if (!CircleUserUtil.isLoggedIn()) {
            return;
        }
        TaskCenterEntranceSharedPref.putString(activity, KEY_VERSION, version);
        IntegrationDailyTask task = IntegrationDailyTask.getInstance();
        task.setActivity(activity);
        task.completeTask(true, Task.REWARD_POPUP_TASK);
    }
}
