package com.alnedex.datasdk.module.news;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, per scenario, whether its list state has expired, i.e. the next load must start afresh
 * (operation 1) instead of continuing. Times are epoch milliseconds.
 */
public class ExpireManager {

    private static ExpireManager instance;

    // scenario -> time from which it counts as expired
    private final Map<String, Long> expireTimes = new HashMap<>();
    // expire time set for every scenario at once (key null); null when none
    private Long globalExpireTime;
    // scenarios cleared since globalExpireTime was set
    private final Set<String> clearedSinceGlobal = new HashSet<>();

    private ExpireManager() {
    }

    public static synchronized ExpireManager getInstance() {
        if (instance == null) {
            instance = new ExpireManager();
        }
        return instance;
    }

    /**
     * @param key        the scenario, or null for every scenario
     * @param expireTime when the state expires; 0 or a past time expires it at once
     */
    public synchronized void setExpireTime(String key, long expireTime) {
        if (key == null) {
            globalExpireTime = expireTime;
            clearedSinceGlobal.clear();
        } else {
            expireTimes.put(key, expireTime);
        }
    }

    public synchronized void setExpired(String scenario) {
        setExpireTime(scenario, 0);
    }

    public synchronized boolean isExpired(String scenario) {
        long now = System.currentTimeMillis();
        Long time = expireTimes.get(scenario);
        if (time != null && now >= time) {
            return true;
        }
        return globalExpireTime != null && now >= globalExpireTime && !clearedSinceGlobal.contains(scenario);
    }

    /**
     * Called once a scenario has been loaded afresh.
     */
    public synchronized void clearExpired(String scenario) {
        expireTimes.remove(scenario);
        if (globalExpireTime != null) {
            clearedSinceGlobal.add(scenario);
        }
    }
}
