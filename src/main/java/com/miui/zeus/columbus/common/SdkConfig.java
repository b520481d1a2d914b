/*
 * Holds process-wide SDK settings in static fields and lets debug logging and staging mode be
 * switched at runtime by broadcast, with the last choice kept in SharedPreferences. initialize
 * stores the key, secret and SDK flag, keeps the application context, restores the saved modes,
 * then registers the receiver. The receiver writes the same static flags and the same preference
 * keys that setInitDebugMode reads back, so a mode set by broadcast is restored on the next
 * initialize. The order inside initialize matters because each step uses the context stored by the
 * one before.
 */
package com.miui.zeus.columbus.common;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.miui.zeus.columbus.util.CommonUtils2;
import com.miui.zeus.columbus.util.Logger;
import com.miui.zeus.columbus.util.SdkVersion;

public class SdkConfig {
    private static final String TAG = "SdkConfig";
    /**
     * Each recognised action sets one flag and saves the action string itself under its group's
     * key. Debug and staging use separate keys, so switching one never overwrites the other; any
     * other action is ignored.
     */
    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.xiaomi.ad.intent.DEBUG_ON".equals(action)) {
                DEBUG = true;
                Logger.enableDebugLogging();
                saveDebuggerMode(context, "debugger_mode", action);
            } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(action)) {
                DEBUG = false;
                Logger.disableDebugLogging();
                saveDebuggerMode(context, "debugger_mode", action);
            } else if ("com.xiaomi.ad.intent.STAGING_ON".equals(action)) {
                USE_STAGING = true;
                saveDebuggerMode(context, "debugger_stage", action);
            } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(action)) {
                USE_STAGING = false;
                saveDebuggerMode(context, "debugger_stage", action);
            }
        }
    };
    /**
     * Set on the first registration so later initialize calls return early instead of registering
     * the receiver again.
     */
    private static volatile boolean sIsRegistered;

    public static final SdkVersion SDK_VERSION = new SdkVersion(1, 2, 9, 0);

    public static final int API_LEVEL = 1;

    /**
     * Starts off and changes only through the saved state read in setInitDebugMode or through the
     * receiver.
     */
    public static boolean DEBUG = false;

    public static boolean USE_STAGING = false;

    public static String APP_SECRET;

    public static String APP_KEY;

    public static boolean IS_SDK;

    private static Context sContext = null;

    private static final String DEBUGGER_MODE_FILE = "debugger_mode_file";

    private static final String DEBUGGER_MODE_KEY = "debugger_mode";
    private static final String DEBUGGER_STAGE_KEY = "debugger_stage";

    /**
     * sContext must be set before setInitDebugMode, which reads preferences through it, and
     * GlobalHolder before registerDebugReceiver, which registers through GlobalHolder's context. A
     * second call overwrites the key, secret and flag but does not register again.
     */
    public static void initialize(Context context, String appKey, String appSecret, boolean isSdk) {
        APP_SECRET = appSecret;
        APP_KEY = appKey;
        IS_SDK = isSdk;
        sContext = CommonUtils2.getAppContext(context);
        GlobalHolder.setApplicationContext(sContext);
        setInitDebugMode();
        registerDebugReceiver();
    }

    private static void setInitDebugMode() {
        // An empty string comes back when nothing was saved; it matches no action, so the defaults
        // stay. After a DEBUG_ON broadcast, the next start reads that action here and turns
        // logging on.
        String actionDebugger = getSavedDebuggerMode(sContext, DEBUGGER_MODE_KEY);
        String actionDebuggerStage = getSavedDebuggerMode(sContext, DEBUGGER_STAGE_KEY);
        if ("com.xiaomi.ad.intent.DEBUG_ON".equals(actionDebugger)) {
            DEBUG = true;
            Logger.enableDebugLogging();
        } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(actionDebugger)) {
            DEBUG = false;
            Logger.disableDebugLogging();
        }
        if ("com.xiaomi.ad.intent.STAGING_ON".equals(actionDebuggerStage)) {
            USE_STAGING = true;
        } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(actionDebuggerStage)) {
            USE_STAGING = false;
        }
        Logger.info(TAG, "local" + actionDebugger + actionDebuggerStage);
    }


    private static void registerDebugReceiver() {
        if (sIsRegistered) {
            return;
        }
        sIsRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.ad.intent.DEBUG_ON");
        filter.addAction("com.xiaomi.ad.intent.DEBUG_OFF");
        filter.addAction("com.xiaomi.ad.intent.STAGING_ON");
        filter.addAction("com.xiaomi.ad.intent.STAGING_OFF");
        // Only senders holding DUMP (the adb shell, not other apps) can switch the modes. From
        // Android 13 the receiver says that it takes broadcasts from outside the app.
        if (Build.VERSION.SDK_INT >= 33) {
            // Passing the background handler makes onReceive run on that handler's thread rather
            // than the main thread.
            GlobalHolder.getApplicationContext().registerReceiver(RECEIVER, filter, Manifest.permission.DUMP,
                    GlobalHolder.getBackgroundHandler(), Context.RECEIVER_EXPORTED);
        } else {
            GlobalHolder.getApplicationContext().registerReceiver(RECEIVER, filter, Manifest.permission.DUMP,
                    GlobalHolder.getBackgroundHandler());
        }
    }

    /**
     * 保存调试模式
     */
    static void saveDebuggerMode(Context app, String key, String action) {
        // apply queues the write and returns at once; MODE_PRIVATE limits the file to this app.
        app.getSharedPreferences(DEBUGGER_MODE_FILE, Context.MODE_PRIVATE).edit().putString(key, action).apply();
    }

    /**
     * 获取存储的调试模式
     */
    private static String getSavedDebuggerMode(Context context, String key) {
        // Defaults to an empty string so callers can compare with equals without a null check.
        return context.getSharedPreferences(DEBUGGER_MODE_FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
