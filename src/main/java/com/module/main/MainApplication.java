package com.module.main;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$main;
import com.module.base.application.BaseMainApplication;

/**
 * The manifest's Application: the app module's own part of the start.
 */
public class MainApplication extends BaseMainApplication {

    public static MainApplication getInstance() {
        return (MainApplication) BaseMainApplication.getInstance();
    }

    @Override
    protected void registerRoutes() {
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$main());
    }
}
