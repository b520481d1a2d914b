package com.module.integration.taskcenter.bean;

import android.text.TextUtils;

import com.module.base.application.BaseMainApplication;
import com.module.integration.util.StorageUtil;

import org.json.JSONObject;

/**
 * The daily targets of the task list ("get_task_list"): how long one must read news or watch
 * video (seconds in the list, milliseconds here) for the read tasks to count. Until a list has been
 * fetched, the day's stored list, else the defaults, apply.
 */
public class TaskMgr {

    private static final long DEFAULT_NEWS_READ_TARGET = 30 * 1000L;
    private static final long DEFAULT_VIDEO_WATCH_TARGET = 60 * 1000L;

    private static TaskMgr instance;

    private long newsReadTarget = DEFAULT_NEWS_READ_TARGET;
    private long videoWatchTarget = DEFAULT_VIDEO_WATCH_TARGET;

    public static synchronized TaskMgr getInstance() {
        if (instance == null) {
            instance = new TaskMgr();
            String saved = StorageUtil.getTaskList(BaseMainApplication.getInstance());
            if (!TextUtils.isEmpty(saved)) {
                try {
                    instance.update(new JSONObject(saved));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    private TaskMgr() {
    }

    /**
     * Takes the targets of a task list reply; a missing or non-positive target keeps the default.
     */
    public synchronized void update(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return;
        }
        long news = data.optLong("readNewsTime");
        long video = data.optLong("watchVideoTime");
        newsReadTarget = news > 0 ? news * 1000L : DEFAULT_NEWS_READ_TARGET;
        videoWatchTarget = video > 0 ? video * 1000L : DEFAULT_VIDEO_WATCH_TARGET;
    }

    public synchronized long getNewsReadTarget() {
        return newsReadTarget;
    }

    public synchronized long getVideoWatchTarget() {
        return videoWatchTarget;
    }
}
