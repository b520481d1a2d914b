/*
 * Keeps one process-wide uid for the SDK. On first access it reads the uid from shared
 * preferences, falls back to a JSON cache file (copying the value into preferences), and asks the
 * server for a new one when none is found or the cached value equals one fixed string. A
 * successful request stores the uid in CommonParams and preferences, then calls each queued
 * IUidCallback once and clears the queue. A failed request retries through onRequestFailed until
 * retryCount passes 5 or the network is down. The requesting flag keeps at most one request in
 * flight, and getInstance restarts loading whenever uid is empty and nothing is running.
 */
package com.alnedex.datasdk.module.uid;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.config.AppConfig;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZNetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UidManager {

    private CommonLog log = LogFactory.createLog();

    private static UidManager instance;

    /**
     * Static, so getUid and the emptiness check in getInstance read the same value; empty means it
     * is not loaded yet.
     */
    private static String uid;
    /**
     * Only the context from the first getInstance call is kept; contexts passed later are ignored.
     */
    private Context context;
    /**
     * True while a request is outstanding; both response paths clear it before onRequestFailed
     * runs, so a retry's requestUid is not stopped by its own guard.
     */
    private boolean requesting = false;

    /**
     * Raised on each request attempt and reset to 0 only when onRequestFailed gives up; starting
     * from 0 with the network up, attempts 1 to 6 run before callbacks get onFailed.
     */
    private int retryCount; // 请求Uid 失败重试次数
    /**
     * Callbacks waiting for a uid; dispatchUid empties it after a success, but giving up leaves it
     * intact.
     */
    private final List<IUidCallback> callbacks = new ArrayList<>();

    private UidManager(Context context) {
        this.context = context;
    }

    public static synchronized UidManager getInstance(Context context) {
        if (instance == null) {
            instance = new UidManager(context);
        }
        // Runs on every call, not only the first, so calling init again after a failure starts a
        // new load.
        if(!instance.requesting && TextUtils.isEmpty(uid)){
            instance.loadUid();
        }
        return instance;
    }

    /**
     * 创建唯一UID: makes sure the uid is loaded, or requested when there is none yet.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    public String getUid() {
        return uid;
    }

    public void addCallback(IUidCallback callback) {
        addCallback(callback, true);
    }

    /**
     * With first true and a uid already known, the callback runs at once and is not stored;
     * otherwise it waits for the next dispatchUid or the next give-up in onRequestFailed.
     */
    public void addCallback(final IUidCallback callback, boolean first) {
        if (callback == null) {
            log.i("UidManager callback is null, add fail !!!");
            return;
        }
        if (first && !TextUtils.isEmpty(uid)) {
            callback.getUidOk(uid);
            return;
        }
        callbacks.add(callback);
    }

    private void loadUid() {

        // 优先从 sp 获取 uid, 若 sp 不存在，则从文件中读取
        uid = SharedPreferenceHelp.getStringFromSharedPreference(context, "data_sdk", "uid_cache");

        if (TextUtils.isEmpty(uid)) {
            try {

                // The cache file name depends on the MD5 of AppConfig.SMART_HOST, so each host has
                // its own file.
                String saveFileName = getCacheFilePath();
                String jsonLine = StringUtils.getJsonString(saveFileName);
                // A missing file, bad JSON or a missing "uid" key throws here; the catch below
                // leaves uid empty, and a request follows.
                JSONObject jObject = new JSONObject(jsonLine);
                uid = jObject.getString("uid");
                CommonParams.getInstance().setUid(uid);
                log.i("UidManager----success1--saveFileName:" + saveFileName + " \n uid:" + uid);
            } catch (Exception e) {
                log.e("获取本地uid失败, Exception e: " + e.toString());
            }

            if (!TextUtils.isEmpty(uid)) {
                // Copying the uid into preferences lets the next load take the faster first
                // branch; the migration event is reported at that point.
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "data_sdk", "uid_cache", uid); // 本地文件中的uid存入sp中
                XZReportAgent.reportEvent("uid_cache_migrated", 1, null);
            }
        } else {
            CommonParams.getInstance().setUid(uid);
        }

        // uid 为空或者为异常的 uid 时，需要从远程获取
        if (TextUtils.isEmpty(uid) || "01011609220804275201000045748202".equals(uid)) {
            requestUid();
        }
    }

    private String getCacheFilePath() {
        return SDCardUtils.getDiskCacheDir(context, "config" + File.separator + "abc_" + MD5Util.getMD5(AppConfig.SMART_HOST) + ".txt");
    }

    public void requestUid() {

        if (requesting) {
            log.i("UidManager Uid is getting !!!");
            return;
        }
        XZReportAgent.reportEvent("get_uid_start", 1, null, true);
        retryCount++;

        requesting = true;
        Map<String, String> params = CommonParams.getInstance().getRequestParams();

        XZNetRequest.post(HttpUrlConstants.getInstance().getUidUrl, params, new IRequestCallback() {

            @Override
            public Object parseResponse(JSONObject jsonObj) {
                return jsonObj;
            }

            @Override
            public void onFailure(int errCode, JSONObject requestParams, String errMsg) {
                requesting = false;
                log.e("UidManager 获取 Uid 失败, " + errMsg);
                onRequestFailed(errMsg);
            }

            @Override
            public void onSuccess(Result result) {

                // createCallback only calls onSuccess for result code 1, where data is what
                // parseResponse returned, here the whole response JSON.
                JSONObject json = (JSONObject) result.getData();
                log.i("UidManager Uid response: " + json.toString());
                requesting = false;
                // Set to -2 for an empty uid field or -3 for a non-200 code; either case sends the
                // request through onRequestFailed.
                int eCode = 0;
                int code = json.optInt("code");
                if (code == 200) {
                    String newId = json.optString("uid");
                    if (!TextUtils.isEmpty(newId)) {
                        uid = newId;
                        CommonParams.getInstance().setUid(uid);
                        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "data_sdk", "uid_cache", uid);
                        dispatchUid(uid);
                        EventEye.notifyObservers("ACTION_GET_UID_SUCCESS", null, null);
                    } else {
                        eCode = -2;
                    }
                } else {
                    eCode = -3;
                    log.i("UidManager get uid fail, the code is: " + code);
                }
                if (eCode != 0) {
                    onRequestFailed("response code = " + code);
                }

            }

        });
    }

    private void dispatchUid(String uid) {
        // The success event is reported before the empty check, so it fires even when nothing is
        // dispatched.
        XZReportAgent.reportEvent("get_uid_success", 1, null, true);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        for (IUidCallback callback : callbacks) {
            if (callback != null) {
                callback.getUidOk(uid);
            }
        }
        // Clearing ensures each queued callback receives the uid only once.
        callbacks.clear();
    }

    private void onRequestFailed(String errMsg) {
        XZReportAgent.reportEvent("get_uid_failed", 1, null, true);
        // Example: the sixth failed attempt leaves retryCount at 6, which is above 5, so every
        // queued callback gets onFailed and the counter resets; the callbacks stay queued for a
        // later success.
        if (retryCount > 5 || !NetworkUtil.isNetworkAvailable(context)) {
            retryCount = 0;
            for (IUidCallback callback : callbacks) {
                if (callback != null) {
                    callback.onFailed(errMsg);
                }
            }
        } else {
            requestUid();
        }
    }

}
