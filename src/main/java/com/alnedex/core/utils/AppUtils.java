package com.alnedex.core.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Questions about the app's own running state.
 */
public class AppUtils {

    /**
     * True when the activity on top of the app's task is the named class or a subclass of it.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        if (top == null) {
            return false;
        }
        if (className.equals(top.getClassName())) {
            return true;
        }
        try {
            ClassLoader loader = context.getClassLoader();
            Class<?> wanted = Class.forName(className, false, loader);
            Class<?> topClass = Class.forName(top.getClassName(), false, loader);
            return wanted.isAssignableFrom(topClass);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
