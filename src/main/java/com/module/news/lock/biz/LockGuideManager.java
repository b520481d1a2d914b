package com.module.news.lock.biz;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The lock-screen guide card's "try now": opens the lock screen ("/news/lock_viewpage").
 */
public class LockGuideManager {

    public static void openLockScreen(Activity activity) {
        ARouter.getInstance().build("/news/lock_viewpage").navigation(activity);
    }
}
