/*
 * Sends every analytics call through send, which logs the event and then forwards it to
 * HiAnalytics with a Bundle of parameters. Many public methods are aliases that build the same
 * Bundle under the same event id. The methods that take no Context use appContext. The first send
 * with a non-null context fills appContext, so events sent before that are only logged. News
 * events start from newsBundle, and each of the three reportNews overloads adds a different set of
 * extra keys.
 */
package com.alnedex.analysis;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.huawei.hms.analytics.HiAnalytics;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * 统计事件的统一入口: 事件写入日志后交给 HiAnalytics。
 * 事件参数放进 Bundle: 单个值用 key "value", json 的每个字段各占一个 key。
 * 资讯相关的上报(report*, 带资讯的 onPageStart/onPageEnd)以资讯的 content_id、content_type(十六进制)、scenario
 * 加上各自的参数作为事件参数; 它们不带 Context, 使用最近一次事件记下的 application context, 此前的只写日志。
 */
public class AnalysisProxy {

    /**
     * One logger with the tag "Analysis" is shared by every event, including the events that are
     * dropped.
     */
    private static final CommonLog log = LogFactory.createLog("Analysis");

    /**
     * Volatile so that a value written during one thread's send is seen by the context-less
     * methods on other threads. It is written at most once.
     */
    private static volatile Context appContext;

    private AnalysisProxy() {
    }

    /**
     * The event is logged before the null checks, so a dropped event (null context or null id)
     * still shows up in the log.
     */
    private static void send(Context context, String eventId, Bundle params) {
        log.d("event: %s %s", eventId, params);
        if (context == null || eventId == null) {
            return;
        }
        // Only the first usable context is kept, and later callers' contexts never replace it.
        // When getApplicationContext returns null, the context itself is stored.
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // HiAnalytics is reached through the caller's context. For the context-less methods, that
        // caller's context is appContext.
        HiAnalytics.getInstance(context).onEvent(eventId, params);
    }

