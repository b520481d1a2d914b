package com.open.appwall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.open.appwall.network.INetWorkListener;
import com.open.appwall.network.impl.AbsConfigNetWork;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.IEventAnalysis;
import com.open.appwall.webview.SingletonConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the "app wall" SDK (com.open.appwall, not served): a page of recommended apps,
 * switched on by the server's config. Only what the app calls: init/destroy, loading the config
 * through the app's own request (the app's incremental config request carries the wall's entry,
 * configName "appWall": flags, url), and opening the wall's page in the browser.
 */
public class AwMain {

    static final String CONFIG_NAME = "appWall";

    private static String appName;
    private static IEventAnalysis eventAnalysis;

    public static void init(String name, IEventAnalysis analysis) {
        appName = name;
        eventAnalysis = analysis;
    }

    public static void destroy() {
        eventAnalysis = null;
    }

    /**
     * Has the app request its config and takes the wall's entry out of the answer.
     */
    public static void loadConfig(final AbsConfigNetWork netWork) {
        netWork.requestConfig(new INetWorkListener() {
            @Override
            public int onResponse(JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                if (data == null) {
                    return 0;
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null && CONFIG_NAME.equals(item.optString("configName"))) {
                        JSONObject configData = item.optJSONObject("configData");
                        if (configData != null) {
                            SingletonConfig.getInstance(netWork.getContext()).setConfig(AwConfig.parse(configData));
                        }
                    }
                }
                return 0;
            }

            @Override
            public void onEmptyResponse() {
            }
        });
    }

    /**
     * Opens the wall when the config switched it on and gave its page.
     */
    public static void open(Context context) {
        AwConfig config = SingletonConfig.getInstance(context).getConfig();
        if (config == null || (config.flags & 1) != 1 || TextUtils.isEmpty(config.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (eventAnalysis != null) {
            eventAnalysis.onEvent(context, "appwall_open");
        }
    }
}
