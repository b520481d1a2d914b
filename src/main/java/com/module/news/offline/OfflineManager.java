package com.module.news.offline;

import android.os.Handler;
import android.os.Looper;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.core.utils.ObjectSaveUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Downloads channels for offline reading, one after the other: each task loads a page of the
 * channel's news from the server and keeps it as the channel's offline news
 * (OfflineManagerTools). Listeners hear each channel's result and the end of the queue.
 */
public class OfflineManager {

    /**
     * News kept per channel for offline reading.
     */
    static final int NEWS_PER_CHANNEL = 30;

    public interface OfflineManagerGetDataCallback {
        void onGetData(ArrayList<FlowNewsinfo> list);
    }

    /**
     * Progress of the download queue, on the main thread.
     */
    public interface OfflineDownloadListener {
        void onChannelDone(String scenario, int count, boolean success);

        void onAllDone();
    }

    private static final OfflineManager INSTANCE = new OfflineManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<String> tasks = new LinkedList<String>();
    private String running;
    private OfflineDownloadListener listener;

    public static OfflineManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDownloadListener(OfflineDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Queues the channels (already queued ones once) and starts if idle.
     */
    public synchronized void download(ArrayList<String> scenarios) {
        for (String scenario : scenarios) {
            if (!tasks.contains(scenario) && !scenario.equals(running)) {
                tasks.add(scenario);
            }
        }
        if (running == null) {
            next();
        }
    }

    public synchronized boolean isDownloading() {
        return running != null;
    }

    private synchronized void next() {
        running = tasks.poll();
        if (running == null) {
            final OfflineDownloadListener l = listener;
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onAllDone();
                    }
                });
            }
            return;
        }
        final String scenario = running;
        XZDataAgent.loadFlowNews(scenario, NEWS_PER_CHANNEL, 0xffff, 0xffff, 0xffffffff, true,
                new OnDataLoadCallBack<FlowNews>() {
                    @Override
                    public void onSuccess(FlowNews data) {
                        final ArrayList<FlowNewsinfo> list = data != null ? data.newsBlocks : null;
                        ObjectSaveUtils.asyncTask(new Runnable() {
                            @Override
                            public void run() {
                                if (list != null && !list.isEmpty()) {
                                    for (FlowNewsinfo info : list) {
                                        info.scenario = scenario;
                                        info.isOffline = true;
                                    }
                                    OfflineManagerTools.saveOfflineData(scenario, list);
                                }
                                finish(scenario, list != null ? list.size() : 0, list != null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, JSONObject json, String message) {
                        finish(scenario, 0, false);
                    }
                });
    }

    private void finish(final String scenario, final int count, final boolean success) {
        final OfflineDownloadListener l;
        synchronized (this) {
            if (!scenario.equals(running)) {
                return; // cleared meanwhile
            }
            l = listener;
        }
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onChannelDone(scenario, count, success);
                }
            });
        }
        next();
    }

    /**
     * Size in bytes of the offline news kept on the device.
     */
    public long getCacheSize() {
        return OfflineManagerTools.getContentSize();
    }

    /**
     * Drops the queued downloads (the one running is forgotten too).
     */
    public synchronized void clearTasks() {
        tasks.clear();
        running = null;
    }

    /**
     * Drops the news kept for offline fallback (OfflineDBSource).
     */
    public void clearCache() {
        OfflineDBSource.getInstance().clear();
    }

    /**
     * The screen that listened is gone.
     */
    public synchronized void release() {
        listener = null;
    }
}