    /**
     * Every field is stored as a string through optString, so {"n":3} becomes "n" -> "3". A null
     * json gives an empty Bundle and the event is still sent.
     */
    private static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, json.optString(key));
            }
        }
        return bundle;
    }

    public static void onEvent(Context context, String eventId) {
        send(context, eventId, new Bundle());
    }

    /**
     * Delegates to onEventValue, so the string travels under the key "value".
     */
    public static void onEvent(Context context, String eventId, String value) {
        onEventValue(context, eventId, value);
    }

    public static void onEvent(Context context, String eventId, JSONObject json) {
        onEventJson(context, eventId, json);
    }

    public static void onEventValue(Context context, String eventId, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        send(context, eventId, bundle);
    }

    public static void onEventJson(Context context, String eventId, JSONObject json) {
        send(context, eventId, toBundle(json));
    }

    /**
     * Uses the key "label" instead of "value", so the backend sees the two as different
     * parameters.
     */
    public static void onEventWithLabel(Context context, String eventId, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        send(context, eventId, bundle);
    }

    /**
     * Gives the same result as onEventJson, and so do reportEvent and trackEventWithJson.
     * trackEvent and trackEventWithValue mirror onEvent and onEventValue.
     */
    public static void onEventWithData(Context context, String eventId, JSONObject json) {
        onEventJson(context, eventId, json);
    }

    public static void reportEvent(Context context, String eventId, JSONObject json) {
        onEventJson(context, eventId, json);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackEventWithValue(Context context, String eventId, String value) {
        onEventValue(context, eventId, value);
    }

    public static void trackEventWithJson(Context context, String eventId, JSONObject json) {
        onEventJson(context, eventId, json);
    }

    /**
     * 页面开始展示
     */
    public static void onPageStart(String pageName) {
        // Shares the event id "page_start" with the news overload further down, but carries only
        // the key "page" and none of the content keys.
        Bundle bundle = new Bundle();
        bundle.putString("page", pageName);
        send(appContext, "page_start", bundle);
    }

    /**
     * 页面结束展示
     */
    public static void onPageEnd(String pageName) {
        Bundle bundle = new Bundle();
        bundle.putString("page", pageName);
        send(appContext, "page_end", bundle);
    }

    /**
     * A null info gives an empty Bundle. content_type is turned into text by
     * StringUtils.intToHexString with the width argument 8, so it never travels as an int.
     */
    private static Bundle newsBundle(FlowNewsinfo info) {
        Bundle bundle = new Bundle();
        if (info != null) {
            bundle.putString("content_id", info.content_id);
            bundle.putString("content_type", StringUtils.intToHexString(info.content_type, 8));
            bundle.putString("scenario", info.scenario);
        }
        return bundle;
    }

    /**
     * Null action, param1 or param2 values are left out rather than stored as null, so show events
     * carry no "action" key at all.
     */
    private static void reportNews(String eventId, FlowNewsinfo info, String action, String param1, String param2) {
        Bundle bundle = newsBundle(info);
        if (action != null) {
            bundle.putString("action", action);
        }
        if (param1 != null) {
            bundle.putString("param1", param1);
        }
        if (param2 != null) {
            bundle.putString("param2", param2);
        }
        send(appContext, eventId, bundle);
    }

    /**
     * The extra entries are put after the content keys and "mode". An extra key named "content_id"
     * or "mode" would therefore overwrite that value.
     */
    private static void reportNews(String eventId, FlowNewsinfo info, int mode, Map<String, String> extra) {
        Bundle bundle = newsBundle(info);
        bundle.putInt("mode", mode);
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        send(appContext, eventId, bundle);
    }

    /**
     * Adds a single int under the caller's key, such as "duration", next to the content keys.
     */
    private static void reportNews(String eventId, FlowNewsinfo info, String key, int value) {
        Bundle bundle = newsBundle(info);
        bundle.putInt(key, value);
        send(appContext, eventId, bundle);
    }

    /**
     * 资讯操作(action 如 "2" 为点击)
     */
    public static void reportNewsAction(FlowNewsinfo info, String action, String param1, String param2) {
        // reportNewsAction, reportNewsEvent and reportNewsClick all send the same "news_action"
        // event.
        reportNews("news_action", info, action, param1, param2);
    }

    public static void reportNewsEvent(FlowNewsinfo info, String action, String param1, String param2) {
        reportNews("news_action", info, action, param1, param2);
    }

    public static void reportNewsClick(FlowNewsinfo info, String action, String param1, String param2) {
        reportNews("news_action", info, action, param1, param2);
    }

    /**
     * 列表中资讯展示
     */
    public static void reportNewsShow(FlowNewsinfo info, String param1, String param2) {
        // reportNewsShow, reportNewsShown and reportShow all send "news_show" with no action.
        reportNews("news_show", info, null, param1, param2);
    }

    public static void reportNewsShown(FlowNewsinfo info, String param1, String param2) {
        reportNews("news_show", info, null, param1, param2);
    }

    public static void reportShow(FlowNewsinfo info, String param1, String param2) {
        reportNews("news_show", info, null, param1, param2);
    }

    public static void reportPushShow(FlowNewsinfo info, String param1, String param2) {
        // Same shape as a list show, but under the separate id "push_show".
        reportNews("push_show", info, null, param1, param2);
    }

    public static void reportPlay(FlowNewsinfo info, String action, String param1, String param2) {
        // Sends "video_play" with the same action and param layout as "news_action".
        reportNews("video_play", info, action, param1, param2);
    }

    /**
     * 视频有效播放时长
     */
    public static void reportPlayDuration(FlowNewsinfo info, int duration) {
        reportNews("video_play_duration", info, "duration", duration);
    }

    /**
     * 视频播放完成率(百分比)
     */
    public static void reportPlayProgress(FlowNewsinfo info, int progress) {
        reportNews("video_play_progress", info, "progress", progress);
    }

    /**
     * 文章阅读进度(百分比)
     */
    public static void reportReadRate(FlowNewsinfo info, int rate) {
        reportNews("article_read_rate", info, "rate", rate);
    }

    /**
     * 详情页开始阅读, 与 reportPageEnd / reportArticleEnd / onPageEnd 成对计算阅读时长
     */
    public static void reportPageStart(FlowNewsinfo info, int mode, Map<String, String> extra) {
        // reportPageStart, reportArticleEvent and the news onPageStart all send this "page_start"
        // event.
        reportNews("page_start", info, mode, extra);
    }

    public static void reportArticleEvent(FlowNewsinfo info, int mode, Map<String, String> extra) {
        reportNews("page_start", info, mode, extra);
    }

    public static void onPageStart(FlowNewsinfo info, int mode, Map<String, String> extra) {
        reportNews("page_start", info, mode, extra);
    }

    /**
     * 详情页结束阅读, 参数为来源资讯的 content_id 与 content_type
     */
    public static void reportPageEnd(FlowNewsinfo info, String fromId, String fromType) {
        // fromId goes under "param1" and fromType under "param2". The three page-end variants all
        // send this "page_end" event.
        reportNews("page_end", info, null, fromId, fromType);
    }

    public static void reportArticleEnd(FlowNewsinfo info, String fromId, String fromType) {
        reportNews("page_end", info, null, fromId, fromType);
    }

    public static void onPageEnd(FlowNewsinfo info, String fromId, String fromType) {
        reportNews("page_end", info, null, fromId, fromType);
    }
}
