package com.module.news.detail.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Watches the pages that can open one another without end (detail, search, detail again ...).
 * Pages register in onCreate and unregister in onDestroy; when more than MAX_PAGES are alive,
 * the oldest one is finished so the back stack cannot grow until memory runs out.
 */
public class DetailSafetyOfficer {

    private static final int MAX_PAGES = 5;

    private static final ArrayList<WeakReference<Activity>> pages = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        prune();
        pages.add(new WeakReference<>(activity));
        while (pages.size() > MAX_PAGES) {
            Activity oldest = pages.remove(0).get();
            if (oldest != null && !oldest.isFinishing()) {
                oldest.finish();
            }
        }
    }

    public static synchronized void unregister(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = pages.iterator(); it.hasNext(); ) {
            Activity page = it.next().get();
            if (page == null || page == activity) {
                it.remove();
            }
        }
    }

    private static void prune() {
        for (Iterator<WeakReference<Activity>> it = pages.iterator(); it.hasNext(); ) {
            Activity page = it.next().get();
            if (page == null || page.isFinishing()) {
                it.remove();
            }
        }
    }
}
