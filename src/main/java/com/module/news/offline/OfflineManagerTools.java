package com.module.news.offline;

import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * The offline reading content: per channel, the news downloaded for reading without a network
 * (OfflineDownloadActivity), kept in a file of the app's files directory. Offline mode is on while
 * the network is gone and such content exists (OfflineNetLinearLayout switches it); the lists
 * then put the offline news (isOffline) at their head.
 */
public class OfflineManagerTools {

    private static final String FILE_PREFIX = "offline_";

    private static volatile boolean offlineMode = false;

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    static void setOfflineMode(boolean mode) {
        offlineMode = mode;
    }

    /**
     * Reads the scenario's offline news on this thread and hands them (or null) to callback.
     */
    @SuppressWarnings("unchecked")
    public static void readOfflineData(String scenario, OfflineManager.OfflineManagerGetDataCallback callback) {
        ArrayList<FlowNewsinfo> list = null;
        Object data = ObjectSaveUtils.readFromFileCache(BaseMainApplication.getInstance(), FILE_PREFIX + scenario);
        if (data instanceof ArrayList) {
            list = (ArrayList<FlowNewsinfo>) data;
            for (FlowNewsinfo info : list) {
                if (info != null) {
                    info.isOffline = true;
                }
            }
        }
        if (callback != null) {
            callback.onGetData(list);
        }
    }

    /**
     * readOfflineData on the background thread.
     */
    public static void loadOfflineData(final String scenario, final OfflineManager.OfflineManagerGetDataCallback callback) {
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                readOfflineData(scenario, callback);
            }
        });
    }

    /**
     * Replaces the scenario's offline news (none left: the file goes).
     */
    public static void saveOfflineData(String scenario, ArrayList<FlowNewsinfo> list) {
        if (list == null || list.isEmpty()) {
            ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(), FILE_PREFIX + scenario);
            return;
        }
        ObjectSaveUtils.writeToFileCache(BaseMainApplication.getInstance(), FILE_PREFIX + scenario,
                new ArrayList<FlowNewsinfo>(list));
    }

    /**
     * True when some channel has offline news.
     */
    static boolean hasOfflineContent() {
        return !offlineFiles().isEmpty();
    }

    /**
     * Total size in bytes of the offline news files.
     */
    static long getContentSize() {
        long size = 0;
        for (File file : offlineFiles()) {
            size += file.length();
        }
        return size;
    }

    /**
     * Deletes all offline news; offline mode ends.
     */
    public static void clearOfflineContent() {
        for (File file : offlineFiles()) {
            file.delete();
        }
        offlineMode = false;
    }

    private static ArrayList<File> offlineFiles() {
        ArrayList<File> out = new ArrayList<File>();
        File[] files = BaseMainApplication.getInstance().getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(FILE_PREFIX)) {
                    out.add(file);
                }
            }
        }
        return out;
    }
}
