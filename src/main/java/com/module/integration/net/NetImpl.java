package com.module.integration.net;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.WallInfo;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.integration.taskcenter.bean.TaskMgr;
import com.module.integration.util.StorageUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * The task centre's requests to the news server ("gateweb/task/..."), made for the signed-in user.
 * Replies whose "code" is 200 reach the callbacks as their JSON object.
 */
public class NetImpl {

    /**
     * Per-day progress of the invitations the user's invite code brought in.
     */
    private static final String INVITE_PROGRESS_ACTION = "gateweb/task/getInviteProgress";

    private static Map<String, String> buildParams() {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        params.put("userId", CircleUserUtil.getUserId());
        return params;
    }

    /**
     * The task list with the daily targets; kept in StorageUtil (for the day) and read by TaskMgr.
     */
    public static void requestTaskList(final OnDataLoadCallBack callBack) {
        XZDataAgent.post(HttpUrlConstants.getInstance().taskCenterInfoUrl, buildParams(), new JsonCallback(callBack) {
            @Override
            public Object parseResponse(JSONObject json) {
                StorageUtil.saveTaskList(BaseMainApplication.getInstance(), json.toString());
                TaskMgr.getInstance().update(json);
                return json;
            }
        });
    }

    public static void requestWalletInfo(IRequestCallback<WallInfo> callback) {
        XZDataAgent.post(HttpUrlConstants.getInstance().userWalletUrl, buildParams(), callback);
    }

    /**
     * @param status 1 the task is complete, 2 it is not
     */
    public static void requestCompleteTask(int status, String taskId, OnDataLoadCallBack callBack) {
        Map<String, String> params = buildParams();
        params.put("taskId", taskId);
        params.put("status", String.valueOf(status));
        XZDataAgent.post(HttpUrlConstants.getInstance().taskFinishUrl, params, new JsonCallback(callBack));
    }

    /**
     * A step of a task: extra names the step (e.g. Task.READ_NEWS of DAILY_READ_NEWS).
     *
     * @param type 1 the step is complete, 2 it is not
     */
    public static void requestTask(int type, String taskId, String extra, OnDataLoadCallBack callBack) {
        Map<String, String> params = buildParams();
        params.put("taskId", taskId);
        params.put("status", String.valueOf(type));
        params.put("extra", extra == null ? "" : extra);
        XZDataAgent.post(HttpUrlConstants.getInstance().taskFinishUrl, params, new JsonCallback(callBack));
    }

    public static void requestInviteCodeProgress(IRequestCallback callback) {
        XZDataAgent.post(HttpUrlConstants.getInstance().newsHost + INVITE_PROGRESS_ACTION, buildParams(), callback);
    }

    /**
     * Hands the reply's JSON object to an OnDataLoadCallBack (which may be null).
     */
    private static class JsonCallback implements IRequestCallback<JSONObject> {
        private final OnDataLoadCallBack callBack;

        JsonCallback(OnDataLoadCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public Object parseResponse(JSONObject json) {
            return json;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Result result) {
            if (callBack != null) {
                callBack.onSuccess(result.getData());
            }
        }

        @Override
        public void onFailure(int errorCode, JSONObject json, String errorMsg) {
            if (callBack != null) {
                callBack.onFailure(errorCode, json, errorMsg);
            }
        }
    }
}
