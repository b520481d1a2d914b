package com.alnedex.datasdk.module.report;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZNetRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the queued events of XZReportAgent to the report url. Nothing is sent before a uid
 * exists; the events wait in the queue until then.
 */
public class ReportTriggerManager {

    public static final int REASON_UID_READY = 0;
    public static final int REASON_IMMEDIATE = 1;
    public static final int REASON_TIMER = 2;
    public static final int REASON_BACKGROUND = 3;
    public static final int REASON_RESET = 5;

    private static ReportTriggerManager instance;

    private ReportTriggerManager() {
    }

    public static synchronized ReportTriggerManager getInstance() {
        if (instance == null) {
            instance = new ReportTriggerManager();
        }
        return instance;
    }

    /**
     * @param reason why the upload is triggered, sent along as "trigger"
     */
    public void trigger(int reason) {
        if (TextUtils.isEmpty(CommonParams.getInstance().getUid())) {
            return;
        }
        final List<JSONObject> list = XZReportAgent.drainEvents();
        if (list.isEmpty()) {
            return;
        }
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        params.put("uid", CommonParams.getInstance().getUid());
        params.put("trigger", String.valueOf(reason));
        params.put("events", new JSONArray(list).toString());
        XZNetRequest.post(HttpUrlConstants.getInstance().reportUrl, params, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                // Only a transport error is retried; a reply the server refused would fail again.
                if (errorCode == -4) {
                    XZReportAgent.requeue(list);
                }
            }
        });
    }
}
