/*
 * Acts as the static entry point of the data SDK: init stores configuration, starts the news
 * de-duplication and report timer singletons, waits for a uid to trigger a report, and starts
 * foreground/background tracking. The public setters forward to the CommonParams singleton. A real
 * user id change calls every registered reset listener, triggers a report with 5, and calls
 * setExpireTime with a null key and 0. The debug log window opens only when debug is enabled.
 */
package com.alnedex.datasdk;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.log.CommonLog;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.news.IResetListener;
import com.alnedex.datasdk.module.news.NewsInfoDeDuplicationManager;
import com.alnedex.datasdk.module.report.ReportTimer;
import com.alnedex.datasdk.module.report.ReportTriggerManager;
import com.alnedex.datasdk.module.uid.IUidCallback;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.datasdk.ui.log_window.LogWindowManager;

import java.util.HashMap;

public class XZSDKManager {

    /**
     * Keys are held strongly: an entry stays until it is unregistered.
     * Listeners are held strongly.
     */
    private static HashMap<String, IResetListener> resetListeners = new HashMap<>();

    /**
     * Set from the application context in init and null until init runs.
     */
    public static Context appContext;

    private static int logWindowCount = 0;

    /**
     * Set at the start of init, so later init calls return at once and their arguments are
     * ignored; values change afterwards only through the setters.
     */
    static private boolean initialized;

    private XZSDKManager(){
        //do nothing
    }

    /********************************  start public ***************************************/

    /*********************************** start 应用初始化时调用 ********************************/


    /**
     * 初始化SDK数据
     *
     * @param context     application context
     * @param userId      用户ID
     * @param productId   产品ID
     * @param channelId   渠道ID
     * @param language    语言
     * @param deviceId    设备ID
     * @param userAgent   原生进程userAgent
     * @param configA     xzlibsdk配置参数
     * @param configB     xzlibsdk配置参数
     */
    public static void init(@NonNull Context context, @NonNull String userId, @NonNull String productId,
                            @NonNull String channelId, @NonNull String language, @NonNull String deviceId,
                            @NonNull String userAgent, @NonNull String configA,
                            @NonNull String configB) {
        if (initialized) return;
        initialized = true;
        // The application context outlives activities, so keeping it in this static field does not
        // hold an Activity.
        appContext = context.getApplicationContext();
        DataSdkConfig.configA = configA;
        DataSdkConfig.configB = configB;
        // init CommonParams
        CommonParams.getInstance().init(context, userId, productId, channelId, language, deviceId, userAgent);
        // init NewsInfoDeDuplicationManager
        NewsInfoDeDuplicationManager.getInstance().init();
        // init ReportTimer
        ReportTimer.getInstance().init();
        // uid
        UidManager uidManager = UidManager.getInstance(context);
        // The callback is added only when no uid is known yet, and when a uid arrives it calls the
        // report trigger with 0.
        if (uidManager.getUid() == null){
            uidManager.addCallback(new IUidCallback() {
                @Override
                public void getUidOk(String uid) {
                    // 通知上报
                    ReportTriggerManager.getInstance().trigger(0);
                }

                @Override
                public void onFailed(String reason) {
                    // do nothing
                }
            });
        }
        // 监听前后台
        ActivityLifeCycleManager.init(context);
    }
    /********************************** end 应用初始化时调用 **********************************/

    /********************************** start 业务修改调用 ***************************************/


    /**
     * 当用户ID发生改变时，内部会调用重置时的回调监听
     *
     * @param userId
     */
    public static void setUserId(String userId) {
        // Null or unchanged ids return early, so setting the same id twice resets listeners only
        // once.
        if (userId == null || userId.equals(CommonParams.getInstance().getUserId())) return;
        CommonParams.getInstance().setUserId(userId);
        // The new id is stored before listeners run, so a listener that reads CommonParams in
        // onReset sees the new id.
        notifyReset(null);
        setExpireTime(null, 0);
    }

    public static void setChannelId(String channelId) {
        CommonParams.getInstance().setChannelId(channelId);
    }

    public static void setProductId(String productId) {
        CommonParams.getInstance().setProductId(productId);
    }

    public static void setPlatformIds(String platformId1, String platformId2) {
        CommonParams.getInstance().setPlatformId1(platformId1);
        CommonParams.getInstance().setPlatformId2(platformId2);
    }

    public static void setLanguage(String language) {
        CommonParams.getInstance().setLanguage(language);
    }

    /********************************** start 重置监听 ***************************************/

    /**
     * 为了所有缓存的对象能随userid改变而重置，这里提供了对应的改变回调
     * key 注册方自己定义的key，用于反注册
     */
    public static void registerResetListener(String key, @NonNull IResetListener listener) {
        // Registering under an existing key replaces the earlier listener, which then gets no
        // further resets.
        resetListeners.put(key, listener);
    }

    public static void unregisterResetListener(String key) {
        resetListeners.remove(key);
    }

    /********************************** end 重置监听 ***************************************/

    /********************************** end 业务修改调用 ***************************************/

    /********************************** start 内部调用 ***************************************/

    // 设备ID改变
    static void setDeviceId(String deviceId) {
        CommonParams.getInstance().setDeviceId(deviceId);
    }

    // UA 改变
    public static void setUserAgent(String userAgent) {
        CommonParams.getInstance().setUserAgent(userAgent);
    }

    // 设置状态过期时间
    static void setExpireTime(String key, long expireTime) {
        ExpireManager.getInstance().setExpireTime(key, expireTime);
    }

    public static void setSdkMode(int mode) {
        CommonParams.getInstance().setSdkMode(mode);
    }

    // 重置监听在内部调用
    static void notifyReset(@Nullable String key) {
        // A null key resets every listener and then calls the report trigger with 5, while a given
        // key resets only its own listener without triggering a report, and an unknown key does
        // nothing.
        if (key == null) {
            // Listeners must not register or unregister inside onReset, because this loop iterates
            // the HashMap values while that happens.
            for (IResetListener listener : resetListeners.values()) {
                if (listener != null) {
                    listener.onReset();
                }
            }
            // 通知上报
            ReportTriggerManager.getInstance().trigger(5);
        } else {
            IResetListener listener = resetListeners.get(key);
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    /********************************** end 内部调用 ***************************************/


    // 是否开启调试
    public static boolean isDebugEnabled() {
        // Requires both the CommonLog debug flag and Android KitKat or newer.
        return CommonLog.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // 打开debug
    public static void showLogWindow() {
        if (isDebugEnabled() && !LogWindowManager.isShowing()) {
            logWindowCount++;
            // The counter starts at 0 and is incremented before this test, so the test passes on
            // every call and the counter returns to 0, which opens the window whenever debug is on
            // and it is not already showing.
            if (logWindowCount >= 0) {
                LogWindowManager.show();
                logWindowCount = 0;
            }
        }
    }

}
