package com.alnedex.datasdk.module.news;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per scenario, the content ids already delivered to the list, so a pull-down refresh
 * can drop items the user has already got. An id is "unimpressed" once delivered and "impressed"
 * once it has been shown.
 */
public class NewsInfoDeDuplicationManager {

    private static NewsInfoDeDuplicationManager instance;

    // scenario -> (contentId -> impressed)
    private final Map<String, Map<String, Boolean>> records = new HashMap<>();

    private NewsInfoDeDuplicationManager() {
    }

    public static synchronized NewsInfoDeDuplicationManager getInstance() {
        if (instance == null) {
            instance = new NewsInfoDeDuplicationManager();
        }
        return instance;
    }

    public synchronized void init() {
        records.clear();
    }

    public synchronized void reset(String scenario) {
        records.remove(scenario);
    }

    public synchronized void record(String scenario, String contentId) {
        Map<String, Boolean> ids = records.get(scenario);
        if (ids == null) {
            ids = new HashMap<>();
            records.put(scenario, ids);
        }
        if (!ids.containsKey(contentId)) {
            ids.put(contentId, Boolean.FALSE);
        }
    }

    public synchronized boolean isImpressed(String scenario, String contentId) {
        Map<String, Boolean> ids = records.get(scenario);
        return ids != null && Boolean.TRUE.equals(ids.get(contentId));
    }

    public synchronized boolean isUnimpressed(String scenario, String contentId) {
        Map<String, Boolean> ids = records.get(scenario);
        return ids != null && Boolean.FALSE.equals(ids.get(contentId));
    }
}
