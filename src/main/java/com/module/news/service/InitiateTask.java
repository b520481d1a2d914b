/*
 * Runs the app's startup and refresh network jobs on one background HandlerThread, with one bit
 * per job, and shuts that thread down after a quiet period. Public request methods increase a
 * sequence counter and post a message whose what is a job bit, or TASK_MASK for the full set.
 * ServiceHandler hands that message to runTask, which either runs one job or, through
 * runAllPending, walks the job list in a fixed order with a pause between jobs. Jobs start
 * asynchronous XZDataAgent and helper calls, and most success callbacks set the job's bit in the
 * static completedMask so later passes skip it until reset(). Every run posts a delayed idle
 * message stamped with the current sequence; if no newer request arrives first, the handler calls
 * release(), which quits the looper and drops the singleton.
 */
package com.module.news.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.misadex.extra.DuplicateRemoval;
import com.misadex.setting.AdConfigInfo;
import com.misadex.setting.AdSetting;
import com.bumptech.glide.Glide;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.MutableBoolean;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.SettingInfo;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.module.uid.IUidCallback;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.ReSubmitRequestUtil;
import com.module.base.application.SettingManager;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.util.CircleUtil;
import com.module.base.config.ConfigCard;
import com.module.base.config.ConfigFlag;
import com.module.base.config.ConfigFlv;
import com.module.base.config.ConfigGuide;
import com.module.base.config.ConfigGuideTraffic;
import com.module.base.config.ConfigH5NativeStyle;
import com.module.base.config.ConfigIcon;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSet;
import com.module.base.config.ConfigSplash;
import com.module.base.config.ConfigTheme;
import com.module.base.config.SettingInfoConfig;
import com.module.base.push.gcm.PushMessageHandler;
import com.module.base.push.gcm.model.PushMessage;
import com.module.base.update.AccountDao;
import com.module.base.update.VersionData;
import com.module.base.user.model.User;
import com.module.base.weather.model.WeatherInfo;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.lock.biz.LockSourceCardManager;
import com.module.news.search.SearchCache;
import com.module.news.util.PushDataHelper;
import com.open.appwall.AwMain;
import com.open.appwall.network.INetWorkListener;
import com.open.appwall.network.impl.AbsConfigNetWork;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. Construction starts the worker thread, so the first getInstance() call
 * creates a HandlerThread and later calls reuse it until release() or reset() clears instance.
 */
public class InitiateTask {
    /**
     * Each job constant is a distinct single bit, so jobs can be combined in completedMask and
     * runningMask; the same value is the Message.what that runTask switches on.
     */
    private static final int TASK_INTEREST_USER = 0x01;
    private static final int TASK_INTEREST_VIDEO = 0x02;
    private static final int TASK_INTEREST_ALL = 0x04;
    private static final int TASK_AD_CONFIG = 0x10;
    private static final int TASK_CONFIG_SET = 0x20;
    private static final int TASK_INCREMENT = 0x40;
    private static final int TASK_RESERVED = 0x80;
    private static final int TASK_SYNC_PUSHDATA = 0x100;
    private static final int TASK_TOKEN_REFRESH = 0x200;
    private static final int TASK_SETTING_INFO = 0x400;
    private static final int TASK_OFFLINE_PUSH = 0x800;
    private static final int TASK_WEATHER = 0x1000;
    private static final int TASK_HOTWORD = 0x2000;
    private static final int TASK_CIRCLE = 0x4000;
    private static final int TASK_CARD_TYPE5 = 0x8000;
    private static final int TASK_INTERESTKEYWORDS = 0x10000;
    private static final int TASK_GET_TASK_LIST = 0x20000;
    private static final int TASK_RESUBMIT = 0x40000;
    private static final int TASK_VERSION = 0x80000;
    /**
     * The underscores only group digits: 0x10_0000 equals 0x100000, the bit after TASK_VERSION,
     * and the following constants continue doubling up to 0x200_0000.
     */
    private static final int TASK_NEW_FRIEND_QUERY = 0x10_0000;
    private static final int TASK_LOCATE = 0x20_0000;//获取定位国家
    private static final int TASK_REGION = 0x40_0000;//地区数据拉取
    private static final int TASK_BILLBOARD = 0x80_0000;
    private static final int TASK_AUDIO = 0x100_0000;
    private static final int TASK_MINE_PRODUCT = 0x200_0000;
    // 所有有效任务位（不含 0x08），同时作为"全部执行"的消息 what
    private static final int TASK_MASK = 0x3FF_FFF7;


    /**
     * Same value as tickWhat, so removeMessages(tickWhat) in the request methods also cancels a
     * pending idle-timeout message.
     */
    private final static int TIMEOUT_MSG_WHAT = -10000;
    /**
     * Idle period in milliseconds after a single job before the thread is released; runAllPending
     * uses 30000 instead when it started two or more jobs.
     */
    private final static long TIMEOUT_MILLIS = 15000;
    /**
     * Set by startThread; volatile so request methods called from other threads read the looper
     * and handler written on the constructing thread.
     */
    private volatile Looper looper;
    private volatile ServiceHandler handler;
    /**
     * The what value that ServiceHandler treats as the idle timeout; equal to TIMEOUT_MSG_WHAT.
     */
    private final int tickWhat = -10000;
    /**
     * Incremented by every request method and stamped into arg1 of both request and timeout
     * messages. A timeout releases the thread only when its stamp still equals this value, meaning
     * no request came in after it was posted.
     */
    private volatile int sequence = 0;
    /**
     * Static, so finished jobs stay finished across release() and a new instance; only reset()
     * clears it. A bit is set by markDone, mostly from success callbacks.
     */
    private static int completedMask;
    /**
     * Bits for jobs whose request is in flight; only fetchRegion and fetchCircle use it, to avoid
     * sending a second request before the first one answers.
     */
    private static int runningMask;
    private static InitiateTask instance;
    /**
     * True when the version code stored for the current language differs from the app's own.
     * Several jobs then send "0" as their config version or reset their stored version.
     */
    private boolean versionChanged = false;
    /**
     * Makes checkVersionChanged run once per instance, on the first task message.
     */
    private boolean isVersionChecked = false;
    /**
     * Set by release(); runTask and each step of runAllPending check it, so no new job starts
     * after shutdown.
     */
    private boolean quit = false;

    /**
     * Private so instances come only from getInstance(); the worker thread exists from
     * construction on.
     */
    private InitiateTask() {
        startThread();
    }

    /**
     * Double-checked creation under the class lock. After release() sets instance to null, the
     * next call builds a fresh instance with a new thread and a new version check.
     */
    public static InitiateTask getInstance() {
        if (instance == null) {
            synchronized (InitiateTask.class) {
                if (instance == null) {
                    instance = new InitiateTask();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a HandlerThread and binds ServiceHandler to its looper. getLooper() blocks until that
     * thread's looper is ready, so handler can be used as soon as this returns.
     */
    public void startThread() {
        HandlerThread thread = new HandlerThread("InitiateTask" + "[InitiateTask]");
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new InitiateTask.ServiceHandler(this.looper);
    }

    /**
     * Sets quit before quitting the looper, so a pass already running on the thread stops at
     * runAllPending's next quit check. Clearing instance lets getInstance() build a new worker,
     * while completedMask and runningMask are left as they are.
     */
    public void release() {
        this.quit = true;
        this.looper.quit();
        instance = null;
    }

    /**
     * Posts TASK_MASK, which runTask routes to runAllPending. mode travels in arg2 and picks the
     * pause between jobs: 2 gives 1500 ms, any other value 500 ms. Removing tickWhat first keeps a
     * pending idle timeout from releasing the thread before this message is handled.
     */
    public void requestAllTasks(int mode) {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_MASK;
        msg.arg1 = sequence;
        msg.arg2 = mode;
        handler.sendMessage(msg);
    }

    /**
     * Same posting pattern for a single job; arg2 carries the job bit, which runTask does not read
     * for this job. If the ad config is already done, the message only reaches the isDone check.
     */
    public void requestAdConfig() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_AD_CONFIG;
        msg.arg1 = sequence;
        msg.arg2 = TASK_AD_CONFIG;
        handler.sendMessage(msg);
    }

    /**
     * Posts TASK_INCREMENT; when its bit is already in completedMask, runTask skips it without
     * restarting the idle timer.
     */
    public void requestIncrementConfig() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_INCREMENT;
        msg.arg1 = sequence;
        msg.arg2 = TASK_INCREMENT;
        handler.sendMessage(msg);
    }


    /**
     * The job still returns early when push messages are off or the server-given interval has not
     * passed; see fetchOfflinePush.
     */
    public void requestOfflinePush() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_OFFLINE_PUSH;
        msg.arg1 = sequence;
        msg.arg2 = TASK_OFFLINE_PUSH;
        handler.sendMessage(msg);
    }

    /**
     * The job's method onTokenRefreshNeeded has an empty body, so handling this message only calls
     * it and restarts the 15 s idle timer.
     */
    public void requestTokenRefresh() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_TOKEN_REFRESH;
        msg.arg1 = sequence;
        msg.arg2 = TASK_TOKEN_REFRESH;
        handler.sendMessage(msg);
    }

    /**
     * Also called from runAllPending; there the message waits in the queue until that pass
     * returns, because both run on the same thread.
     */
    public void requestResubmit() {//重新提交请求
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_RESUBMIT;//重新提交请求
        msg.arg1 = sequence;
        msg.arg2 = TASK_RESUBMIT;
        handler.sendMessage(msg);
    }

