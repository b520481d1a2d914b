package com.module.base.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.alnedex.core.utils.FileUtil;
import com.module.arouter.ServiceDispatcher;
import com.module.base.router.logic.IntegrationLogic;

import java.io.File;

/**
 * The object a web page reaches as "Android" (WebView.addJavascriptInterface). It holds the page's
 * activity and the handler through which the hosting fragment acts on the page's requests; both
 * are dropped in onDestroy, when the web view goes.
 * Page calls arrive on the web view's bridge thread: each one is handed to the handler (messages
 * 10000-10009 of the hosting fragment) or, for the task centre page, to the task centre's bridge
 * (IntegrationLogic.IIntegrationTask), whose results come back to the same handler (10004
 * shareSuccess, 10005 onH5Resume).
 */
public class WebAppInterface {

    private Activity activity;
    private Handler handler;
    private IntegrationLogic.IIntegrationTask integrationTask;

    public WebAppInterface(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        if (CommonUtil.isIntegrationEnabled()) {
            Object task = ServiceDispatcher.dispatch("/integration/IntegrationService", "key_iintegrationtask");
            if (task instanceof IntegrationLogic.IIntegrationTask) {
                integrationTask = (IntegrationLogic.IIntegrationTask) task;
                integrationTask.setHandler(handler);
                integrationTask.setActivity(activity);
            }
        }
    }

    private void send(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, obj));
        }
    }

    /** 10000: the page takes the whole screen, without the title bar and progress bar. */
    @JavascriptInterface
    public void hideTopBar() {
        send(10000, null);
    }

    /** 10001: closes the page. */
    @JavascriptInterface
    public void closePage() {
        send(10001, null);
    }

    /** Saves a picture of the page into the pictures folder: 10002 saved, 10003 failed. */
    @JavascriptInterface
    public void savePhoto(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Uri.parse(url).getLastPathSegment();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                boolean saved = name != null && FileUtil.downloadFile(url, dir.getPath(), name);
                send(saved ? 10002 : 10003, null);
            }
        }).start();
    }

    /** 10006: locates the user for the page; longWait 1 waits 25 s for the result, else 15 s. */
    @JavascriptInterface
    public void startLocate(int longWait) {
        send(10006, longWait);
    }

    /** 10008: clears the web view's cache and history. */
    @JavascriptInterface
    public void clearCache() {
        send(10008, null);
    }

    /** 10009: the error page's retry: back to the failed page, or loads the current url again. */
    @JavascriptInterface
    public void reload() {
        send(10009, null);
    }

    /** The task centre page: completes the task described by the json ({"id": Task id, ...}). */
    @JavascriptInterface
    public void startCompletingTask(final String taskcontent) {
        final IntegrationLogic.IIntegrationTask task = integrationTask;
        Handler h = handler;
        if (task != null && h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    task.startCompletingTask(taskcontent);
                }
            });
        }
    }

    /** The task centre page: shares the daily sign to Facebook; the result comes back as 10004. */
    @JavascriptInterface
    public void dailySignCompleteShareUrlTask(final String shareContent) {
        final IntegrationLogic.IIntegrationTask task = integrationTask;
        Handler h = handler;
        if (task != null && h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    task.dailySignCompleteShareUrlTask(shareContent);
                }
            });
        }
    }

    @JavascriptInterface
    public void setNotificationSwitch(String isCheck) {
        if (integrationTask != null) {
            integrationTask.setNotificationSwitch(isCheck);
        }
    }

    @JavascriptInterface
    public String getNotificationSwitch() {
        return integrationTask != null ? integrationTask.getNotificationSwitch() : null;
    }

    public void onDestroy() {
        if (integrationTask != null) {
            integrationTask.onDestroy();
            integrationTask = null;
        }
        activity = null;
        handler = null;
    }
}
