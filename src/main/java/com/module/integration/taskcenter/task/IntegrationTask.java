/*
 * The entry point callers use for points tasks; it fans work out to the daily and new-user task
 * objects that IntegrationLogic supplies. setHandler and setActivity also pass their values to
 * both delegates, so setActivity must come before startCompletingTask for the new-user tasks to
 * run. startCompletingTask routes a task JSON by its "id" field. dailySignCompleteShareUrlTask
 * shares through Facebook and reports the outcome to the handler as message 10004. The
 * notification switch lives in shared preferences under "key_notification", which the reward toast
 * also reads.
 */
package com.module.integration.taskcenter.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.alnedex.core.utils.SysSettingUtil;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.ShareUtil;
import com.module.base.common.Task;
import com.module.base.router.logic.IntegrationLogic;
import com.module.integration.R;
import com.module.integration.taskcenter.TaskRules;
import com.module.integration.taskcenter.entrance.TaskCenterEntranceSharedPref;
import com.module.integration.util.FacebookShareUtil;

import org.json.JSONObject;

/**
 * @Description 用户积分体系任务接口
 */
public class IntegrationTask implements IntegrationLogic.IIntegrationTask {

    private IntegrationLogic.IIntegrationDailyTask dailyTask;
    private IntegrationLogic.IIntegrationNewGuyTask newGuyTask;
    private Context context;
    private Activity activity;
    private Handler handler;

