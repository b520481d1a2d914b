/*
 * Reports finished points tasks to the server and turns a successful reply into user feedback.
 * completeTask passes the request to requestCompleteTask with a callback built by rewardCallBack.
 * On code 200 that callback shows a reward popup for the listed tasks, or a toast for the others
 * when the notification switch is "1". It then broadcasts an account update, and when isStep is 1
 * it fetches the invite progress and shows a dialog. setHandler and setActivity fill the shared
 * handler and activity reference that subclasses and callbacks read later.
 */
package com.module.integration.taskcenter.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.Task;
import com.module.base.router.logic.IntegrationLogic;
import com.module.integration.R;
import com.module.integration.net.NetImpl;
import com.module.integration.taskcenter.entrance.TaskCenterEntranceSharedPref;
import com.module.integration.taskcenter.widget.IntegrationPopupWindow;
import com.module.integration.widget.common.InviteCodeCompleteDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description 任务完成基类
 */
public abstract class IntegrationBaseTask implements IntegrationLogic.IIntegrationCompleteTask {

    protected Handler handler;
    protected WeakReference<Activity> activityRef;
    protected WeakReference<Context> contextRef;
    private IntegrationPopupWindow popupWindow;

    @Override
    public void completeTask(boolean isComplete, int taskId) {
        completeTask(isComplete, taskId, null);
    }

    /**
     * True for a string TextUtils.isEmpty accepts or for exactly "0". For example "0" gives true,
     * while "10" and "0.0" give false; the toast uses this to drop a zero reward.
     */
    public static boolean isEmptyOrZero(String str) {
        return TextUtils.isEmpty(str) || str.equals("0");
    }

    //是否为静默任务 (要静默加进来)
    private boolean isSilentTask(int taskId) {
        // True for every task id except the six listed. Those six get the reward popup, and all
        // others only get a toast in rewardCallBack.
        return taskId != Task.COMPLETE_PROFILE && taskId != Task.MODIFY_BIRTHDAY && taskId != Task.INVITE_FRIENDS && taskId != Task.DAILY_SIGN_SHARE &&
                taskId != Task.REWARD_POPUP_TASK && taskId != Task.DAILY_READ_NEWS;
    }

    /**
     * Both branches read the same resource, so every task id currently gets the
     * integration_task_completed text.
     */
    private String getCompletedText(Context context, int taskId) {
        String completedText;
        if (taskId == Task.DAILY_READ_NEWS) {
            completedText = context.getString(R.string.integration_task_completed);
        } else {
            completedText = context.getString(R.string.integration_task_completed);
        }
        return completedText;
    }

    @Override
    public void requestCompleteTask(boolean isComplete, int taskId, OnDataLoadCallBack onDataLoadCallBack) {
        // A true isComplete is sent as type 1 and false as type 2, and the id travels as a decimal
        // string, so task 7 goes as "7".
        NetImpl.requestCompleteTask(isComplete ? 1 : 2, taskId + "", onDataLoadCallBack);
    }

    public void requestTask(int type, int taskId, String extraStr, OnDataLoadCallBack onDataLoadCallBack) {
        // Unlike requestCompleteTask, the type is passed through as given and extraStr carries
        // extra task data.
        NetImpl.requestTask(type, taskId + "", extraStr, onDataLoadCallBack);
    }

    @Override
    public void completeTask(boolean isComplete, int taskId, final IntegrationLogic.IDataLoadCallBack callBack) {
        // The reward handling is always attached here; a null callBack only skips the result code.
        requestCompleteTask(isComplete, taskId, rewardCallBack(taskId, callBack));
    }

