package com.module.base.common;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.module.arouter.ServiceDispatcher;
import com.module.base.router.logic.IntegrationLogic;

/**
 * The object a web page reaches as "Android" (WebView.addJavascriptInterface). It holds the page's
 * activity and the handler through which the hosting fragment acts on the page's requests; both
 * are dropped in onDestroy, when the web view goes.
 * Page calls arrive on the web view's bridge thread: the task centre page's calls go to the task
 * centre's bridge (IntegrationLogic.IIntegrationTask), whose results come back to the handler (10004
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

    /** The task centre page: completes the task described by the json ({"id": Task id, ...}). */
    @JavascriptInterface
    public void startCompletingTask(final String taskcontent) {
        final IntegrationLogic.IIntegrationTask task = integrationTask;
        post(task, () -> task.startCompletingTask(taskcontent));
    }

    /** The task centre page: shares the daily sign to Facebook; the result comes back as 10004. */
    @JavascriptInterface
    public void dailySignCompleteShareUrlTask(final String shareContent) {
        final IntegrationLogic.IIntegrationTask task = integrationTask;
        post(task, () -> task.dailySignCompleteShareUrlTask(shareContent));
    }

    /** Runs the call on the handler (the UI thread) while the page has the task centre's bridge. */
    private void post(IntegrationLogic.IIntegrationTask task, Runnable call) {
        Handler h = handler;
        if (task != null && h != null) {
            h.post(call);
        }
    }

    @JavascriptInterface
    public void setNotificationSwitch(String isCheck) {
        final IntegrationLogic.IIntegrationTask task = integrationTask;
        if (task != null) {
            task.setNotificationSwitch(isCheck);
        }
    }

    @JavascriptInterface
    public String getNotificationSwitch() {
        final IntegrationLogic.IIntegrationTask task = integrationTask;
        return task != null ? task.getNotificationSwitch() : null;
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
