package com.module.base.router.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.module.arouter.ServiceDispatcher;

/**
 * The task centre's views (module :app_integration) that other modules show, made by its service
 * "/integration/IntegrationService". Each is null while the module is off or absent.
 */
public class IntegrationView {

    private static final String SERVICE = "/integration/IntegrationService";

    /**
     * The task centre entrance bar at the top of a feed.
     */
    public interface ITaskCenterBar {
        void attachParent(LinearLayout layout);

        void detach();

        void onDestroy();
    }

    /**
     * Invites a new user to sign in for the new-user tasks.
     */
    public interface IGuideNewGuyLoginWindow {
        void showWindowIfNewGuy(View parent);
    }

    /**
     * The reward for updating to a new version.
     */
    public interface IUpdateVersionRewardWindow {
        void showWindowIfUpdateVersion(View parent);
    }

    public static ITaskCenterBar createTaskCenterBar() {
        Object bar = ServiceDispatcher.dispatch(SERVICE, "key_taskcenterentrancebar");
        return bar instanceof ITaskCenterBar ? (ITaskCenterBar) bar : null;
    }

    public static IGuideNewGuyLoginWindow getNewGuyLoginWindow() {
        Object window = ServiceDispatcher.dispatch(SERVICE, "key_guidenewguyloginwindow");
        return window instanceof IGuideNewGuyLoginWindow ? (IGuideNewGuyLoginWindow) window : null;
    }

    public static IUpdateVersionRewardWindow getUpdateVersionRewardWindow(Activity activity) {
        Object window = ServiceDispatcher.dispatch(SERVICE, "key_updateversionrewardwindow", activity);
        return window instanceof IUpdateVersionRewardWindow ? (IUpdateVersionRewardWindow) window : null;
    }
}
