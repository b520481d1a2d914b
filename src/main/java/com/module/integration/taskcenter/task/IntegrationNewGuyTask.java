/*
 * A lazily created singleton for the one-off new-user tasks: profile, birthday, avatar, invite and
 * sign-in share. Each task method first needs a live activity from setActivity, not the context
 * from bindContext. When one is present, the task JSON is parsed with TaskRules and executed
 * against that activity. In the circle app the avatar task is the exception: it is reported done
 * at once, and the handler is sent message 10005.
 */
package com.module.integration.taskcenter.task;

import android.content.Context;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.Task;
import com.module.base.router.controller.CircleContract;
import com.module.base.router.logic.IntegrationLogic;
import com.module.integration.taskcenter.TaskRules;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * @Description   新手任务
 */
public class IntegrationNewGuyTask extends IntegrationBaseTask implements IntegrationLogic.IIntegrationNewGuyTask {

    private static IntegrationNewGuyTask instance;
    private CircleContract.ICircleController circleController = CircleContract.getCircleController();

    public static IntegrationNewGuyTask getInstance() {
        if (instance == null) {
            synchronized (IntegrationNewGuyTask.class) {
                if (instance == null) {
                    instance = new IntegrationNewGuyTask();
                }
            }
        }
        return instance;
    }

    private IntegrationNewGuyTask() {
    }

    /**
     * Sets contextRef only; the task methods below check activityRef instead.
     */
    public IntegrationNewGuyTask bindContext(Context context) {
        contextRef = new WeakReference<Context>(context);
        return this;
    }

    //完善资料任务
    @Override
    public void completeProfile(String jsonString) {
        // Does nothing when setActivity was never called or its activity has been collected.
        if (isActivityAlive()) {
            TaskRules.execute(activityRef.get(), TaskRules.parse(jsonString));
        }
    }

    //邀请好友任务
    @Override
    public void inviteFriends(String jsonString) {
        if (isActivityAlive()) {
            TaskRules.execute(activityRef.get(), TaskRules.parse(jsonString));
        }
    }

    //修改生日任务
    @Override
    public void modifyBirthday(String jsonString) {
        if (isActivityAlive()) {
            TaskRules.execute(activityRef.get(), TaskRules.parse(jsonString));
        }
    }

    //每日签到分享任务
    @Override
    public void dailySignShare(String jsonString) {
        if (isActivityAlive()) {
            TaskRules.execute(activityRef.get(), TaskRules.parse(jsonString));
        }
    }

    //修改头像任务
    @Override
    public void modifyAvatar(String jsonString) {
        if (isActivityAlive()) {
            // In the circle app the avatar change counts as done straight away and bypasses
            // rewardCallBack. Outside it, the avatar task runs its rules like the other tasks.
            if (CircleUserUtil.isCircleApp()) {
                requestCompleteTask(true, Task.MODIFY_AVATAR, new OnDataLoadCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        if (handler != null) {
                            // Message 10005 goes to whatever handler setHandler last stored;
                            // failures are ignored.
                            handler.sendEmptyMessage(10005);
                        }
                    }

                    @Override
                    public void onFailure(int tag, JSONObject jsb, String errorMsg) {

                    }
                });
            } else {
                TaskRules.execute(activityRef.get(), TaskRules.parse(jsonString));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the singleton so getInstance builds a new one.
        instance = null;
    }
}
