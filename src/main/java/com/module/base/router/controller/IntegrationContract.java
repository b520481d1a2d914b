package com.module.base.router.controller;

import android.content.Intent;

import com.module.arouter.ServiceDispatcher;

/**
 * The task centre's sharing (module :app_integration), reached through its service
 * "/integration/IntegrationService".
 */
public class IntegrationContract {

    /**
     * Shares to Facebook for a task; the share dialog's result comes back through
     * onActivityResult of the screen that started it.
     */
    public interface IIntegrationShareUtil {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    /**
     * @return the module's share helper, or null while the module is off or absent
     */
    public static IIntegrationShareUtil getInstance() {
        Object util = ServiceDispatcher.dispatch("/integration/IntegrationService", "key_facebookshareutil");
        return util instanceof IIntegrationShareUtil ? (IIntegrationShareUtil) util : null;
    }
}
