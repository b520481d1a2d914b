package com.open.appwall.webview;

import android.content.Context;

/**
 * Stand-in (com.open.appwall SDK, not served): the app's analytics as the app wall reports to it.
 */
public interface IEventAnalysis {

    void onEvent(Context context, String event);
}