    /**
     * The job sends a request only when more than an hour separates now from the stored weather
     * time.
     */
    public void requestWeather() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_WEATHER;
        msg.arg1 = sequence;
        msg.arg2 = TASK_WEATHER;
        handler.sendMessage(msg);
    }

    /**
     * Requests a locate whose success also posts the country-changed event.
     */
    public void scheduleLocateRefresh() {
        scheduleLocate(true);
    }

    /**
     * arg2 is 1 when notifyChanged is true and 2 otherwise. runTask passes arg == 1 to
     * fetchLocation, which posts ACTION_LOCATE_COUNTRY_CHANGED only in that case.
     */
    public void scheduleLocate(boolean notifyChanged) {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_LOCATE;
        msg.arg1 = sequence;
        msg.arg2 = notifyChanged ? 1 : 2;
        handler.sendMessage(msg);
    }


    /**
     * Also called from the incremental config success callback when card type 2 is configured;
     * fetchCircle returns at once without card type 2.
     */
    public void requestCircle() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_CIRCLE;
        msg.arg1 = sequence;
        msg.arg2 = TASK_CIRCLE;
        handler.sendMessage(msg);
    }

    /**
     * loadCardType5 has an empty body, so this job never marks itself done and repeats on each
     * request.
     */
    public void requestCardType5() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_CARD_TYPE5;
        msg.arg1 = sequence;
        msg.arg2 = TASK_CARD_TYPE5;
        handler.sendMessage(msg);
    }

    /**
     * Re-requests region data; fetchRegion still skips it within the same week unless its force
     * flag is set.
     */
    public void requestRegion() {
        sequence++;
        handler.removeMessages(tickWhat);
        Message msg = handler.obtainMessage();
        msg.what = TASK_REGION;
        msg.arg1 = sequence;
        msg.arg2 = TASK_REGION;
        handler.sendMessage(msg);
    }

    /**
     * Clears both static masks so every job is eligible again, then releases the current worker if
     * one exists; the next getInstance() starts a new one.
     */
    public static void reset() {
        completedMask = 0;
        runningMask = 0;
        if (instance != null) {
            instance.release();
        }
    }

    /**
     * The key is the current language followed by "_versionCode". fetchConfigSet writes the
     * current version code under the same key after storing a versioned config set, so once that
     * succeeds the next instance sees versionChanged as false.
     */
    private void checkVersionChanged() {
        String versionCodeKey = LanguageSetting.getLanguage(BaseMainApplication.getInstance()) + "_versionCode";
        int lastVersionCode = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(), versionCodeKey);
        int versionCode = BaseMainApplication.getInstance().getVersionCode();
        this.versionChanged = lastVersionCode != versionCode;
    }


    /**
     * Runs on the handler thread. The version check happens here rather than in the constructor,
     * so it reads the language and stored code at the time of the first job.
     */
    private void onTaskMessage(int what, int arg) {
        if (!this.isVersionChecked) {
            this.checkVersionChanged();
            this.isVersionChecked = true;
        }
        this.runTask(what, arg);
    }

    /**
     * After release() this only posts an immediate timeout and returns. A job bit runs that one
     * job when isDone says it is unfinished and restarts the 15 s idle timer; a finished job is
     * ignored and leaves the timer alone. Any other what, including TASK_MASK, goes to
     * runAllPending with arg as its mode.
     */
    private void runTask(int task, int arg) {
        if (this.quit) {
            this.postTimeoutMessage(0L);
            return;
        }
        switch (task) {
            case TASK_GET_TASK_LIST:
                if (!this.isDone(TASK_GET_TASK_LIST)) {
                    fetchTaskList();
                    this.scheduleTimeout();
                }
                break;
            case TASK_INTEREST_USER:
                if (!this.isDone(TASK_INTEREST_USER)) {
                    syncInterestUser();
                    this.scheduleTimeout();
                }
                break;
            case TASK_INTEREST_VIDEO:
                if (!this.isDone(TASK_INTEREST_VIDEO)) {
                    syncInterestVideo();
                    this.scheduleTimeout();
                }
                break;
            case TASK_INTEREST_ALL:
                if (!this.isDone(TASK_INTEREST_ALL)) {
                    syncInterestAll();
                    this.scheduleTimeout();
                }
                break;
            case TASK_AD_CONFIG:
                if (!this.isDone(TASK_AD_CONFIG)) {
                    fetchAdConfig();
                    this.scheduleTimeout();
                }
                break;
            case TASK_CONFIG_SET:
                if (!this.isDone(TASK_CONFIG_SET)) {
                    fetchConfigSet();
                    this.scheduleTimeout();
                }
                break;
            case TASK_INCREMENT:
                if (!this.isDone(TASK_INCREMENT)) {
                    fetchIncrementConfig();
                    this.scheduleTimeout();
                }
                break;
            case TASK_RESERVED:
                if (!this.isDone(TASK_RESERVED)) {
                    runReservedTask();
                    this.scheduleTimeout();
                }
                break;
            case TASK_SYNC_PUSHDATA:
                if (!this.isDone(TASK_SYNC_PUSHDATA)) {
                    syncPushData();
                    this.scheduleTimeout();
                }
                break;
            case TASK_TOKEN_REFRESH:
                if (!this.isDone(TASK_TOKEN_REFRESH)) {
                    onTokenRefreshNeeded();
                    this.scheduleTimeout();
                }
                break;
            case TASK_SETTING_INFO:
                if (!this.isDone(TASK_SETTING_INFO)) {
                    fetchSettingInfo();
                    this.scheduleTimeout();
                }
                break;
            case TASK_OFFLINE_PUSH:
                if (!this.isDone(TASK_OFFLINE_PUSH)) {
                    fetchOfflinePush();
                    this.scheduleTimeout();
                }
                break;
            case TASK_HOTWORD:
                if (!this.isDone(TASK_HOTWORD)) {
                    fetchHotWords();
                    this.scheduleTimeout();
                }
                break;
            case TASK_CIRCLE:
                if (!this.isDone(TASK_CIRCLE)) {
                    fetchCircle();
                    this.scheduleTimeout();
                }
                break;
            case TASK_CARD_TYPE5:
                if (!this.isDone(TASK_CARD_TYPE5)) {
                    loadCardType5();
                    this.scheduleTimeout();
                }
                break;
            case TASK_INTERESTKEYWORDS:
                if (!this.isDone(TASK_INTERESTKEYWORDS)) {
                    fetchInterestKeywords();
                    this.scheduleTimeout();
                }
                break;
            case TASK_VERSION:
                if (!this.isDone(TASK_VERSION)) {
                    fetchVersion();
                    this.scheduleTimeout();
                }
                break;
            case TASK_RESUBMIT://重新提交
                if (!this.isDone(TASK_RESUBMIT)) {
                    resubmitPending();
                    this.scheduleTimeout();
                }
                break;
            case TASK_WEATHER:
                if (!this.isDone(TASK_WEATHER)) {
                    fetchWeather();
                    this.scheduleTimeout();
                }
                break;

            case TASK_NEW_FRIEND_QUERY:
                if (!this.isDone(TASK_NEW_FRIEND_QUERY)) {
                    queryNewFriendSource();
                    this.scheduleTimeout();
                }
                break;
            // arg is 1 only when scheduleLocate was called with notifyChanged true; runAllPending
            // calls fetchLocation(true) directly instead.
            case TASK_LOCATE: //定位国家
                if (!this.isDone(TASK_LOCATE)) {
                    fetchLocation(arg == 1);
                    this.scheduleTimeout();
                }
                break;
            case TASK_REGION: //地区数据更新
                if (!this.isDone(TASK_REGION)) {
                    fetchRegion();
                    this.scheduleTimeout();
                }
                break;
            case TASK_BILLBOARD:
                if (!this.isDone(TASK_BILLBOARD)) {
                    loadBillboard();
                    this.scheduleTimeout();
                }
                break;
            case TASK_AUDIO:
                if (!this.isDone(TASK_AUDIO)) {
                    loadAudioList();
                    this.scheduleTimeout();
                }
                break;
            case TASK_MINE_PRODUCT:
                if (!this.isDone(TASK_MINE_PRODUCT)) {
                    loadMineProduct();
                    this.scheduleTimeout();
                }
                break;
            default:
                this.runAllPending(arg);
                break;
        }
    }

    /**
     * Calls each unfinished job in a fixed order on the handler thread and sleeps delay
     * milliseconds after every one except the first (locate), spacing the requests out. A job
     * counts toward runCount whether or not it actually sends anything. Jobs with empty bodies, or
     * that never call markDone, are called again on every pass, each still costing one sleep.
     */
    private void runAllPending(int arg) {
        long delay;
        // Example: with all 24 sleeping jobs unfinished, mode 2 blocks this thread for at least 24
        // × 1500 ms = 36 s, and any other mode for 24 × 500 ms = 12 s.
        if (arg == 2) {
            delay = 1500L;
        } else {
            delay = 500L;
        }
        int runCount = 0;
        // quit is rechecked before every job, so release() from another thread stops the pass
        // between steps rather than in the middle of one.
        if (!this.quit && !this.isDone(TASK_LOCATE)) {
            fetchLocation(true);
            runCount++;
        }
        if (!this.quit && !this.isDone(TASK_INTEREST_USER)) {
            syncInterestUser();
            runCount++;
            // InterruptedException is only printed and the interrupt status is not restored, so
            // the pass continues with the next job.
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_INTEREST_VIDEO)) {
            syncInterestVideo();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_INTEREST_ALL)) {
            this.syncInterestAll();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_AD_CONFIG)) {
            this.fetchAdConfig();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_CONFIG_SET)) {
            this.fetchConfigSet();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_INCREMENT)) {
            this.fetchIncrementConfig();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_RESERVED)) {
            this.runReservedTask();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_SYNC_PUSHDATA)) {
            this.syncPushData();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_TOKEN_REFRESH)) {
            this.onTokenRefreshNeeded();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_SETTING_INFO)) {
            this.fetchSettingInfo();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_OFFLINE_PUSH)) {
            this.fetchOfflinePush();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_WEATHER)) {
            this.fetchWeather();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_HOTWORD)) {
            this.fetchHotWords();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_CIRCLE)) {
            this.fetchCircle();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_CARD_TYPE5)) {
            this.loadCardType5();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_INTERESTKEYWORDS)) {
            this.fetchInterestKeywords();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_GET_TASK_LIST)) {
            this.fetchTaskList();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Posts a TASK_RESUBMIT message instead of calling resubmitPending directly. That also
        // increments sequence, so the timeout posted at the end of this pass carries the newer
        // value; the queued message runs after this pass returns.
        if (!this.quit && !this.isDone(TASK_RESUBMIT)) {
            this.requestResubmit();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_VERSION)) {
            this.fetchVersion();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_NEW_FRIEND_QUERY)) {
            this.queryNewFriendSource();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // 地区数据更新
        if (!this.quit && !this.isDone(TASK_REGION)) {
            this.fetchRegion();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_BILLBOARD)) {
            this.loadBillboard();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_AUDIO)) {
            this.loadAudioList();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (!this.quit && !this.isDone(TASK_MINE_PRODUCT)) {
            this.loadMineProduct();
            runCount++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        // Example: a pass in which only fetchLocation ran has runCount 1 and gets a 15 s timeout,
        // while two or more jobs give 30 s.
        if (!this.quit) {
            this.postTimeoutMessage(runCount >= 2 ? 30000L : TIMEOUT_MILLIS);
        }

    }

    /**
     * Shared by every single-job branch of runTask.
     */
    private void scheduleTimeout() {
        this.postTimeoutMessage(TIMEOUT_MILLIS);
    }

    /**
     * Removes any earlier timeout first, so at most one is queued. The message takes the current
     * sequence, and ServiceHandler acts on it only if sequence has not moved on by the time it is
     * delivered.
     */
    private void postTimeoutMessage(long delayMillis) {
        this.handler.removeMessages(TIMEOUT_MSG_WHAT);
        Message msg = this.handler.obtainMessage();
        msg.what = TIMEOUT_MSG_WHAT;
        msg.arg1 = sequence;
        this.handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * A bit outside TASK_MASK is reported done, so it never runs; a bit inside is done only when
     * set in completedMask. Example: isDone(0x08) is true because 0x08 & 0x3FF_FFF7 is 0, while
     * isDone(TASK_WEATHER) depends on bit 0x1000 of completedMask. A multi-bit argument needs all
     * of its bits set.
     */
    private boolean isDone(int task) {
        return (task & TASK_MASK) != task || (completedMask & task) == task;
    }

    /**
     * Called from callbacks and from queryNewFriendSource; a set bit stays until reset().
     */
    private void markDone(int task) {
        completedMask |= task;
    }

    /**
     * True while the bit is clear in runningMask, meaning no request for this job is in flight.
     */
    private boolean needsRun(int task) {
        return (runningMask & task) != task;
    }

    private void markRunning(int task) {
        runningMask |= task;
    }

    /**
     * Clears only the given bits; example: runningMask 0x404000 with task 0x4000 becomes 0x400000.
     */
    private void markNotRunning(int task) {
        runningMask = (~task) & runningMask;
    }

    /**
     * Resolves both paths with getCanonicalPath, which collapses "." and ".." and follows symbolic
     * links, and accepts the name only if the result lies strictly below the directory. Example:
     * dir "/files/css/" with "a.css" gives "/files/css/a.css", accepted, while "../a.css" resolves
     * to "/files/a.css", rejected. A null dir, an empty name or an IOException gives false.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        if (dir == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // ================== Task implementations ==================

    /**
     * syncInterestUser: 同步用户兴趣数据
     * <p>
     * 逻辑：当天已同步且无强制标记时使用本地数据，否则重新请求用户兴趣
     */
    private void syncInterestUser() {
        // Only a successful response marks this job done. The local-data branch at the end never
        // calls markDone, so each later pass repeats the date check.
        final Context context = BaseMainApplication.getInstance();

        // After an app update the stored version is reset to "0", so the request below sends "0"
        // instead of the version saved before the update.
        if (versionChanged) {
            SharedPreferenceStorage.putValue(context, InterestTools.getUserVersionKey(context), "0");
        }
        if (InterestTools.needUpdateUser || !DatesUtils.areSameDayMill(System.currentTimeMillis(), SharedPreferenceStorage.getLong(context, InterestTools.getUserTimeKey(context)))) {
            // uid here holds the value stored under the user version key; an empty value is sent
            // as "0".
            String uid = SharedPreferenceStorage.getString(context, InterestTools.getUserVersionKey(context));
            if (TextUtils.isEmpty(uid)) uid = "0";
            XZDataAgent.loadPersonalChannels(uid, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    // The fetch time is saved as soon as a response is parsed, before its content
                    // is checked, so even an empty list counts as today's sync.
                    SharedPreferenceStorage.putValue(context, InterestTools.getUserTimeKey(context), System.currentTimeMillis());
                    ArrayList<UserInterest> interests = UserInterest.Parser.parse(response);
                    InterestTools.saveUserInterests(context, response);
                    // A non-empty list records that server interests exist; an empty one falls
                    // back to the local interests.
                    if (interests.size() > 0) {
                        InterestTools.setHasUserInterests(context, true);
                    } else {
                        InterestTools.useLocalUserInterests(context);
                    }
                    return interests;
                }

                @Override
                public void onSuccess(Result result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_USER");
                    // The list returned by parseResponse arrives here as the result data and goes
                    // to observers under "data2".
                    bundle.putParcelableArrayList("data2", (ArrayList) result.getData());
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_USER", null, bundle);
                    markDone(TASK_INTEREST_USER);
                }

                // Failure leaves the job bit clear, so the next pass calls this method again;
                // needUpdateUser is false by then, so it requests again only while the stored
                // fetch time is not today.
                @Override
                public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
                }
            });
            // Cleared as soon as the request is issued, not when it answers.
            InterestTools.needUpdateUser = false;
        } else {
            InterestTools.useLocalUserInterests(context);
        }
    }

    /**
     * syncInterestVideo: 同步视频兴趣数据
     */
    private void syncInterestVideo() {
        // Unlike the user list, a same-day check that passes returns with no local fallback, no
        // event and no markDone.
        final Context context = BaseMainApplication.getInstance();
        if (this.versionChanged) {
            SharedPreferenceStorage.putValue(context, InterestTools.getVideoVersionKey(context), "0");
        }
        if (!InterestTools.needUpdateVideo && DatesUtils.areSameDayMill(System.currentTimeMillis(), SharedPreferenceStorage.getLong(context, InterestTools.getVideoTimeKey(context)))) {
            return;
        }
        String uid = SharedPreferenceStorage.getString(context, InterestTools.getVideoVersionKey(context));
        if (TextUtils.isEmpty(uid)) uid = "0";
        XZDataAgent.loadVideoChannels(uid, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                // As with the user list, the time is saved on any parsed response, empty or not.
                SharedPreferenceStorage.putValue(context, InterestTools.getVideoTimeKey(context), System.currentTimeMillis());
                ArrayList<UserInterest> videos = UserInterest.Parser.parse(response);
                InterestTools.saveVideoInterests(context, response);
                return videos;
            }

            @Override
            public void onSuccess(Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("data", "ACTION_UPDATE_INTEREST_VIDEO");
                bundle.putParcelableArrayList("data2", (ArrayList) result.getData());
                EventEye.notifyObservers("ACTION_UPDATE_INTEREST_VIDEO", null, bundle);
                markDone(TASK_INTEREST_VIDEO);
            }

            @Override
            public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
            }
        });


        // Cleared once the request is issued, regardless of its outcome.
        InterestTools.needUpdateVideo = false;
    }

    /**
     * syncInterestAll: 同步全部兴趣数据
     */
    private void syncInterestAll() {
        // When neither forced nor stale, the method does nothing and the job stays unfinished for
        // the next pass.
        final Context context = BaseMainApplication.getInstance();
        if (this.versionChanged) {
            SharedPreferenceStorage.putValue(context, InterestTools.getAllVersionKey(context), "0");
        }
        if (InterestTools.needUpdateAll || !DatesUtils.areSameDayMill(System.currentTimeMillis(), SharedPreferenceStorage.getLong(context, InterestTools.getAllTimeKey(context)))) {
            String uid = SharedPreferenceStorage.getString(context, InterestTools.getAllVersionKey(context));
            if (TextUtils.isEmpty(uid)) uid = "0";

            XZDataAgent.loadAllChannels(uid, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    SharedPreferenceStorage.putValue(context, InterestTools.getAllTimeKey(context), System.currentTimeMillis());
                    ArrayList<UserInterest> interests = UserInterest.Parser.parse(response);
                    InterestTools.saveAllInterests(context, response);
                    // Merges the freshly parsed list into the current channel list from
                    // InterestTools.getChannels, called with no listener, before observers are
                    // notified.
                    InterestTools.updateChannels(context, interests, InterestTools.getChannels(context, (InterestTools.IGetChannelListener) null));
                    return interests;
                }

                @Override
                public void onSuccess(Result result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ACTION_UPDATE_INTEREST_ALL");
                    // Unlike the other two interest events, no list is attached to this one.
                    EventEye.notifyObservers("ACTION_UPDATE_INTEREST_ALL", null, bundle);
                    markDone(TASK_INTEREST_ALL);
                }

                @Override
                public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
                }
            });
            InterestTools.needUpdateAll = false;
        }
    }

    /**
     * fetchAdConfig: 获取广告配置
     */
    private void fetchAdConfig() {
        // The version sent is "0" when the app version changed, no config is loaded, or its ver is
        // empty; otherwise it is the loaded config's ver.
        final Context context = BaseMainApplication.getInstance();

        AdConfigInfo currentConfig = AdSetting.getInstance().getConfigInfo();
        String configVer = (this.versionChanged || currentConfig == null || TextUtils.isEmpty(currentConfig.ver)) ? "0" : currentConfig.ver;
        XZDataAgent.getAdConfig(configVer, DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight(), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                // With a local config enabled the response is ignored and null becomes the result,
                // so onSuccess neither applies nor broadcasts anything but still marks the job
                // done.
                if (AdSetting.getInstance().isLocalConfigEnabled()) {
                    return null;
                }
                AdConfigInfo parsed = AdConfigInfo.Parser.parse(response);
                if (parsed != null && !TextUtils.isEmpty(parsed.ver)) {
                    // Only a config carrying a version is stored, as the raw response JSON; an
                    // unversioned response leaves the stored config untouched.
                    AdSetting.getInstance().saveConfig(context, response.toString());
                }
                return parsed;
            }

            @Override
            public void onSuccess(Result result) {
                AdConfigInfo parsed = (AdConfigInfo) result.getData();
                if (parsed != null && !TextUtils.isEmpty(parsed.ver)) {
                    AdSetting.getInstance().setConfigInfo(parsed);
                    EventEye.notifyObservers("ACTION_ON_AD_CONFIG_UPDATE", null, null);
                }
                // Reached on every success callback, even when the data is null or unversioned.
                markDone(TASK_AD_CONFIG);
            }

            @Override
            public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
            }
        });


    }

    /**
     * fetchConfigSet: 获取基础配置集，并下载其中的图片资源
     */
    private void fetchConfigSet() {
        // language and versionCodeKey are captured before the request, so the version code is
        // stored under the language active when the request was made.
        final Context context = BaseMainApplication.getInstance();
        final String language = LanguageSetting.getLanguage(context);
        final String versionCodeKey = language + "_versionCode";
        final int versionCode = BaseMainApplication.getInstance().getVersionCode();

        String configVersion = "0";
        // Same "0" rule as fetchAdConfig, based on the configSet held by ConfigMgr.
        if (!this.versionChanged && ConfigMgr.getInstance(context).configSet != null && !TextUtils.isEmpty(ConfigMgr.getInstance(context).configSet.ver)) {
            configVersion = ConfigMgr.getInstance(context).configSet.ver;
        }

        int screenWidth = DeviceConfig.getDeviceWidth();
        int screenHeight = DeviceConfig.getDeviceHeight();

        XZDataAgent.getSwitchConfig(configVersion, null, screenWidth + "", screenHeight + "", null, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                // A MutableBoolean rather than a local boolean, because the anonymous
                // IImageChanged below reads it and Java lets inner classes capture only
                // effectively final locals.
                MutableBoolean isModified = new MutableBoolean(false);
                ConfigSet set = ConfigSet.Parser.parse(response);
                if (set != null && !TextUtils.isEmpty(set.ver)) {
                    isModified.value = true;
                    ConfigMgr.getInstance(context).configSet = set;
                    // Stores the raw JSON per language and writes the current version code, which
                    // checkVersionChanged compares against in the next instance.
                    ConfigMgr.getInstance(context).storeConfigs(context, language, response.toString());
                    SharedPreferenceStorage.putValue(context, versionCodeKey, versionCode);
                }
                // Runs on every response, even one without a version, so the images of the config
                // already loaded are still checked and fetched.
                downloadConfigImages(context, new IImageChanged() {
                    @Override
                    public void onImageChanged(boolean isChanged) {
                        if (isModified.value || isChanged) {
                            // ConfigFlag.reload() goes through BaseMainApplication.postDelayed
                            // with zero delay instead of running on the download thread.
                            BaseMainApplication.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ConfigFlag.reload();
                                }
                            }, 0L);
                        }
                    }
                });
                // Always returns true; onSuccess only marks the job done and does not wait for the
                // image thread.
                return true;
            }

            @Override
            public void onSuccess(Result result) {
                markDone(TASK_CONFIG_SET);
            }

            // Runs on a new plain Thread, so downloads that block on Glide's get() hold up neither
            // this callback nor the handler thread. It reads the splash, icon and flag configs
            // from ConfigMgr and builds parallel lists of MD5 keys, URLs and target paths. It then
            // deletes files in the config directory that match no key and downloads each missing
            // target.
            void downloadConfigImages(final Context context, final IImageChanged callBack) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            ConfigSplash splash = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getSplash();
                            ConfigIcon icon = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getIcon();
                            ConfigFlag flags = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFlag();
                            boolean isChanged = false;
                            // lens only presizes the three lists to the total number of images.
                            int lens = 0;
                            lens += (splash != null && splash.images != null) ? splash.images.size() : 0;
                            lens += (icon != null && icon.images != null) ? icon.images.size() : 0;
                            lens += (flags != null && flags.items != null) ? flags.items.size() : 0;
                            List<String> keys = new ArrayList<String>(lens);
                            List<String> images = new ArrayList<String>(lens);
                            List<String> paths = new ArrayList<String>(lens);
                            String image;
                            String path;
                            if (splash != null && splash.images != null && splash.images.size() > 0) {
                                int length = splash.images.size();
                                for (int i = 0; i < length; i++) {
                                    image = splash.images.get(i).imageUrl;
                                    path = ConfigSplash.getImageFilePath(BaseMainApplication.getInstance(), image);
                                    keys.add(MD5Util.getMD5(image));
                                    images.add(image);
                                    paths.add(path);
                                }
                            }
                            if (icon != null && icon.images != null && icon.images.size() > 0) {
                                int length = icon.images.size();
                                for (int i = 0; i < length; i++) {
                                    image = icon.images.get(i).imageUrl;
                                    // Icon images also take their path from ConfigSplash's helper.
                                    path = ConfigSplash.getImageFilePath(BaseMainApplication.getInstance(), image);
                                    keys.add(MD5Util.getMD5(image));
                                    images.add(image);
                                    paths.add(path);
                                }
                            }

                            if (flags != null && flags.items != null && flags.items.size() > 0) {
                                int length = flags.items.size();
                                for (int i = 0; i < length; i++) {
                                    image = flags.items.valueAt(i).imageUrl;
                                    path = ConfigFlag.getImagePath(BaseMainApplication.getInstance(), image);
                                    keys.add(MD5Util.getMD5(image));
                                    images.add(image);
                                    paths.add(path);
                                }
                            }

                            // 删除不再被配置引用的旧文件
                            File filePath = new File(BaseMainApplication.getInstance().getFilesDir().getPath() + "/config");
                            File[] files = filePath.listFiles();
                            if (files != null) {
                                int sizeFiles = keys.size();
                                for (int i = 0; i < sizeFiles; i++) {
                                    int lenFiles = files.length;
                                    for (int j = 0; j < lenFiles; j++) {
                                        if (files[j] != null && keys.get(i).equals(files[j].getName())) {
                                            // A null slot marks the file as still referenced;
                                            // break stops at the first match.
                                            files[j] = null;
                                            break;
                                        }
                                    }
                                }
                                for (File file : files) {
                                    if (file != null) {
                                        file.delete();
                                    }
                                }
                            }

                            //遍历下载没有的图片资源
                            for (int i = 0; i < images.size(); i++) {
                                // A target counts as changed whenever its file is missing, even if
                                // the URL is empty or the download throws, so the callback may
                                // reload flags without any new image.
                                if (!FileUtil.fileIsExist(paths.get(i))) {
                                    try {
                                        if (!TextUtils.isEmpty(images.get(i))) {
                                            // Integer.MIN_VALUE for both sizes is Glide's
                                            // original-size value; get() blocks this thread until
                                            // the file is cached, and the cached file is then
                                            // copied to the target path.
                                            FileUtil.copyFile(Glide.with(context).load(images.get(i)).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get(), paths.get(i));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    isChanged = true;
                                }
                            }
                            if (callBack != null) {
                                callBack.onImageChanged(isChanged);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

            @Override
            public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
            }
        });
    }

    /**
     * fetchRegion: 获取地区信息
     * <p>
     * 逻辑：请求地区数据并写入缓存，更新时间戳与强制加载标记
     */
    private void fetchRegion() {
        // Defaults of -1 for no saved time and true for the force flag make the first run always
        // request.
        long regioncode_save = SharedPreferenceStorage.getValue(BaseMainApplication.getInstance(), "K_region_save", (long) -1);
        boolean region_force_load = SharedPreferenceStorage.getValue(BaseMainApplication.getInstance(), "K_region_force_load", true);
        long current_time = System.currentTimeMillis();
        // dir_path is the JSON file that receives the response's data field.
        String dir_path = BaseMainApplication.getInstance().getFilesDir() + "/" + "regioncode" + ".json";
        // 正在请求中则不重复请求
        if (!this.needsRun(TASK_REGION)) {
            return;
        }
        LogFactory.createLog().i("%s-get_region_address()", InitiateTask.class.getSimpleName());
        // 强制加载，或者不在同一周
        if (region_force_load || regioncode_save == -1 || !DatesUtils.areSameWeekMill(regioncode_save, current_time)) {
            // The running bit is set before the request and cleared in both callbacks, so a call
            // made while the request is pending returns at needsRun above.
            this.markRunning(TASK_REGION);

            XZDataAgent.getAllCountries(new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    boolean result = false;
                    // A null response yields false and leaves the file, the saved time and the
                    // force flag unchanged.
                    if (response != null) {
                        // 地区
                        FileUtil.writeFile(dir_path, response.optString("data"));
                        // 时间
                        SharedPreferenceStorage.putValue(BaseMainApplication.getInstance(), "K_region_save", current_time);
                        // 强制加载
                        SharedPreferenceStorage.putValue(BaseMainApplication.getInstance(), "K_region_force_load", false);
                        result = true;
                    }
                    return result;
                }

                @Override
                public void onSuccess(Result result) {
                    // Success marks the job done even if parseResponse returned false.
                    markDone(TASK_REGION);
                    markNotRunning(TASK_REGION);
                }

                @Override
                public void onFailure(int errorCode, JSONObject result, String errorMsg) {
                    // Failure also marks the job done, so no later pass retries it until reset();
                    // because the saved time and force flag are unchanged, the first call after
                    // reset() requests again.
                    markDone(TASK_REGION);
                    markNotRunning(TASK_REGION);
                }

            });
        }
    }

    /**
     * fetchIncrementConfig: 获取增量配置
     */
    private void fetchIncrementConfig() {
        // Hands the request to AwMain.loadConfig with an IncrementConfigNetWork; versionChanged
        // becomes the constructor's isFresh argument.
        BaseMainApplication application = BaseMainApplication.getInstance();
        String app_type = "19";
        String platform = "3";
        String screenWidth = String.valueOf(ScreenUtils.getScreenWidth(BaseMainApplication.getInstance()));
        String screenHeight = String.valueOf(ScreenUtils.getScreenHeight(BaseMainApplication.getInstance()));
        // markDone(TASK_INCREMENT) happens in the request's success callback, and only when no
        // circle or card-5 follow-up is queued.
        AwMain.loadConfig(new IncrementConfigNetWork(application, this.versionChanged, app_type, screenWidth, screenHeight, platform));
    }

    /**
     * fetchSettingInfo: 获取集成设置信息
     */
    private void fetchSettingInfo() {
        // An empty uid is sent when there is no account manager or no user.
        String uid = "";
        User user = null;
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager != null) user = accountManager.getUser();
        if (null != user) {
            uid = user.uid;
        }

        XZDataAgent.getSettingList(uid, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return SettingInfo.Parser.parse(response);
            }

            @Override
            public void onSuccess(Result result) {
                SettingInfo settingInfo;
                // A success without data passes null to setSettingInfo and still broadcasts and
                // marks the job done.
                if (result != null && result.getData() != null) {
                    settingInfo = (SettingInfo) result.getData();

                    SettingInfoConfig.getInstance(BaseMainApplication.getInstance()).setSettingInfo(
                            BaseMainApplication.getInstance(),
                            settingInfo
                    );

                } else {
                    SettingInfoConfig.getInstance(BaseMainApplication.getInstance()).setSettingInfo(BaseMainApplication.getInstance(), null);
                }
                EventEye.notifyObservers("ACTION_ON_INTEGRATION_SETTING_CHANGED", null, null);
                // isLoaded is true after any success and false after a failure; a failure leaves
                // the job unfinished for a later pass.
                SettingInfoConfig.isLoaded = true;
                markDone(TASK_SETTING_INFO);
            }

            @Override
            public void onFailure(int errorCode, JSONObject result, String errorMsg) {
                SettingInfoConfig.isLoaded = false;
            }
        });
    }

    /**
     * fetchOfflinePush: 获取离线推送
     * <p>
     * 逻辑：检查推送开关和请求间隔，上报一天内已收到的推送 id 并拉取离线消息
     */
    private void fetchOfflinePush() {
        // Returns early, leaving the job unfinished, when push messages are off or when the
        // server-given interval has not passed since the last request.
        if (!SettingManager.isPushMessageEnabled(BaseMainApplication.getInstance())) {
            return;
        }

        long reqLocalTime = SharedPreferenceStorage.getValue(BaseMainApplication.getInstance(), "req_offline_push_timestamp", 0L);
        // Stored in seconds with 600 as default; example: 600 × 1000 = 600000 ms, so requests are
        // at least ten minutes apart. Math.abs also blocks a request when the stored time lies up
        // to that far in the future.
        long interval = SharedPreferenceStorage.getValue(BaseMainApplication.getInstance(), "req_offline_push_interval", 600) * 1000;
        long nowTime = System.currentTimeMillis();

        if (Math.abs(nowTime - reqLocalTime) < interval) {
            return;
        }

        // recId collects, comma-separated, the keys of push records received within the last 24
        // hours; older, empty or malformed records are removed from sdk_push_record_file in the
        // same loop.
        StringBuilder recId = new StringBuilder();
        SharedPreferences spf = BaseMainApplication.getInstance().getSharedPreferences("sdk_push_record_file", Context.MODE_PRIVATE);

        Map<String, ?> entries = spf.getAll();
        if (entries != null && entries.size() > 0) {
            SharedPreferences.Editor editor = spf.edit();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                String key = entry.getKey();
                String value = spf.getString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    // Each value must have at least two parts joined by "_", the second being a
                    // millisecond time. Example: a time part of nowTime − 3600000 is one hour old,
                    // within 86400000 ms, so its key is appended; a time part 25 hours back
                    // removes the entry.
                    String[] values = value.split("_");
                    if (values != null && values.length >= 2) {
                        try {
                            long time = Long.valueOf(values[1]);
                            long interval2 = Math.abs(nowTime - time);
                            if (interval2 <= 1000 * 60 * 60 * 24) {
                                if (recId.length() != 0) {
                                    recId.append(",");
                                }
                                recId.append(key);
                            } else {
                                editor.remove(key);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            editor.remove(key);
                        }
                    } else {
                        editor.remove(key);
                    }
                } else {
                    editor.remove(key);
                }
            }
            // All removals are written once after the loop, asynchronously with apply().
            editor.apply();
        }

        XZDataAgent.getOfflinePush(recId.toString(), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                if (response != null) {
                    // The request time is saved only here, when a response is parsed, so a call
                    // that never reaches parseResponse leaves the old time in place.
                    SharedPreferenceStorage.commitValue(BaseMainApplication.getInstance(), "req_offline_push_timestamp", System.currentTimeMillis());
                    int inv = response.optInt("request_interval", 0);
                    // A positive request_interval replaces the stored interval; 0 or a missing
                    // field keeps the old one.
                    if (inv > 0) {
                        SharedPreferenceStorage.commitValue(BaseMainApplication.getInstance(), "req_offline_push_interval", inv);
                    }

                    int tokenState = response.optInt("token_status", 0);
                    // token_status 0 calls onTokenRefreshNeeded, whose body is empty.
                    if (tokenState == 0) {
                        onTokenRefreshNeeded();
                    }
                    return PushMessage.Parser.parseMessages(response);
                }
                return null;
            }

            @Override
            public void onSuccess(Result result) {
                ArrayList<String> pushs = (ArrayList<String>) result.getData();
                if (pushs != null && pushs.size() > 0) {
                    // Messages are handed to PushMessageHandler.processPush one at a time, in list
                    // order, with the same fixed arguments.
                    for (String rawMsg : pushs) {
                        PushMessageHandler.processPush(BaseMainApplication.getInstance(), 302, 1, rawMsg);
                    }
                }
                // Marked done after any success, even with an empty or null list.
                markDone(TASK_OFFLINE_PUSH);
            }

            @Override
            public void onFailure(int errorCode, JSONObject result, String errorMsg) {
            }
        });
    }

    /**
     * AbsConfigNetWork subclass whose requestConfig sends the incremental config request using the
     * inherited version, appType, screenWidth, screenHeight and platform fields.
     */
    private class IncrementConfigNetWork extends AbsConfigNetWork {
        IncrementConfigNetWork(Context context, boolean isFresh, String appType, String scrWidth, String scrHeight, String platform) {
            super(context, isFresh, appType, scrWidth, scrHeight, platform);
        }

        @Override
        public void requestConfig(final INetWorkListener listener) {
            // After sending the request, the method goes on to LockSourceCardManager.loadSources
            // without waiting for the response.
            XZDataAgent.getIncrementConfig(this.version, this.appType, this.screenWidth, this.screenHeight, this.platform, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    // applyIncrConfig returns a bit set describing what changed. Bits 0x1000 and
                    // 0x20000 decide below whether the guide and flv caches are wiped before
                    // downloading, and the whole set is returned for onSuccess.
                    int resultCode = ConfigMgr.getInstance(BaseMainApplication.getInstance()).applyIncrConfig(BaseMainApplication.getInstance(), response);

                    // These downloads run one after another before the listener sees the response;
                    // the value returned at the end is what onSuccess reads as an Integer.
                    downLoadH5NativeStyles();
                    downLoadGuideTraffic();
                    downLoadTheme();
                    saveGuides((resultCode & 0x1000) > 0);
                    saveFlvJson((0x20000 & resultCode) > 0);
                    onResourcesPrepared();

                    if (response != null) {
                        // The listener's bits are OR-ed into the result; example: 0x1000 from
                        // applyIncrConfig and 0x200 from the listener give 0x1200, so onSuccess
                        // posts both ACTION_ON_GUIDE and ACTION_ON_APPWALL_CONGFIG_CHANGED.
                        int spcode = listener.onResponse(response);
                        resultCode = resultCode | spcode;
                    } else {
                        listener.onEmptyResponse();
                    }
                    return resultCode;
                }

                @Override
                public void onSuccess(Result result) {
                    // Each tested bit of code triggers one follow-up; bits not tested here have no
                    // effect in this method.
                    int code = (Integer) result.getData();
                    // 0x1: token 刷新
                    if ((0x1 & code) > 0) {
                        onTokenRefreshNeeded();
                    }
                    // 0x2: 重新获取 uid
                    if ((0x2 & code) > 0) {
                        // When the uid request fails, the current version is saved as "ver" under
                        // the current language followed by "_incrConfig"; a successful uid does
                        // nothing here.
                        UidManager manager = UidManager.getInstance(BaseMainApplication.getInstance());
                        manager.addCallback(new IUidCallback() {
                            @Override
                            public void onFailed(String errorMessage) {
                                String spf = LanguageSetting.getLanguage(BaseMainApplication.getInstance()) + "_incrConfig";
                                SharedPreferenceHelp.saveStringToSharedPreferenceApply(BaseMainApplication.getInstance(),
                                        spf, "ver", IncrementConfigNetWork.this.version);
                            }

                            @Override
                            public void getUidOk(String uid) {

                            }
                        }, false);
                        manager.requestUid();
                    }

                    if ((0x10 & code) > 0) {
                        EventEye.notifyObservers("ACTION_ON_LABELSWITCH_CHANGED", null, null);
                    }
                    if ((0x200 & code) > 0) {
                        EventEye.notifyObservers("ACTION_ON_APPWALL_CONGFIG_CHANGED", null, null);
                    }
                    if ((0x400 & code) > 0) {
                        EventEye.notifyObservers("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", null, null);
                    }
                    if ((0x1000 & code) > 0) {
                        EventEye.notifyObservers("ACTION_ON_GUIDE", null, null);
                    }
                    if ((0x20000 & code) > 0) {
                        EventEye.notifyObservers("ACTION_GET_FLOAT", null, null);
                    }
                    if ((0x40000 & code) > 0) {
                        EventEye.notifyObservers("ACTION_GET_TAB_CHANGED", null, null);
                    }
                    // The privacy event also fires whenever the current incremental config carries
                    // a privacy section, even with bit 0x80000 clear.
                    if ((0x80000 & code) > 0 || (ConfigMgr.getInstance(BaseMainApplication.getInstance()).incrConfigSet != null
                            && ConfigMgr.getInstance(BaseMainApplication.getInstance()).incrConfigSet.privacy != null)) {
                        EventEye.notifyObservers("ACTION_PRIVACY_POLICY_CHANGED", null, null);
                    }
                    DuplicateRemoval.getInstance(BaseMainApplication.getInstance()).refresh();

                    // Card type 2 queues the circle job and otherwise card type 5 queues the
                    // card-5 job. TASK_INCREMENT is marked done only when neither card exists, so
                    // otherwise the increment job runs again on later passes.
                    if (ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType2() != null)
                        requestCircle();
                    else if (ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType5() != null)
                        requestCardType5();
                    else
                        markDone(TASK_INCREMENT);
                }

                // For each css or js entry, keeps the local file when its MD5 equals the
                // configured md5, and otherwise deletes it and downloads it again into
                // filesDir/css/ or filesDir/js/. Names that would resolve outside that directory
                // are skipped. Any exception is logged and ends the loop.
                void downLoadH5NativeStyles() {
                    LogFactory.createLog().i("downLoadH5NativeStyles...");
                    try {
                        List<ConfigH5NativeStyle> h5NativeStylesList =
                                ConfigMgr.getInstance(BaseMainApplication.getInstance()).getH5NativeStyles();
                        if (h5NativeStylesList != null) {
                            String cssPath = BaseMainApplication.getInstance().getFilesDir() + File.separator + "css" + File.separator;
                            String jsPath = BaseMainApplication.getInstance().getFilesDir() + File.separator + "js" + File.separator;
                            for (ConfigH5NativeStyle ch : h5NativeStylesList) {
                                LogFactory.createLog().i("downLoadH5NativeStyles Thread name :" + Thread.currentThread().getName());

                                if (ch != null) {
                                    File tmpFile = null;
                                    String filePath = "";
                                    LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle : " + ch.toString());

                                    switch (ch.type) {
                                        case "css":
                                            filePath = cssPath;
                                            tmpFile = new File(cssPath + ch.fileName);
                                            break;
                                        case "js":
                                            filePath = jsPath;
                                            tmpFile = new File(jsPath + ch.fileName);
                                            break;
                                    }

                                    // An entry whose type is neither css nor js returns from the
                                    // whole method, so entries after it in the list are not
                                    // processed.
                                    if (tmpFile == null) return;
                                    // Example: a fileName of "../x.js" resolves outside the js
                                    // directory and is skipped, while "x.js" passes.
                                    if (!isInsideDir(filePath, ch.fileName)) {
                                        LogFactory.createLog().i("downLoadH5NativeStyles invalid file name : " + ch.fileName);
                                        continue;
                                    }
                                    if (tmpFile.exists()) {
                                        //存在情况下需要进行校验
                                        String MD5 = MD5Util.getMD5(tmpFile);
                                        LogFactory.createLog().i("downLoadH5NativeStyles: tmpFile " + tmpFile.toString());
                                        LogFactory.createLog().i("downLoadH5NativeStyles MD5 : " + MD5);
                                        //MD5 判断
                                        if (!MD5.equals(ch.md5)) {
                                            //不匹配，删除本地文件，重新下载
                                            tmpFile.delete();

                                            FileUtil.downloadFile(ch.url, filePath, ch.fileName);
                                            LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the diff file");

                                        } else {
                                            LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the same file");
                                        }
                                    } else {
                                        //文件不存在的情况，下载
                                        FileUtil.downloadFile(ch.url, filePath, ch.fileName);
                                        LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the file not exists");
                                    }
                                }
                            }
                        } else {
                            LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyles is null ");
                        }
                    } catch (Exception e) {
                        LogFactory.createLog().e(e.toString());

                    }
                }

                // Skips a missing, default or ready module. Otherwise it downloads the zip only if
                // absent, then deletes it when its MD5 differs from the module's, so the next call
                // downloads it again; nothing here extracts the zip.
                private void downLoadTheme() {
                    BaseMainApplication application = BaseMainApplication.getInstance();
                    ConfigTheme configTheme = ConfigMgr.getInstance(application).getTheme();

                    if (configTheme == null || configTheme.getModule() == null) {
                        return;
                    }

                    ConfigTheme.ThemeModule module = configTheme.getModule();

                    if (module.isDefault()) {
                        return;
                    }

                    if (module.isReady()) {
                        return;
                    }

                    //没有下载zip包的话
                    String zip = module.getZipPath(application);

                    if (!FileUtil.fileIsExist(zip)) {
                        String url = module.getUrl();
                        String des = module.getDir(application);
                        FileUtil.downloadFile(url, des, module.getZipName());
                    }

                    File mFile = new File(module.getZipPath(application));
                    String path_MD5 = MD5Util.getMD5(mFile);

                    if (!TextUtils.equals(module.getMd5(), path_MD5)) {
                        FileUtil.delete(mFile);
                    }
                }

                // Keeps one zip and one extracted directory per TYPE_ZIP item, both named after
                // the item's md5. Files in the directory whose name contains no current md5 are
                // deleted first, then each item is checked, downloaded and extracted as needed.
                private void downLoadGuideTraffic() {
                    try {
                        String path = ConfigGuideTraffic.getDir(BaseMainApplication.getInstance());
                        ConfigGuideTraffic configGuideTraffic = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getGuideTraffic();

                        int lens = configGuideTraffic == null || configGuideTraffic.items == null ? 0 : configGuideTraffic.items.size();
                        boolean isHas;

                        File f = new File(path);
                        String[] files = f.list();

                        // 删除不再被配置引用的文件
                        if (files != null && files.length > 0) {
                            for (String file : files) {
                                isHas = false;

                                for (int idx = 0; idx < lens; idx++) {
                                    ConfigGuideTraffic.GuideTrafficItem item = configGuideTraffic.items.get(idx);
                                    if (item.type != ConfigGuideTraffic.GuideTrafficItem.TYPE_ZIP ||
                                            item.resource == null || item.resource.md5 == null || item.resource.url == null) {
                                        continue;
                                    }

                                    // Matching is by substring, so both "<md5>.zip" and the
                                    // extracted "<md5>" directory are kept.
                                    isHas = file.contains(item.resource.md5);
                                    if (isHas) break;
                                }

                                if (!isHas) {
                                    FileUtil.deleteWithPath(path + file);
                                }
                            }
                        }

                        for (int idx = 0; idx < lens; idx++) {
                            ConfigGuideTraffic.GuideTrafficItem item = configGuideTraffic.items.get(idx);
                            if (item.type != ConfigGuideTraffic.GuideTrafficItem.TYPE_ZIP ||
                                    item.resource == null || item.resource.md5 == null || item.resource.url == null) {
                                continue;
                            }

                            // The md5 string becomes a file name, so it must resolve inside path;
                            // a value such as "../x" is skipped.
                            if (!isInsideDir(path, item.resource.md5)) {
                                continue;
                            }

                            // Example: md5 "m1" gives the zip path + "m1.zip" and the extracted
                            // directory path + "m1/".
                            String guidePath = path + item.resource.md5 + File.separator;
                            String fileName = item.resource.md5 + ".zip";

                            File file = new File(path + fileName);
                            if (file.exists()) {

                                String md5 = MD5Util.getMD5(file);

                                // The zip's own MD5 must equal the md5 it is named after; a
                                // mismatch deletes the zip and the old extraction before
                                // downloading again.
                                if (!md5.equals(item.resource.md5)) {
                                    file.delete();
                                    FileUtil.delete(new File(guidePath));
                                    // When the download succeeds but unzipping fails, the partial
                                    // directory is deleted; when the download fails, the directory
                                    // was already removed above.
                                    if (FileUtil.downloadFile(item.resource.url, path, fileName) &&
                                            !FileUtil.unZipFile(path + fileName, guidePath)) {
                                        FileUtil.delete(new File(guidePath));
                                    }

                                } else {
                                    //有下载zip包，解压缩
                                    if (!FileUtil.unZipFile(path + fileName, guidePath)) {
                                        FileUtil.delete(new File(guidePath));
                                        if (FileUtil.downloadFile(item.resource.url, path, fileName) &&
                                                !FileUtil.unZipFile(path + fileName, guidePath)) {
                                            FileUtil.delete(new File(guidePath));
                                        }
                                    }
                                }
                            } else {
                                FileUtil.delete(new File(guidePath));

                                if (FileUtil.downloadFile(item.resource.url, path, fileName) &&
                                        !FileUtil.unZipFile(path + fileName, guidePath)) {
                                    FileUtil.delete(new File(guidePath));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // isForce comes from bit 0x1000 of the apply result and wipes the guide directory
                // first, so every image is fetched again. Without it, only images whose file is
                // missing and whose URL is non-empty are downloaded, blocking on Glide.
                private void saveGuides(boolean isForce) {
                    // 强制清除缓存
                    if (isForce) {
                        FileUtil.deleteWithPath(ConfigGuide.getDir(BaseMainApplication.getInstance()));
                    }

                    ConfigGuide config =
                            ConfigMgr.getInstance(BaseMainApplication.getInstance()).getGuide(true);
                    if (config != null && config.items != null && config.items.size() > 0) {
                        String path;
                        for (ConfigGuide.GuideItem item : config.items) {
                            path = ConfigGuide.getImagePath(BaseMainApplication.getInstance(), item.imageUrl);
                            if (FileUtil.fileIsExist(path)) {
                                continue;
                            }

                            if (TextUtils.isEmpty(item.imageUrl)) {
                                continue;
                            }

                            try {
                                FileUtil.copyFile(Glide.with(BaseMainApplication.getInstance()).load(item.imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get(), path);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // isForce comes from bit 0x20000 and deletes ConfigFlv's directory. Both images,
                // when present, are downloaded on every call with no existence check and are
                // written to ConfigGuide image paths; a failure on the first skips the second,
                // since both share one try.
                private void saveFlvJson(boolean isForce) {
                    if (isForce) {
                        FileUtil.deleteWithPath(ConfigFlv.getDir(BaseMainApplication.getInstance()));
                    }

                    ConfigFlv config = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFlv();
                    if (config == null || config.detail == null) {
                        return;
                    }

                    String path;

                    try {
                        if (config.imageUrl != null) {
                            path = ConfigGuide.getImagePath(BaseMainApplication.getInstance(), config.imageUrl);
                            FileUtil.copyFile(Glide.with(BaseMainApplication.getInstance()).load(config.imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get(), path);
                        }
                        if (config.detail.imageUrl != null) {
                            path = ConfigGuide.getImagePath(BaseMainApplication.getInstance(), config.detail.imageUrl);
                            FileUtil.copyFile(Glide.with(BaseMainApplication.getInstance()).load(config.detail.imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get(), path);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
                }

                // Empty hook, called after all downloads in parseResponse and before the listener
                // sees the response.
                void onResourcesPrepared() {

                }
            });
            LockSourceCardManager.loadSources(BaseMainApplication.getInstance());
        }
    }

    /**
     * runReservedTask: 空操作任务（预留）
     */
    private void runReservedTask() {
    }

    /**
     * syncPushData: 推送开关打开时同步推送数据
     */
    private void syncPushData() {
        // Never marks its job done, so it uploads again on every pass while push messages are
        // enabled.
        if (SettingManager.isPushMessageEnabled(BaseMainApplication.getInstance())) {
            PushDataHelper.getInstance().uploadPushData();
        }
    }

    /**
     * onTokenRefreshNeeded: Token 刷新（空实现）
     */
    private void onTokenRefreshNeeded() {
    }

    /**
     * fetchWeather: 获取天气信息
     * <p>
     * 逻辑：检查上次天气请求时间，超过 1 小时发起天气请求
     */
    private void fetchWeather() {
        // When the hour has not passed, nothing is requested and the job stays unfinished, so each
        // pass repeats the check; Math.abs also skips a stored time that is less than an hour in
        // the future.
        final Context context = BaseMainApplication.getInstance();
        long weatherTime = SharedPreferenceStorage.getLong(context, "request_weather_time_ms");
        long currentTime = System.currentTimeMillis();

        if (Math.abs(weatherTime - currentTime) > 1000 * 60 * 60) {
            XZDataAgent.getWeather(new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    // Only code 200 saves the time and the cached JSON; any other code returns
                    // null and onSuccess then just marks the job done.
                    if (response.optInt("code") == 200) {
                        SharedPreferenceStorage.commitValue(context, "request_weather_time_ms", System.currentTimeMillis());
                        SharedPreferenceStorage.putValue(context, "request_weather_cache", response.toString());
                        return WeatherInfo.Parser.parse(response);
                    }
                    return null;
                }

                @Override
                public void onSuccess(Result result) {
                    WeatherInfo info = (WeatherInfo) result.getData();
                    if (info != null) {
                        Glide.with(BaseMainApplication.getInstance()).load(info.icon);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", info);
                        EventEye.notifyObservers("ACTION_ON_WEATHER_BACK", null, bundle);
                    }
                    // Marked done after any success callback, even when info is null.
                    markDone(TASK_WEATHER);
                }

                @Override
                public void onFailure(int code, JSONObject error, String msg) {
                }
            });
        }
    }

    /**
     * fetchHotWords: 获取热搜词，有变化时通知
     */
    private void fetchHotWords() {
        // cachedResult is read before loading. The event fires when the loaded result is a
        // different object, compared by reference with !=, not by content.
        final SearchCache.HotWordResult cachedResult = SearchCache.getInstance().getHotWordResult();
        SearchCache.getInstance().loadHotWords(new OnDataLoadCallBack<SearchCache.HotWordResult>() {
            @Override
            public void onSuccess(SearchCache.HotWordResult result) {
                markDone(TASK_HOTWORD);
                if (result != cachedResult) {
                    EventEye.notifyObservers("ACTION_GET_HOT_WORD", null, null);
                }
            }

            @Override
            public void onFailure(int code, JSONObject result, String msg) {
            }
        });

    }

    /**
     * fetchCircle: 获取圈子数据
     */
    private void fetchCircle() {
        // Without card type 2 the job returns and stays unfinished. The running bit keeps a second
        // call from sending another request while one is pending.
        ConfigCard.Card card2 = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getCardType2();
        if (card2 == null) {
            return;
        }
        if (!this.needsRun(TASK_CIRCLE)) {
            return;
        }
        this.markRunning(TASK_CIRCLE);
        CircleDataRepository.getInstance().loadCircles(card2.id, new OnDataLoadCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Each circle is replaced in place by what CircleUtil.cacheCircle returns, before
                // observers are told.
                List list = (List) data;
                int listSize = list.size();
                for (int idx = 0; idx < listSize; idx++) {
                    list.set(idx, CircleUtil.cacheCircle((CirCircleModel) list.get(idx)));
                }
                EventEye.notifyObservers("ACTION_GET_CIRCLE", null, null);
                markDone(TASK_CIRCLE);
                markNotRunning(TASK_CIRCLE);
            }

            @Override
            public void onFailure(int code, JSONObject result, String msg) {
                // Failure only clears the running bit, so a later call can try again.
                markNotRunning(TASK_CIRCLE);
            }
        });
    }

    /**
     * loadCardType5: 空操作任务（预留）
     */
    private void loadCardType5() {
    }

    /**
     * fetchInterestKeywords: 兴趣关键词不是最新时发起更新
     */
    private void fetchInterestKeywords() {
        // Never marks its job done; the up-to-date check decides on each pass whether update()
        // runs.
        if (InterestKeywordsManager.getInstance().isUpToDate(BaseMainApplication.getInstance()))
            return;
        else
            InterestKeywordsManager.getInstance().update();
    }

    /**
     * resubmitPending: 重新提交
     * <p>
     * 逻辑：从 SharedPreferences 读取待重新提交的反馈和内容请求，逐条或批量重发
     */
    private void resubmitPending() {
        // Example entries: "fb_42" with value "7" becomes {"contentId":"42","feedbackId":"7"};
        // "fb2_9" holds a JSON array whose objects are appended as they are; "co_5" with value 1
        // is sent again with collect, and a co_ key with any other int goes into the batch cancel.
        // The job never marks itself done.
        final Map<String, ?> resubmits = SharedPreferenceHelp.getAllFromSharedPreference(BaseMainApplication.getInstance(), "resubmit_request");
        if (resubmits == null || resubmits.size() <= 0) {
            return;
        }

        final ArrayList<String> fbIds = new ArrayList<>();
        final JSONArray infos = new JSONArray();
        final ArrayList<String> coOneIds = new ArrayList<>();
        final ArrayList<String> coIds = new ArrayList<>();

        Iterator<?> it = resubmits.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            String key = (String) entry.getKey();
            Object value = entry.getValue();

            // 单条反馈
            if (key.startsWith("fb_")) {
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("contentId", key.substring("fb_".length()));
                    object.put("feedbackId", value.toString());
                    infos.put(object);
                    fbIds.add(key.substring("fb_".length()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // 多条反馈（JSON 数组）
            if (key.startsWith("fb2_")) {
                JSONArray array;
                try {
                    array = new JSONArray(value.toString());
                    for (int i = 0; i < array.length(); i++) {
                        infos.put(array.getJSONObject(i));
                    }
                    fbIds.add(key.substring("fb2_".length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (key.startsWith("co_")) {
                // The cast requires co_ values to be stored as Integer.
                if ((int) value == 1) {
                    coOneIds.add(key.substring("co_".length()));
                } else {
                    coIds.add(key.substring("co_".length()));
                }
            }

        }
        if (infos.length() > 0) {
            XZDataAgent.sendNoInterestFeedback(infos.toString(), new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    // On a parsed response every fb_ and fb2_ key from the snapshot is removed,
                    // including any whose value failed to parse above.
                    Iterator<?> it = resubmits.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        String key = (String) entry.getKey();
                        if (key.startsWith("fb_") || key.startsWith("fb2_")) {
                            ReSubmitRequestUtil.removeRequest(key);
                        }
                    }
                    return true;
                }

                @Override
                public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
                }

                @Override
                public void onSuccess(Result result) {
                }
            });
        }
        // One collect request per id; an id is dropped after a parsed response, or after a failure
        // whose message contains "Repeated".
        for (int j = 0; j < coOneIds.size(); j++) {
            final String id_tmp = coOneIds.get(j);
            XZDataAgent.collect(id_tmp, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    ReSubmitRequestUtil.removeContentRequest(id_tmp);
                    return true;
                }

                @Override
                public void onFailure(int code, JSONObject errorResponse, String errorMessage) {
                    if (errorMessage != null && errorMessage.contains("Repeated")) {
                        ReSubmitRequestUtil.removeContentRequest(id_tmp);
                    }
                }

                @Override
                public void onSuccess(Result result) {

                }
            });
        }

        // Sent even when coIds is empty. On a parsed response the bare ids, without the co_
        // prefix, go to removeValueToSharedPreference, and then removeContentRequest is called for
        // each.
        XZDataAgent.cancelCollectBatch(coIds, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                SharedPreferenceHelp.removeValueToSharedPreference(BaseMainApplication.getInstance(), "resubmit_request", coIds);
                for (String coIds_ : coIds) {
                    ReSubmitRequestUtil.removeContentRequest(coIds_);
                }
                return true;
            }

            @Override
            public void onFailure(int code, JSONObject errorResponse, String errorMessage) {

            }

            @Override
            public void onSuccess(Result result) {

            }

        });


    }

    /**
     * fetchTaskList: 获取任务列表
     * <p>
     * 逻辑：通过 DispatcherUtils 执行 get_task_list 任务
     */
    private void fetchTaskList() {
        // Dispatches by name and never marks the job done, so each pass dispatches again.
        DispatcherUtils.dispatch("get_task_list");
    }

    /**
     * fetchVersion: 获取版本信息并通知
     */
    private void fetchVersion() {
        // parseResponse turns a code-200 reply into VersionData and anything else, including a
        // JSONException, into null. onSuccess broadcasts that value, possibly null, and marks the
        // job done.
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                // This is com.alnedex.se.config.Result, a different class from the datasdk Result
                // used by the callbacks.
                com.alnedex.se.config.Result result = com.alnedex.se.config.Result.parse(response);
                if (result != null && 200 == result.code) {
                    try {
                        return AccountDao.parseVersion(response);
                    } catch (JSONException e) {
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Result result) {
                VersionData data = (VersionData) result.getData();
                Bundle b = new Bundle();
                b.putParcelable("data", data);
                EventEye.notifyObservers("ACTION_CHECK_VERSION", null, b);
                markDone(TASK_VERSION);
            }

            @Override
            public void onFailure(int code, JSONObject response, String msg) {
            }
        };
        XZDataAgent.checkNewVersion(BaseMainApplication.getInstance().getVersionCode(), callback);
    }

    /**
     * queryNewFriendSource: 查询新朋友来源
     * <p>
     * 逻辑：检查网络可用性，通过 DispatcherUtils 触发 NewFriendServerSource_query
     */
    private void queryNewFriendSource() {
        // Without a network the job stays unfinished and is tried again on a later pass. Otherwise
        // it is marked done before dispatching, so it is not dispatched again until reset(),
        // whatever the dispatched query does.
        if (!NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())) {
            return;
        }
        markDone(TASK_NEW_FRIEND_QUERY);
        DispatcherUtils.dispatch("NewFriendServerSource_query");
    }

    /**
     * fetchLocation: 获取定位国家信息
     * <p>
     * 逻辑：超过服务端下发的间隔后请求定位，保存国家、方式和间隔
     */
    private void fetchLocation(final boolean isLocationChanged) {
        // Requires a uid in CommonParams. The stored interval is in seconds, e.g. 3600 gives
        // 3600000 ms between requests. Nothing here marks TASK_LOCATE done, so every pass calls
        // this method and relies on the interval check.
        try {
            if (TextUtils.isEmpty(CommonParams.getInstance().getUid())) {
                return;
            }

            long lastLocateTime = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "last_locate_time");
            long interval = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "locate_interval");

            if (Math.abs(System.currentTimeMillis() - lastLocateTime) < (interval * 1000)) {
                return;
            }
            XZDataAgent.getLocateCountry(new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject response) {
                    JSONObject data = null;
                    if (response != null) {
                        data = response.optJSONObject("data");
                    }

                    String country = "";
                    if(data != null) {
                        country = data.optString("country");
                    }

                    String method = "";
                    if(data != null) {
                        method = data.optString("method");
                    }
                    long interval = 0;
                    if(data != null) {
                        interval = data.optLong("interval");
                    }
                    // Only a non-empty country updates the stored values; interval and time are
                    // written with commitValue, while country and method use putValue.
                    if (!TextUtils.isEmpty(country)) {
                        SharedPreferenceStorage.putValue(BaseMainApplication.getInstance(), "locate_country", country);
                        SharedPreferenceStorage.putValue(BaseMainApplication.getInstance(), "locate_method", method);
                        SharedPreferenceStorage.commitValue(BaseMainApplication.getInstance(), "locate_interval", interval);
                        SharedPreferenceStorage.commitValue(BaseMainApplication.getInstance(), "last_locate_time", System.currentTimeMillis());
                    }

                    return country;
                }

                @Override
                public void onSuccess(Result result) {
                    // A non-empty parsed country becomes the locate country in CommonParams; the
                    // change event is posted only when the caller asked for it.
                    if (result.getData() instanceof String) {
                        String s = (String) result.getData();
                        if (!TextUtils.isEmpty(s)) {
                            CommonParams.getInstance().setLocateCountry(s);
                            if (isLocationChanged) {
                                EventEye.notifyObservers("ACTION_LOCATE_COUNTRY_CHANGED", null, null);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, JSONObject response, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * loadBillboard: 空操作任务
     */
    private void loadBillboard() {
    }

    /**
     * loadAudioList: 空操作任务
     */
    private void loadAudioList() {
    }

    /**
     * loadMineProduct: 空操作任务
     */
    private void loadMineProduct() {
    }


    /**
     * Callback from downloadConfigImages, invoked on its download thread after the missing images
     * are processed, unless an exception ends that thread first.
     */
    public interface IImageChanged {
        /**
         * @param isChanged 是否改变了图片
         */
        void onImageChanged(boolean isChanged);
    }

    // ================== Inner class ==================

    /**
     * ServiceHandler: 内部 Handler
     * <p>
     * 功能：处理消息队列中的任务消息，超时后释放线程
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * A timeout message releases the worker only when its arg1 still matches sequence, so a
         * stale one is dropped. Every other message is a task request, forwarded with arg2 as the
         * mode or locate flag; arg1 is not read for those.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == tickWhat) {
                if (msg.arg1 == sequence) {
                    release();
                }
            } else {
                onTaskMessage(msg.what, msg.arg2);
            }
        }
    }
}
