package com.module.integration.taskcenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.module.arouter.ARouterUtil;
import com.module.base.common.Task;
import com.module.base.controller.CommonWebViewController;
import com.module.integration.taskcenter.task.IntegrationBaseTask;
import com.module.integration.taskcenter.task.IntegrationDailyTask;
import com.module.integration.taskcenter.task.IntegrationNewGuyTask;

import org.json.JSONObject;

/**
 * What the task centre's web page asks for a task (its JSON): "id" the task (base.common.Task),
 * "path"/"params" a screen to open for it, or "url" a page; "complete" reports it done at once
 * (the default for a task with nowhere to go, like the daily sign); "needFinish" closes the page
 * afterwards.
 */
public class TaskRules {

    public int id;
    public String path;
    public JSONObject params;
    public String url;
    public String title;
    public boolean complete;
    public boolean needFinish;

    /**
     * @return null for an empty or malformed text
     */
    public static TaskRules parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(jsonString));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static TaskRules fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TaskRules rules = new TaskRules();
        rules.id = json.optInt("id");
        rules.path = json.optString("path");
        rules.params = json.optJSONObject("params");
        rules.url = json.optString("url");
        rules.title = json.optString("title");
        rules.complete = json.optBoolean("complete", TextUtils.isEmpty(rules.path) && TextUtils.isEmpty(rules.url));
        rules.needFinish = json.optBoolean("needFinish");
        return rules;
    }

    /**
     * Opens the task's screen or page, and reports the task done when the rules say so: daily
     * tasks (ids from DAILY_SIGN up) through IntegrationDailyTask, the others through
     * IntegrationNewGuyTask, whose reply shows the reward.
     */
    public static void execute(Context context, TaskRules rules) {
        if (context == null || rules == null) {
            return;
        }
        if (!TextUtils.isEmpty(rules.path)) {
            ARouterUtil.navigate(context, rules.path, rules.params);
        } else if (!TextUtils.isEmpty(rules.url)) {
            CommonWebViewController.openWebView(context, rules.url, rules.title, true, 8);
        }
        if (rules.complete && rules.id > 0) {
            IntegrationBaseTask task = rules.id >= Task.DAILY_SIGN
                    ? IntegrationDailyTask.getInstance() : IntegrationNewGuyTask.getInstance();
            if (context instanceof Activity) {
                task.setActivity((Activity) context);
            }
            task.completeTask(true, rules.id);
        }
    }
}
