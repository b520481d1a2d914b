/*
 * Static reporting hub for ad events. Each method builds a JSON or map payload and sends it
 * through XZReportAgent, most of them catch and log exceptions, and some also notify one global
 * AdEventListener. For tracked demands it keeps a per-placeholder list of pending request ids:
 * reportOriginalDemandWithRequest adds an id, and the fill-success, timeout and no-fill reports
 * each remove it first and send nothing if it is absent, so each added id yields at most one
 * outcome. Click timing is passed through shared preferences from notifyAdClick to
 * reportClickToBackTime. All of this state is static and shared by every loader in the process.
 */
package com.misadex.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misadex.AdModel;
import com.misadex.api.ad.AdEventListener;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.module.uid.UidManager;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AdStatistics {

    /**
     * Maps each placeholder to its pending request ids; an id may appear more than once, and each
     * removal takes out a single occurrence.
     */
    private static HashMap<String, ArrayList<String>> pendingRequests = new HashMap<>();
    /**
     * One global listener: setListener replaces it, and null turns the callbacks off.
     */
    private static AdEventListener listener;
    private static String separator = "_";
    /**
     * Supplies sequence numbers for generated request ids, starting at 0 and rising by one for
     * each id generated.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private static int nextSequence() {
        return counter.getAndIncrement();
    }

    /**
     * Drops every pending id, so later outcome reports for those ids send nothing.
     */
    public static void clearPending() {
        pendingRequests.clear();
    }

    public static void setListener(AdEventListener listener) {
        AdStatistics.listener = listener;
    }

    /**
     * Only placeholders 1 and 15 get an id of the form placeholder_scenario_sequence. For example,
     * ("1", "home", -1) with the counter at 4 returns "1_home_4" and moves the counter to 5, while
     * a given sequence such as 7 is used as is. Any other placeholder returns itself, so
     * concurrent demands on it share one id.
     */
    public static String buildRequestId(String adPlaceHolder, String scenario, int sequence) {
        if ("1".equals(adPlaceHolder) || "15".equals(adPlaceHolder)) {
            return adPlaceHolder + "_" + scenario + "_" + (sequence == -1 ? nextSequence() : sequence);
        } else {
            return adPlaceHolder;
        }
    }

    /**
     * The list is created the first time a placeholder is used.
     */
    private static void addPending(String adPlaceHolder, String requestId) {
        ArrayList<String> pendingList = pendingRequests.get(adPlaceHolder);
        if (pendingList == null) {
            pendingList = new ArrayList<>();
            pendingRequests.put(adPlaceHolder, pendingList);
        }

        pendingList.add(requestId);
    }

    /**
     * Returns true only if one occurrence of requestId was present and removed; a missing list or
     * a missing id gives false, which the outcome reports use to stay silent.
     */
    private static boolean removePending(String adPlaceHolder, String requestId) {
        ArrayList<String> pendingList = pendingRequests.get(adPlaceHolder);
        if (pendingList != null) {
            return pendingList.remove(requestId);
        }
        return false;
    }

    /**
     * A null or empty id never counts as pending; this check ignores case, whereas removal uses
     * exact equality.
     */
    public static boolean containsPending(String adPlaceHolder, String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }

        ArrayList<String> pendingList = pendingRequests.get(adPlaceHolder);
        if (pendingList != null) {
            for (String item : pendingList) {
                if (item.equalsIgnoreCase(requestId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Untracked form of the demand event: no pending id is added, so no later outcome report is
     * tied to it.
     */
    public static void reportOriginalDemand(String adPlaceHolder, String scenario) {
        try {
            LogFactory.createLog().i("AdStatistics original_ad_demand adPlaceholder " + adPlaceHolder + " scenario " + scenario);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("scenario", scenario);
            XZReportAgent.reportEvent("original_ad_demand", para, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Sends the fill event unconditionally; ad_md5 hashes the description followed by the title.
     */
    public static void reportFillSuccess(AdModel adModel, String adPlaceHolder, String scenario, long duration) {
        try {
            // 上报广告信息到服务器端
            String adCode = MD5Util.getMD5(adModel.adDesc + adModel.adTitle);
            LogFactory.createLog().i(String.format("AdStatistics ad_demand_fill_success adspace_id=%s, adtitle=%s, md5=%s, scenario=%s, duration_time=%d", adPlaceHolder, adModel.adTitle, adCode, scenario, duration));
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("scenario", scenario);
            para.put("duration_time", duration);
            para.put("ad_md5", adCode);
            XZReportAgent.reportEvent("ad_demand_fill_success", para, null);
            if (listener != null) {
                listener.onAdLoaded();
            }
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * The id is registered before the try block, so it stays pending for its outcome report even
     * if building or sending the event fails.
     */
    public static void reportOriginalDemandWithRequest(String adPlaceHolder, String scenario, String requestId) {
        addPending(adPlaceHolder, requestId);

        try {
            LogFactory.createLog().i("AdStatistics original_ad_demand B adPlaceholder=" + adPlaceHolder + ", scenario=" + scenario);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("scenario", scenario);
            XZReportAgent.reportEvent("original_ad_demand", para, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Only the first outcome for a pending id is reported; a repeat, or an id that was never
     * registered, returns before any logging or listener call.
     */
    public static void reportFillSuccessWithRequest(AdModel adModel, String adPlaceHolder, String scenario, long duration, String requestId) {
        if (!removePending(adPlaceHolder, requestId)) {
            return;
        }

        try {
            // 上报广告信息到服务器端
            String adCode = MD5Util.getMD5(adModel.adDesc + adModel.adTitle);
            LogFactory.createLog().i(String.format("AdStatistics ad_demand_fill_success B: adspace_id=%s, adtitle=%s, md5=%s, scenario=%s, duration_time=%d", adPlaceHolder, adModel.adTitle, adCode, scenario, duration));
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("scenario", scenario);
            para.put("duration_time", duration);
            para.put("ad_md5", adCode);
            XZReportAgent.reportEvent("ad_demand_fill_success", para, null);
            if (listener != null) {
                listener.onAdLoaded();
            }
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Timeout and no fill share the pending-id guard with fill success, so whichever outcome comes
     * first consumes the id and the others are dropped.
     */
    public static void reportFillTimeout(String adPlaceHolder, String scenario, long duration, String requestId) {
        if (!removePending(adPlaceHolder, requestId)) {
            return;
        }

        try {
            LogFactory.createLog().i("AdStatistics ad_demand_fill_timeout adPlaceholder " + adPlaceHolder + " scenario " + scenario + " duration_time " + duration);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("scenario", scenario);
            para.put("duration_time", duration);
            XZReportAgent.reportEvent("ad_demand_fill_timeout", para, null);

        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * AdLoader calls this when a tracked chain runs out of providers, passing a duration measured
     * from the chain start.
     */
    public static void reportNoFill(String adPlaceHolder, String scenario, long duration, String requestId) {
        if (!removePending(adPlaceHolder, requestId)) {
            return;
        }

        try {
            LogFactory.createLog().i("AdStatistics ad_demand_nofill adPlaceholder " + adPlaceHolder + " scenario " + scenario + " duration_time " + duration);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("scenario", scenario);
            para.put("duration_time", duration);
            XZReportAgent.reportEvent("ad_demand_nofill", para, null);

        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    public static void reportRequest(String adPlaceHolder) {
        try {
            LogFactory.createLog().i("AdStatistics ad_request adPlaceholder " + adPlaceHolder);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            XZReportAgent.reportEvent("ad_request", para, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * In AdLoader's use the duration covers the whole chain, from the first provider to the fill.
     */
    public static void reportRequestFill(String adPlaceHolder, long duration) {
        try {
            LogFactory.createLog().i("AdStatistics ad_request_fill adPlaceholder " + adPlaceHolder + " duration_time " + duration);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("duration_time", duration);
            XZReportAgent.reportEvent("ad_request_fill", para, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Success form: passing a null error leaves ad_request_error out of the payload.
     */
    public static void reportRequestResponse(String adPlaceHolder, int request_count, int response_count, String adProviderName, String placeHolder, long duration) {
        reportRequestResponseWithError(adPlaceHolder, request_count, response_count, adProviderName, placeHolder, null, duration);
    }

    /**
     * Both counts are sent as given, and in AdLoader's calls t_adspace_id carries the provider's
     * placement id.
     */
    public static void reportRequestResponseWithError(String adPlaceHolder, int request_count, int response_count, String adProviderName, String placeHolder, String errMsg, long duration) {
        try {
            LogFactory.createLog().i("AdStatistics ad_request_response：adspace_id=" + adPlaceHolder + " request_count=" + request_count
                    + " response_count=" + response_count + " ad_source=" + adProviderName + " t_adspace_id=" + placeHolder + " error=" + errMsg + " duration_time=" + duration);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("request_count", request_count);
            para.put("response_count", response_count);
            para.put("ad_source", adProviderName);
            para.put("t_adspace_id", placeHolder);
            para.put("duration_time", duration);
            if (errMsg != null) {
                para.put("ad_request_error", errMsg);
            }
            XZReportAgent.reportEvent("ad_request_response", para, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Besides the impression event and the listener call, when AdSetting reports the named
     * provider in use it also reports a page view against the placement id of the first provider
     * listed for this placeholder; a null or empty provider list skips that step.
     */
    public static void reportImpression(String adPlaceHolder, int position) {
        try {
            LogFactory.createLog().i("AdStatistics adspace_impression adPlaceholder " + adPlaceHolder + " adspace_position " + position);
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            // The position is sent as a string.
            para.put("adspace_position", "" + position);
            XZReportAgent.reportEvent("adspace_impression", para, null);
            if (listener != null) {
                listener.onAdImpression();
            }

            if (AdSetting.getInstance().isProviderUsed("Xiaomi")) {
                // 使用小米广告时，按该广告位首个平台的坑位上报 PV
                ArrayList<AdProvider> adProviders = AdSetting.getInstance().getProviders(adPlaceHolder);
                if (adProviders != null && adProviders.size() > 0) {
                    AdReportHelper.reportPV(adProviders.get(0).placementId);
                }
            }

        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * How long a list ad was on screen (from bind to leaving the screen), with the demand token
     * of the request that filled it.
     */
    public static void reportShowDuration(String adPlaceHolder, String scenario, long duration, String demandToken) {
        try {
            // No log line is written here, and a null demandToken leaves its key out, because
            // JSONObject.put removes the mapping for a null value.
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("scenario", scenario);
            para.put("duration", duration);
            para.put("demand_token", demandToken);
            XZReportAgent.reportEvent("adspace_show_duration", para, null);
        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Same as reportImpression with an added start_type field, but without the log line.
     */
    public static void reportImpressionWithStartType(String adPlaceHolder, int position, String starType) {
        try {
            JSONObject para = new JSONObject();
            para.put("adspace_id", adPlaceHolder);
            para.put("adspace_position", "" + position);
            para.put("start_type", starType);
            XZReportAgent.reportEvent("adspace_impression", para, null);
            if (listener != null) {
                listener.onAdImpression();
            }

            if (AdSetting.getInstance().isProviderUsed("Xiaomi")) {
                // 使用小米广告时，按该广告位首个平台的坑位上报 PV
                ArrayList<AdProvider> adProviders = AdSetting.getInstance().getProviders(adPlaceHolder);
                if (adProviders != null && adProviders.size() > 0) {
                    AdReportHelper.reportPV(adProviders.get(0).placementId);
                }
            }

        } catch (Exception e) {
            LogFactory.createLog().e(e.toString());
        }
    }

    /**
     * Builds a combined placeholder "main_sub" when the model has a sub placeholder that differs
     * from the main one, so "1" and "7" give "1_7"; an empty sub, or one equal to the main id,
     * leaves the main id unchanged.
     */
    public static void reportShow(Context context, AdModel adModel) {
        // 上报广告show
        String adPlaceHolder = adModel.adPlaceHolder;
        // 分离出大位下的坑位id
        if (!TextUtils.isEmpty(adModel.getSubPlaceHolder()) && !adPlaceHolder.equals(adModel.getSubPlaceHolder())) {
            adPlaceHolder = adPlaceHolder + separator + adModel.getSubPlaceHolder();
        }

        Map monitor = new HashMap<>();
        monitor.put("adspace_id", adPlaceHolder);
        monitor.put("t_adspace_id", adModel.adUnitid);
        monitor.put("ad_md5", MD5Util.getMD5(adModel.adDesc + adModel.adTitle));
        monitor.put("adspace_position", "" + adModel.adspace_position);
        String adSource = adModel.getAdSource();

        try {
            if (listener != null) {
                listener.onAdImpression();
            }

            // The ad id is built from the model's id and this device's uid, and serverTime is
            // divided by 1000. Only NumberFormatException is caught, so any other exception from
            // this call reaches the caller after the listener has already been told of the
            // impression.
            XZReportAgent.reportAdShow(adModel.scenario, AdReportTool.buildAdId(adModel.adId, UidManager.getInstance(context).getUid()),
                    AdReportTool.getSourceType(adSource), adModel.serverTime / 1000L, null, null, monitor, false);

        } catch (NumberFormatException e) {
            LogFactory.createLog().e(e.toString());
        }

        LogFactory.createLog().i("AdStatistics onAdShowed ADSPACE_ID=" + adPlaceHolder
                + ", T_ADSPACE_ID=" + adModel.adUnitid
                + ", AD_TITLE=" + adModel.adTitle
                + ", adDesc=" + adModel.adDesc
                + ", ADSPACE_POSITION=" + adModel.adspace_position
                + ", adSource=" + adSource);
    }

    /**
     * Uses the same placeholder combining and monitor map as reportShow, but catches nothing, so
     * any exception from the report agent goes back to the click handler.
     */
    public static void reportClick(Context context, AdModel adModel) {
        String adPlaceHolder = adModel.adPlaceHolder;
        if (!TextUtils.isEmpty(adModel.getSubPlaceHolder()) && !adPlaceHolder.equals(adModel.getSubPlaceHolder())) {
            adPlaceHolder = adPlaceHolder + separator + adModel.getSubPlaceHolder();
        }

        { // 上报广告信息到服务器端
            Map monitor = new HashMap<>();
            monitor.put("adspace_id", adPlaceHolder);
            monitor.put("t_adspace_id", adModel.adUnitid);
            monitor.put("ad_md5", MD5Util.getMD5(adModel.adDesc + adModel.adTitle));
            monitor.put("adspace_position", "" + adModel.adspace_position);

            if (listener != null) {
                listener.onAdClicked();
            }

            String adSource = adModel.getAdSource();
            XZReportAgent.reportAdClick(adModel.scenario, AdReportTool.buildAdId(adModel.adId, UidManager.getInstance(context).getUid()),
                    AdReportTool.getSourceType(adSource), "3", null, null, monitor, false);

            LogFactory.createLog().i("AdStatistics onAdClick ADSPACE_ID=" + adPlaceHolder
                    + ", T_ADSPACE_ID=" + adModel.adUnitid
                    + ", AD_TITLE=" + adModel.adTitle
                    + ", ADSPACE_POSITION=" + adModel.adspace_position
                    + ", AD_DESC=" + adModel.adDesc
                    + ", AD_IMG_URL=" + adModel.bgUrl
                    + ", AD_ICON_URL=" + adModel.iconUrl
                    + ", adSource=" + adSource);
        }
    }

    /**
     * Stores "placeholder_millis" under one fixed preference key, overwriting any earlier click,
     * then sends the click event to LoadingActivity for placeholder 20 and to MainHomeActivity for
     * every other placeholder.
     */
    public static void notifyAdClick(Context context, String adPlaceHolder, String adSource) {
        long time = System.currentTimeMillis();
        SharedPreferenceStorage.putString(context, "ad_during_click_to_back_time", adPlaceHolder + "_" + time);

        Bundle bundle = new Bundle();
        bundle.putString("ad_source", adSource);
        bundle.putString("adspace_id", adPlaceHolder);
        if ("20".equals(adPlaceHolder)) {
            EventEye.notifyObservers("ACTION_ON_AD_CLICK", "LoadingActivity", bundle);
        } else {
            EventEye.notifyObservers("ACTION_ON_AD_CLICK", "MainHomeActivity", bundle);
        }
        LogFactory.createLog().i("notify AdClick ad_source=" + adSource + ", adspace_id=" + adPlaceHolder);
    }

    /**
     * Reads the value stored under the key passed as adPlaceHolder, splits it on underscores, and
     * reports the first part together with the milliseconds elapsed since the second; for example,
     * "3_1000" read at 4000 ms reports adspace_id "3" and a duration of "3000".
     */
    public static void reportClickToBackTime(Context context, String adPlaceHolder) {
        String clickTime = SharedPreferenceStorage.getString(context, adPlaceHolder);
        if (!TextUtils.isEmpty(clickTime)) {
            String[] time = clickTime.split("_");
            // A value with fewer than two parts returns here, before the removal below, so it
            // stays in storage.
            if (time.length < 2) {
                return;
            }

            try {
                JSONObject para = new JSONObject();
                para.put("adspace_id", time[0]);
                // A non-numeric time part throws inside the try block and is logged, and the key
                // is still removed afterward.
                para.put("duration_time", "" + (System.currentTimeMillis() - Long.valueOf(time[1])));
                XZReportAgent.reportEvent("ad_during_click_to_back_time", para, null);
            } catch (Exception e) {
                LogFactory.createLog().e(e.toString());
            }
        }

        // Clears the stored entry so that the same return cannot be reported twice.
        SharedPreferenceStorage.remove(context, adPlaceHolder);
    }

}