    public IntegrationTask(Context context) {
        this.context = context;
        // Both delegates are taken once at construction and used until onDestroy.
        this.dailyTask = IntegrationLogic.getDailyTask();
        this.newGuyTask = IntegrationLogic.getNewGuyTask();
    }


    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        dailyTask.setHandler(handler);
        newGuyTask.setHandler(handler);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        dailyTask.setActivity(activity);
        newGuyTask.setActivity(activity);
    }

    @Override
    public void onDestroy() {
        handler = null;
        context = null;
        if (dailyTask != null) {
            // In the shown subclasses, onDestroy clears their singleton, so getInstance later
            // returns a fresh object.
            dailyTask.onDestroy();
            dailyTask = null;
        }
        if (newGuyTask != null) {
            newGuyTask.onDestroy();
            newGuyTask = null;
        }
    }

    /**
     * 通过facebook分享每日签到图文内容
     *
     * @param shareContent 分享图文内容 json
     */
    @Override
    public void dailySignCompleteShareUrlTask(String shareContent) {
        try {
            // Malformed JSON lands in the catch below and is reported to the handler as an error
            // message.
            JSONObject jsonObject = new JSONObject(shareContent);
            //分享标题
            String sharetitle = jsonObject.optString("title");
            //分享简介
            String sharedescription = jsonObject.optString("des");
            //分享imgUrl
            String shareimgurl = jsonObject.optString("imgurl");
            //分享跳转链接
            String shareurl = jsonObject.optString("surl");


            // Without a link the image url is shared as the link. Otherwise ltk, app and
            // share_to=facebook are appended to it in that order.
            if (TextUtils.isEmpty(shareurl)) {
                shareurl = shareimgurl;
            } else {
                //分享链接追加参数
                shareurl = ShareUtil.addQueryParam(shareurl, "ltk", CommonParams.getInstance().getLtk());
                shareurl = ShareUtil.addQueryParam(shareurl, "app", CommonParams.getInstance().getApp());
                shareurl = ShareUtil.addQueryParam(shareurl, "share_to", "facebook");  //分享到facebook
            }
            // Success sends message 10004 with "success", while an error or a cancel sends it with
            // "error".
            FacebookShareUtil.getInstance().setListener(new FacebookShareUtil.OnSharedListener() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (handler != null) {
                        handler.sendMessage(createMessage(true));
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (handler != null) {
                        handler.sendMessage(createMessage(false));
                    }
                }

                @Override
                public void onCancel() {
                    if (handler != null) {
                        handler.sendMessage(createMessage(false));
                    }
                }
            }).share(activity, sharetitle, sharedescription, shareurl, shareimgurl);


        } catch (Exception e) {
            if (handler != null) {
                handler.sendMessage(createMessage(false));
            }
            e.printStackTrace();
        }

    }


    @Override
    public void startCompletingTask(String taskcontent) {
        // Outside the circle app every task request is dropped with no message or callback.
        if (!CircleUserUtil.isCircleApp()) {
            //非圈子APP时 任务受限
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(taskcontent);
            // A missing id reads as 0 via optInt and falls through to the final branch that only
            // runs the rules.
            int taskId = jsonObject.optInt("id");
            // Parsed once and used by the notification branch, the final branch and the needFinish
            // check below.
            TaskRules rules = TaskRules.fromJson(jsonObject);
            if (taskId == Task.MODIFY_AVATAR) {
                newGuyTask.modifyAvatar(taskcontent); //修改头像
            } else if (taskId == Task.COMPLETE_PROFILE) {
                newGuyTask.completeProfile(taskcontent); //完善资料
            } else if (taskId == Task.MODIFY_BIRTHDAY) {

                newGuyTask.modifyBirthday(taskcontent); //修改生日
            } else if (taskId == Task.INVITE_FRIENDS) {
                newGuyTask.inviteFriends(taskcontent); // 邀请好友
            } else if (taskId == Task.DAILY_SIGN_SHARE) {
                newGuyTask.dailySignShare(taskcontent); //  每日签到分享任务
            } else if (taskId == Task.DAILY_SIGN) {
                dailyTask.dailySign(taskcontent); // 每日签到
            } else if (taskId == Task.DAILY_READ_NEWS) {
                // The reading task only opens the news page; it is rewarded later through
                // requestDailyTask.
                if (activity != null) {
                    CommonUtil.openNewsPage(activity);
                }
            } else if (taskId == Task.OPEN_NOTIFICATION) {
                //开启通知
                if (!SysSettingUtil.isNotificationEnabled(BaseMainApplication.getInstance())) {
                    //未开通通知
                    ConfirmDialog confirmDialog = new ConfirmDialog(BaseMainApplication.getInstance().getTopActivity());
                    // When notifications are off, the user is asked to open the system setting,
                    // shown over the current top activity.
                    confirmDialog.setTitleRes(R.string.integration_notifications_setting_title);
                    confirmDialog.setMessage(R.string.integration_notifications_setting_content);
                    confirmDialog.setConfirmText(R.string.integration_notifications_setting_confirm);
                    confirmDialog.setCancelText(R.string.integration_notifications_setting_cancel);
                    confirmDialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dlg) {
                            confirmDialog.dismiss();
                            SysSettingUtil.openNotificationSetting(BaseMainApplication.getInstance().getTopActivity());
                        }

                        @Override
                        public void onCancel(ConfirmDialog dlg) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    // Returning here skips the needFinish check, so the activity is never finished
                    // while this dialog is up.
                    return;
                } else {
                    TaskRules.execute(activity, rules);
                }
            } else {
                if (activity != null) {
                    // Any id not matched above runs its rules, but only when an activity has been
                    // set.
                    TaskRules.execute(activity, rules);
                }
            }

            // 完成任务后是否要 finish activity
            if (rules != null && rules.needFinish) {
                // Applies after any branch except the disabled-notification one, closing the
                // activity set through setActivity.
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or dispatching is only printed, and the caller is not
            // told.
            e.printStackTrace();
        }

    }


    @Override
    public void setNotificationSwitch(String isCheck) {
        // Only the exact string "1" later counts as on for the reward toast.
        TaskCenterEntranceSharedPref.putString(context, "key_notification", isCheck);

    }

    @Override
    public String getNotificationSwitch() {
        // Returns "1" when nothing has been stored yet.
        return TaskCenterEntranceSharedPref.getString(context, "key_notification", "1");

    }

    /**
     * Message 10004 carries "success" or "error" as a string in obj for the handler to check.
     */
    private Message createMessage(boolean isSucess) {
        Message msg = new Message();
        msg.what = 10004;
        msg.obj = isSucess ? "success" : "error";
        return msg;
    }
}
