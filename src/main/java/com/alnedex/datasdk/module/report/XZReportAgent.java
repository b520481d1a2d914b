/*
 * Collects analytics events into one bounded in-memory queue that ReportTriggerManager empties.
 * Every report method ends in record, which wraps the event, value, extra and a wall-clock
 * timestamp, then appends the result and trims the oldest entries beyond MAX_QUEUED. record also
 * logs the event when debug is on and can trigger an upload at once. Page, activity and list dwell
 * times come from pairing an enter call with a leave call for the same type and name. Visible-time
 * reports and item reports (impressions, clicks, hot words, ads) are each built in one call.
 * drainEvents and requeue are the side the uploader uses.
 */
package com.alnedex.datasdk.module.report;

import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.ui.log_window.LogWindowManager;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报: events are queued here and sent in batches by ReportTriggerManager.
 */
public class XZReportAgent {

    // Oldest events are dropped beyond this, so a long time without uid or network stays bounded.
    private static final int MAX_QUEUED = 500;

    /**
     * The queue is shared by every reporting thread and by the uploader, and each access is inside
     * synchronized (events).
     */
    private static final LinkedList<JSONObject> events = new LinkedList<>();

    private XZReportAgent() {
    }

    public static void reportEvent(String event, int value, JSONObject extra) {
        reportEvent(event, value, extra, false);
    }

    /**
     * @param immediately send now instead of with the next batch
     */
    public static void reportEvent(String event, int value, JSONObject extra, boolean immediately) {
        record(event, value, extra, immediately);
    }

    public static void reportEvent(String event, String value, JSONObject extra) {
        record(event, value, extra, false);
    }

    public static void reportEvent(String event, JSONObject value, JSONObject extra) {
        record(event, value, extra, false);
    }

    /*********************************** 页面 / 列表停留 ***********************************/

    // page or list name -> elapsedRealtime when it was entered
    private static final Map<String, Long> enterTimes = new HashMap<>();
    /**
     * Keyed like enterTimes and updated under the same lock, so a leave takes both entries
     * together.
     */
    private static final Map<String, Map<String, String>> enterExtras = new HashMap<>();

    public static void onPageStart(String scenario, Map<String, String> extra) {
        enter("page", scenario, extra);
    }

    public static void onPageEnd(String scenario) {
        leave("page", scenario);
    }

    public static void reportPageStart(String scenario) {
        enter("page", scenario, null);
    }

    public static void reportPageEnd(String scenario) {
        leave("page", scenario);
    }

    public static void reportPageEnter(String activityName, Map<String, String> extra) {
        enter("activity", activityName, extra);
    }

    public static void reportPageExit(String activityName) {
        leave("activity", activityName);
    }

    public static void reportListEnter(String scenario, Map<String, String> extra) {
        enter("list", scenario, extra);
    }

    public static void reportListLeave(String scenario) {
        leave("list", scenario);
    }

    private static void enter(String type, String name, Map<String, String> extra) {
        synchronized (enterTimes) {
            // The key joins type and name with ":", e.g. "page:home", so the same name entered as
            // a page and as a list is timed separately. A second enter with the same key before
            // any leave overwrites the start time and the extras.
            enterTimes.put(type + ":" + name, SystemClock.elapsedRealtime());
            enterExtras.put(type + ":" + name, extra);
        }
    }

    /**
     * Reports how long the page or list was shown; nothing when it was not entered.
     */
    private static void leave(String type, String name) {
        Long start;
        Map<String, String> extra;
        synchronized (enterTimes) {
            // Removing the entries means a second leave for the same key finds nothing and reports
            // no duration.
            start = enterTimes.remove(type + ":" + name);
            extra = enterExtras.remove(type + ":" + name);
        }
        if (start == null) {
            return;
        }
        JSONObject json = toJson(extra);
        put(json, "scenario", name);
        // The duration is in milliseconds of elapsedRealtime, which wall-clock changes do not
        // move; entered at 10000 and left at 13500 gives 3500.
        put(json, "duration", SystemClock.elapsedRealtime() - start);
        // The event name is the type plus "_duration", e.g. "list_duration", and the value is the
        // page or list name.
        record(type + "_duration", name, json, false);
    }

    /**
     * @param startTime  wall-clock time when the list became visible
     * @param startNanos System.nanoTime() then
     * @param endNanos   System.nanoTime() when it was hidden
     */
    public static void reportListVisibleTime(String scenario, long startTime, long startNanos, long endNanos,
            Map<String, String> extra) {
        reportDuration(scenario, startTime, startNanos, endNanos, extra);
    }

    public static void reportDuration(String scenario, long startTime, long startNanos, long endNanos,
            Map<String, String> extra) {
        JSONObject json = toJson(extra);
        put(json, "scenario", scenario);
        put(json, "start_time", startTime);
        // Integer division turns nanoseconds into milliseconds, e.g. 2500000000 becomes 2500; any
        // fraction of a millisecond is dropped.
        put(json, "duration", (endNanos - startNanos) / 1000000L);
        record("visible_duration", scenario, json, false);
    }

