package com.module.base.common;

import android.app.Activity;
import android.os.Handler;

/**
 * The object a web page reaches as "Android" (WebView.addJavascriptInterface). It holds the page's
 * activity and the handler through which the hosting fragment acts on the page's requests; both
 * are dropped in onDestroy, when the web view goes.
 */
public class WebAppInterface {

    private Activity activity;
    private Handler handler;

    public WebAppInterface(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void onDestroy() {
        activity = null;
        handler = null;
    }
}
