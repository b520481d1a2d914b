package com.module.base.common;

import android.content.Context;

import com.alnedex.analysis.AnalysisProxy;
import com.module.base.application.SettingManager;

import org.json.JSONObject;

/**
 * Builds the parameters of analytics events and sends the settings reports.
 */
public class DataReportUtil {

    /**
     * {"content_id": contentId}, the parameter of the per-article events (likes...).
     */
    public static JSONObject createContentJson(String contentId) {
        JSONObject json = new JSONObject();
        try {
            json.put("content_id", contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reports the current push switches (message, comment, ongoing notification), 1 on and 0 off.
     */
    public static void reportPushSettings(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("push_message", SettingManager.isPushMessageEnabled(context) ? 1 : 0);
            json.put("push_comment", SettingManager.isPushCommentEnabled(context) ? 1 : 0);
            json.put("push_ongoing", SettingManager.isPushOngoingEnabled(context) ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalysisProxy.onEvent(context, "push_settings", json);
    }
}