    /*********************************** 曝光 / 点击 ***********************************/

    public static void reportImpression(String scenario, String itemId, String cpack, long duration, String upack,
            String position, Map<String, String> extra) {
        reportItem("impression", scenario, itemId, cpack, "duration", duration, upack, position, extra, false);
    }

    public static void reportClick(String scenario, String itemId, String cpack, String clickType, String upack,
            String position, Map<String, String> extra) {
        reportItem("click", scenario, itemId, cpack, "click_type", clickType, upack, position, extra, false);
    }

    public static void reportHotWordShow(String scenario, String hotWordId, String cpack, long duration, String upack,
            String position, Map<String, String> extra) {
        reportItem("hotword_impression", scenario, hotWordId, cpack, "duration", duration, upack, position, extra, false);
    }

    public static void reportHotWord(String scenario, String hotWordId, String cpack, String clickType, String upack,
            String position, Map<String, String> extra) {
        reportItem("hotword_click", scenario, hotWordId, cpack, "click_type", clickType, upack, position, extra, false);
    }

    public static void reportAdShow(String scenario, String adId, String sourceType, long serverTime, String upack,
            String position, Map<String, String> monitor, boolean immediately) {
        JSONObject json = toJson(monitor);
        put(json, "source_type", sourceType);
        put(json, "server_time", serverTime);
        // Ad shows pass no cpack and no extra key, so put leaves cpack out and the key branch is
        // skipped.
        reportItem("ad_impression", scenario, adId, null, null, null, upack, position, json, immediately);
    }

    public static void reportAdClick(String scenario, String adId, String sourceType, String clickType, String upack,
            String position, Map<String, String> monitor, boolean immediately) {
        JSONObject json = toJson(monitor);
        put(json, "source_type", sourceType);
        reportItem("ad_click", scenario, adId, null, "click_type", clickType, upack, position, json, immediately);
    }

    private static void reportItem(String event, String scenario, String itemId, String cpack, String key,
            Object value, String upack, String position, Object extra, boolean immediately) {
        // Ad reports pass a JSONObject already built from the monitor map; the other callers pass
        // a Map that is converted here, and null gives an empty object.
        JSONObject json = extra instanceof JSONObject ? (JSONObject) extra : toJson((Map<String, String>) extra);
        put(json, "scenario", scenario);
        put(json, "item_id", itemId);
        put(json, "cpack", cpack);
        put(json, "upack", upack);
        put(json, "position", position);
        if (key != null) {
            put(json, key, value);
        }
        record(event, scenario, json, immediately);
    }

    private static JSONObject toJson(Map<String, String> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    // null values are left out
    private static void put(JSONObject json, String key, Object value) {
        try {
            // putOpt does nothing when the key or the value is null, so callers can pass optional
            // arguments without checking them.
            json.putOpt(key, value);
        } catch (JSONException e) {
            // only for non-finite numbers, which are not passed here
        }
    }

    private static void record(String event, Object value, JSONObject extra, boolean immediately) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            // JSONObject.put removes a key whose value is null, so a null value leaves "value" out
            // of the event.
            json.put("value", value);
            if (extra != null) {
                json.put("extra", extra);
            }
            json.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            // On a JSONException the event is dropped entirely and nothing is queued.
            return;
        }
        synchronized (events) {
            events.add(json);
            // Trimming from the head keeps the newest MAX_QUEUED events; with 500 already queued,
            // a 501st event drops the oldest one.
            while (events.size() > MAX_QUEUED) {
                events.removeFirst();
            }
        }
        if (XZSDKManager.isDebugEnabled()) {
            LogWindowManager.log(json);
        }
        if (immediately) {
            // The trigger runs after the event is queued, so the event goes out in this batch;
            // with no uid yet, trigger returns and the event stays queued.
            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_IMMEDIATE);
        }
    }

    /**
     * Takes every queued event out of the queue.
     */
    static List<JSONObject> drainEvents() {
        synchronized (events) {
            // Copying and clearing under one lock means an event added at the same moment lands
            // either in this batch or in the next one, never in both.
            List<JSONObject> list = new ArrayList<>(events);
            events.clear();
            return list;
        }
    }

    /**
     * Puts events whose upload failed back in front of the queue.
     */
    static void requeue(List<JSONObject> list) {
        synchronized (events) {
            // Failed events go back ahead of newer ones, so the queue stays ordered by age. If the
            // total then exceeds MAX_QUEUED, trimming drops the oldest requeued events first: 450
            // failed plus 100 new makes 550, and the first 50 requeued are dropped.
            events.addAll(0, list);
            while (events.size() > MAX_QUEUED) {
                events.removeFirst();
            }
        }
    }
}
