/*
 * Process-wide static store: one shared AccountDetails object and a list of weak references to
 * registered activities. Activities are added with registerActivity, located with
 * findActivityIndex, closed together by finishAll, and removed by unregisterActivity. The weak
 * references let an activity that was never unregistered still be collected.
 */
package com.module.circle.account;

import android.app.Activity;

import com.module.circle.account.model.AccountDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 账户相关资源保存器,主要保存Activity与几种通用数据
 */
public class AccountPool {

    /**
     * 用户个人编辑信息
     */
    public static AccountDetails sharedDetails = new AccountDetails();

    /**
     * 已登记的Activity弱引用
     */
    private static List<WeakReference<Activity>> activityRefs = new ArrayList<>();

    /**
     * 添加Activity
     *
     * @param activity Activity引用
     */
    public static void registerActivity(Activity activity) {
        // There is no duplicate check, so registering the same activity twice adds two entries.
        activityRefs.add(new WeakReference<>(activity));
    }

    /**
     * 检索Activity存储位置索引(从1开始,未找到返回-1)
     */
    public static int findActivityIndex(Activity activity) {
        for (WeakReference<Activity> ref : activityRefs) {
            Activity ac = ref.get();
            if (ac != null && ac == activity) {
                // The index is 1-based: the second entry gives 2. Entries whose activity has been
                // collected still count toward the position.
                return activityRefs.indexOf(ref) + 1;
            }
        }

        return -1;
    }

    /**
     * Closes every registered Activity still alive (the steps of a finished flow).
     */
    public static void finishAll() {
        // Iterates over a copy, so the list can change while activities finish. Activities already
        // finishing are skipped.
        for (WeakReference<Activity> ref : new ArrayList<>(activityRefs)) {
            Activity ac = ref.get();
            if (ac != null && !ac.isFinishing()) {
                ac.finish();
            }
        }
    }

    /**
     * 注销Activity
     *
     * @param activity Activity引用
     */
    public static void unregisterActivity(Activity activity) {
        // Removes every entry for this activity, including duplicates, through the iterator so the
        // list can shrink safely mid-loop.
        for (Iterator<WeakReference<Activity>> iterator = activityRefs.iterator(); iterator.hasNext(); ) {
            WeakReference<Activity> ref = iterator.next();
            Activity ac = ref.get();
            if (ac != null && ac == activity) {
                iterator.remove();
            }
        }
    }
}