    /**
     * The server's reply to a finished task: the reward popup (+exp/+gold) or a toast, the account
     * update and the invite progress. IntegrationDailyTask's reading steps are answered the same way.
     */
    protected OnDataLoadCallBack<JSONObject> rewardCallBack(final int taskId, final IntegrationLogic.IDataLoadCallBack callBack) {
        return new OnDataLoadCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsb) {
                if (callBack != null) {
                    // The caller hears 0 before any activity lookup, so it gets the result even
                    // when no UI can be shown.
                    callBack.onResult(0);
                }
                Activity activity = null;
                if (activityRef != null) {
                    activity = activityRef.get();
                }
                // Falls back to the application's top activity when the bound one is collected or
                // finishing. If neither exists, nothing is shown and the account update event is
                // not sent either.
                if (activity == null || activity.isFinishing()) {
                    activity = BaseMainApplication.getInstance().getTopActivity();
                }
                if (activity == null) {
                    return;
                }
                // A reply whose code is not 200 shows nothing and fires no event, though the
                // caller was already told 0.
                int code = jsb.optInt("code");
                if (code == 200) {
                    String exp = jsb.optString("exp");
                    // The gold amount is read from the key "glod" as the server reply names it.
                    String glod = jsb.optString("glod");
                    String completedExpStr = activity.getString(R.string.integration_task_completed_exp, exp);
                    String completedMoneyStr = activity.getString(R.string.integration_task_completed_money, glod);
                    if (!isSilentTask(taskId)) {
                        // Created for the activity current at this moment and not kept afterwards.
                        IntegrationPopupWindow popupWindow = new IntegrationPopupWindow(activity);
                        String completedText = getCompletedText(activity, taskId);
                        popupWindow.show(activity.getWindow().getDecorView(), exp, glod, completedText);
                    } else {
                        // The switch defaults to "1" when never stored, and only the exact string
                        // "1" counts as on. It uses the same key that
                        // IntegrationTask.setNotificationSwitch writes.
                        boolean isOpenNoti = "1".equals(TaskCenterEntranceSharedPref.getString(activity, "key_notification", "1"));
                        if (isOpenNoti) {
                            // With exp "5" and glod "0" the text is the exp line followed by a
                            // space. When both are empty or zero, a toast with a single space is
                            // still shown.
                            String toastText = (isEmptyOrZero(exp) ? "" : completedExpStr) + " " + (isEmptyOrZero(glod) ? "" : completedMoneyStr);
                            ToastUtils.show(activity, toastText, Toast.LENGTH_SHORT);
                        }
                    }
                    // Sent for popup and toast cases alike, and also when notifications are
                    // switched off.
                    EventEye.notifyObservers("ACTION_ON_UPDATE_ACCOUNT", null, null);

                    // isStep 为 1 时拉取邀请进度，并弹出邀请码完成对话框
                    int isStep = jsb.optInt("isStep");
                    if (isStep == 1) {
                        // Failures of this follow-up request are ignored.
                        NetImpl.requestInviteCodeProgress(new IRequestCallback() {
                            @Override
                            public Object parseResponse(JSONObject json) {
                                // A non-200 reply parses to null, and that null is what onSuccess
                                // later passes to setProgressBeans.
                                if (json != null && json.optInt("code") == 200) {
                                    return InviteCodeCompleteDialog.InviteCodeProgressBean.parseList(json.optJSONArray("data"));
                                }
                                return null;
                            }

                            @Override
                            public void onSuccess(Result result) {
                                // The top activity is looked up again because the reward activity
                                // may have changed by the time the progress reply arrives.
                                Activity activity = BaseMainApplication.getInstance().getTopActivity();
                                if (activity != null && !activity.isFinishing()) {
                                    ArrayList<InviteCodeCompleteDialog.InviteCodeProgressBean> beans = (ArrayList<InviteCodeCompleteDialog.InviteCodeProgressBean>) result.getData();
                                    InviteCodeCompleteDialog dialog = new InviteCodeCompleteDialog(BaseMainApplication.getInstance().getTopActivity());
                                    dialog.setProgressBeans(beans);
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onFailure(int tag, JSONObject jsb, String errorMsg) {

                            }

                        });
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject jsb, String errorMsg) {
                if (callBack != null) {
                    // Failure is reported as 1, matching the 0 used for success.
                    callBack.onResult(1);
                }
            }
        };
    }


    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setActivity(Activity activity) {
        // Held weakly; every later read must allow for get() returning null.
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * False when no activity was set or the set one has been collected.
     */
    public boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null;
    }

    /**
     * contextRef is only set by the subclasses' bindContext, so this stays false until one of them
     * is called.
     */
    public boolean isContextAlive() {
        return contextRef != null && contextRef.get() != null;
    }

    /**
     * Does nothing here; the singleton subclasses override it to drop their instance.
     */
    @Override
    public void onDestroy() {
    }
}
