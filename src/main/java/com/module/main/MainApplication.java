/*
 * Subclasses the shared base application so that ARouter receives the route groups of six modules
 * one by one, and so that callers get the base singleton already typed as this class.
 */
package com.module.main;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$app;
import com.alibaba.android.arouter.routes.ARouter$$Group$$circle;
import com.alibaba.android.arouter.routes.ARouter$$Group$$im;
import com.alibaba.android.arouter.routes.ARouter$$Group$$integration;
import com.alibaba.android.arouter.routes.ARouter$$Group$$main;
import com.alibaba.android.arouter.routes.ARouter$$Group$$news;
import com.module.base.application.BaseMainApplication;

/**
 * The manifest's Application: the app module's own part of the start.
 */
public class MainApplication extends BaseMainApplication {

    /**
     * Returns the base class's instance cast to this type: a null instance stays null, and an
     * instance of any other subclass throws ClassCastException.
     */
    public static MainApplication getInstance() {
        return (MainApplication) BaseMainApplication.getInstance();
    }

    @Override
    protected void registerRoutes() {
        // Each call adds one group's route table, for the main, app, news, circle, im and
        // integration groups.
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$main());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$app());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$news());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$circle());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$im());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$integration());
    }
}
