/*
 * Reports a share action to analytics under an event key that ShareUtil derives from the share
 * type. Without a content id, only the source is sent as the event value. With one, the source,
 * the content id and the content type as hex text go in a JSON object, and the second method also
 * adds a scenario field.
 */
package com.module.base.common;

import android.content.Context;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareEventUtil {

    /**
     * If a put throws, the JSONException is printed and the fields added before it are still
     * reported.
     */
    public static void reportShareEvent(Context context, int type, String from, String contentId, int contentType) {
        if (StringUtils.isEmpty(contentId)) {
            AnalysisProxy.trackEventWithValue(context, ShareUtil.shareTypeKey(type), from);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from", from);
                jsonObject.put("content_id", contentId);
                // The content type is sent as hex text from StringUtils, built with width argument
                // 8.
                String contentTypeHex = StringUtils.intToHexString(contentType, 8);
                jsonObject.put("content_type", contentTypeHex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalysisProxy.trackEventWithJson(context, ShareUtil.shareTypeKey(type), jsonObject);
        }
    }

    /**
     * scenario is sent only in the JSON case; with no content id it is dropped.
     */
    public static void reportShareEventWithScenario(Context context, int type, String from, String contentId, int contentType, String scenario) {
        if (StringUtils.isEmpty(contentId)) {
            AnalysisProxy.trackEventWithValue(context, ShareUtil.shareTypeKey(type), from);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from", from);
                jsonObject.put("content_id", contentId);
                String contentTypeHex = StringUtils.intToHexString(contentType, 8);
                jsonObject.put("content_type", contentTypeHex);
                jsonObject.put("scenario", scenario);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalysisProxy.trackEventWithJson(context, ShareUtil.shareTypeKey(type), jsonObject);
        }
    }
}
