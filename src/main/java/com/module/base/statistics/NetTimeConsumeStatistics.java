package com.module.base.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.alnedex.datasdk.module.report.XZReportAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how long network loads take as the user sees them: a channel's list load
 * (reportLoadTime, for the channel last selected), the time from selecting a channel or opening
 * an article to its content (report), and single requests by name.
 */
public class NetTimeConsumeStatistics {

    private static String selectedScenario;
    private static long selectedAt;

    /**
     * A channel tab was selected: its load is timed from now.
     */
    public static synchronized void onScenarioSelected(String scenario) {
        selectedScenario = scenario;
        selectedAt = SystemClock.elapsedRealtime();
    }

    /**
     * A channel's list arrived after costMillis.
     */
    public static void reportLoadTime(String scenario, long costMillis) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("scenario", scenario);
            extra.put("cost", costMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XZReportAgent.reportEvent("net_time_list_load", (int) costMillis, extra);
    }

    /**
     * An article's content arrived: the time since the channel was selected, and whether it was
     * opened from a push.
     */
    public static synchronized void report(boolean fromPush) {
        long cost = selectedAt > 0 ? SystemClock.elapsedRealtime() - selectedAt : 0L;
        JSONObject extra = new JSONObject();
        try {
            extra.put("scenario", selectedScenario != null ? selectedScenario : "");
            extra.put("push", fromPush ? 1 : 0);
            extra.put("cost", cost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XZReportAgent.reportEvent("net_time_detail_load", (int) cost, extra);
    }

    /**
     * One request named event took costMillis.
     */
    public static void report(Context context, String event, long costMillis) {
        XZReportAgent.reportEvent(event, (int) costMillis, null);
    }
}
