package com.module.base.router;

import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Reaches screens and services of other modules by their ARouter path, so the base module needs
 * no compile time link to them.
 */
public class CommonRouter {

    /**
     * @return the activity class the path routes to, or null when no route table has the path
     */
    public static Class<?> getActivityClass(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            return null;
        }
        return postcard.getDestination();
    }

    /**
     * @return the provider registered under the path, or null when none is
     */
    public static Object getService(String path) {
        return ARouter.getInstance().build(path).navigation();
    }

    /**
     * Opens the main screen ("/app/home"); from a context that is not an activity it is started
     * in a new task.
     */
    public static void openMainPage(Context context) {
        ARouter.getInstance().build("/app/home").navigation(context);
    }
}
