package com.misadex.extra;

import android.content.Context;

import com.module.base.config.ConfigMgr;

import java.util.HashSet;
import java.util.Set;

/**
 * Ad de-duplication: while the incremental config carries a duplicateRemoval section, an ad whose
 * key (the MD5 of its title) was already let through in this session is dropped from later fills.
 */
public class DuplicateRemoval {
    private static volatile DuplicateRemoval instance;

    private final Context context;
    private final Set<String> shownKeys = new HashSet<>();
    private volatile boolean enabled;

    private DuplicateRemoval(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        refresh();
    }

    public static DuplicateRemoval getInstance(Context context) {
        if (instance == null) {
            synchronized (DuplicateRemoval.class) {
                if (instance == null) {
                    instance = new DuplicateRemoval(context);
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads whether de-duplication is configured, after a new incremental config arrived.
     */
    public void refresh() {
        ConfigMgr configMgr = ConfigMgr.getInstance(context);
        enabled = configMgr.incrConfigSet != null && configMgr.incrConfigSet.duplicateRemoval != null;
    }

    /**
     * True when the key has not been let through before (and records it); always true while
     * de-duplication is not configured.
     */
    public synchronized boolean checkUnique(String key) {
        if (!enabled) {
            return true;
        }
        return shownKeys.add(key);
    }

    /**
     * Forgets the keys let through so far.
     */
    public synchronized void clear() {
        shownKeys.clear();
    }
}
