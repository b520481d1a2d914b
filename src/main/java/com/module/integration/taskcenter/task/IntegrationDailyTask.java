/*
 * A lazily created singleton for the daily sign-in and news-reading tasks. bindContext must be
 * called first, because both dailySign and requestDailyTask silently do nothing without a live
 * bound context. Reading steps are reported through the base class's requestTask and rewarded with
 * the daily-read popup. onDestroy drops the singleton, so the next getInstance builds a fresh
 * object with no context, activity or handler.
 */
package com.module.integration.taskcenter.task;

import android.content.Context;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.common.Task;
import com.module.base.router.logic.IntegrationLogic;
import com.module.integration.taskcenter.TaskRules;

import java.lang.ref.WeakReference;

/**
 * @Description 每日任务
 */
public class IntegrationDailyTask extends IntegrationBaseTask implements IntegrationLogic.IIntegrationDailyTask {

    private static IntegrationDailyTask instance;

    /**
     * The second null check inside the class lock keeps two threads from each creating an instance
     * on first use.
     */
    public static IntegrationDailyTask getInstance() {
        if (instance == null) {
            synchronized (IntegrationDailyTask.class) {
                if (instance == null) {
                    instance = new IntegrationDailyTask();
                }
            }
        }
        return instance;
    }

    private IntegrationDailyTask() {
    }

    public IntegrationDailyTask bindContext(Context context) {
        // Returns this so getInstance().bindContext(ctx) can be chained before a call.
        contextRef = new WeakReference<Context>(context);
        return this;
    }

    @Override
    public void dailySign(String jsonString) {
        // The sign-in rules in jsonString are parsed and run against the bound context.
        if (isContextAlive()) {
            TaskRules.execute(contextRef.get(), TaskRules.parse(jsonString));
        }
    }

    /**
     * A reading step done (Task.READ_NEWS ...): its reward shows as for the daily read task.
     */
    public void requestDailyTask(boolean isComplete, String taskId) {
        // No caller callback is attached, so the only result is the popup or toast.
        requestDailyTask(isComplete, taskId, rewardCallBack(Task.DAILY_READ_NEWS, null));
    }

    public void requestDailyTask(boolean isComplete, String taskId, OnDataLoadCallBack onCompleteTask) {
        if (isContextAlive()) {
            // The request is filed under Task.DAILY_READ_NEWS, and the individual reading step's
            // id is passed as the extra string.
            requestTask(isComplete ? 1 : 2, Task.DAILY_READ_NEWS, taskId, onCompleteTask);
        }
    }

    @Override
    public void onDestroy() {
        // The next getInstance creates a new object, and this one's references are not carried
        // over.
        instance = null;
    }
}
