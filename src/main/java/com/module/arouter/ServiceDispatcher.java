package com.module.arouter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.core.log.LogFactory;

/**
 * Calls a module service by its ARouter path, so modules can reach each other without compile
 * time dependencies. A module that is missing or not a BaseProvider makes the call a no-op.
 */
public class ServiceDispatcher {

    /**
     * Looks up the provider at path and hands it the action with its arguments.
     *
     * @return the provider's result, or null when no provider serves the path
     */
    public static Object dispatch(String path, String action, Object... args) {
        Object service = ARouter.getInstance().build(path).navigation();
        if (service instanceof BaseProvider) {
            return ((BaseProvider) service).invoke(action, args);
        }
        LogFactory.createLog().w("ServiceDispatcher: no provider for " + path + ", action " + action + " dropped");
        return null;
    }
}
