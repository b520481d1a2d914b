/*
 * Parses JSON push payloads of the form {cmd, ver, data} and routes them by cmd. Messaging
 * commands go to MessageHelper, 302 preloads ads and shows a news push, 401 schedules source-card
 * config requests, 402 only preloads ads, and 2001 shows an update notification.
 * handlePushResponse returns an int status code set by whichever branch it reached. A news push
 * becomes a FlowNewsinfo, is counted per content id over a 24-hour window kept in
 * SharedPreferences, and is then shown either as an in-app dialog with a top-rounded image or as a
 * system notification. processPush runs the news path directly, without the cmd routing.
 */
package com.module.base.push.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.ad.push.preload.AdPreloadManager;
import com.misadex.ad.push.preload.AdPreloadModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.common.NotificationUtil;
import com.module.base.push.gcm.model.PushConfig;
import com.module.base.push.gcm.model.PushMessage;
import com.module.base.update.PushUpdateData;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class PushMessageHandler {
    /**
     * Shared logger for the verbose traces of commands and return codes.
     */
    private static CommonLog log = LogFactory.createLog();

    /*
      * 处理推送消息并返回结果码
      */
    public static final int handlePushResponse(Context context, String response) {
        // The status starts at -10. A null response gives -11, unparseable JSON -12, an unknown
        // cmd -13, and cmd 302 with push messages turned off -14. Otherwise the value comes from
        // dispatchCommand, or stays 0 for cmd 2001.
        int retCode = -10;
        // This event is recorded for every call, including a null response.
        AnalysisProxy.onEvent(context, "push_arrive_all");
        if (null == response) {
            retCode = -11;
        } else {
            int cmd = -1;
            int version = -1;
            String data = "";
            try {
                JSONObject json = new JSONObject(response);
                // optInt returns 0 for a missing key, so a payload without "cmd" is treated as cmd
                // 0. That value passes the range check and reaches dispatchCommand's default case,
                // giving -101.
                cmd = json.optInt("cmd");
                version = json.optInt("ver");
                data = json.optString("data");
                retCode = 0;
            } catch (Exception e) {
                retCode = -12;
                e.printStackTrace();
            }

            if (0 == retCode) {
                // Commands 0 to 998 are dispatched; 2001 is the only accepted value outside that
                // range.
                if (cmd >= 0 && cmd < 999) {
                    AnalysisProxy.onEvent(context, "push_arrive_hotoday");
                    // Only cmd 302 is gated by the push-message setting; the other commands in
                    // range are dispatched regardless.
                    if (302 == cmd && !SettingManager.isPushMessageEnabled(context)) {
                        retCode = -14;
                    } else {
                        retCode = dispatchCommand(context, cmd, version, data);
                    }
                } else if (cmd == 2001) {
                    // The update path does not change retCode, so a 2001 push returns 0.
                    PushUpdateData updateData = PushUpdateData.parse(data);
                    NotificationUtil.showUpdateNotification(context, updateData);
                } else {
                    retCode = -13;
                    log.v("cmd:" + cmd + " unknown !");
                }
            }
        }

        log.v("onPushResponse() retCode:" + retCode);

        return retCode;
    }

    /**
     * Returns -1 for every command whose handler gives no result (the messaging commands, 401 and
     * 402). Only 302 returns showPushNotification's code, and unknown commands return -101.
     */
    private static final int dispatchCommand(Context context, int cmd, int version, String data) {
        int retVal = -1;

        switch (cmd) {
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 508:
            case 509:
            case 510:
            case 511:
            case 512:
            case 513:
            case 514:
            case 515:
            case 601:
            case 602:
                MessageHelper.dispatchPushMessage(context, data, cmd);
                break;

            case 302:
                // Ads are preloaded from the raw data string before it is parsed as a PushMessage.
                // Both steps read the same JSON text.
                preloadAds(BaseMainApplication.getInstance(), data);
                PushMessage pushMessage = PushMessage.Parser.parse(data);
                buildNewsInfo(context, pushMessage);
                retVal = showPushNotification(context, cmd, version, pushMessage);
                break;
            case 401:
                final PushConfig pushConfig = PushConfig.Parser.parse(data);
                // An interval of 0, or a missing config or sourceCard, skips scheduling. Otherwise
                // the interval is passed to the news service by route and method name.
                if (pushConfig != null && pushConfig.sourceCard != null
                        && pushConfig.sourceCard.interval != 0) {
                    ServiceDispatcher.dispatch("/news/NewsService", "timingRequestSourceCardConfig", context,
                            pushConfig.sourceCard.interval);
                }
                break;
            case 402:
                preloadAds(BaseMainApplication.getInstance(), data);
                break;
            default:
                retVal = -101;
                log.v("can not handle the cmd:" + cmd + " and we will drop this notification , app is [not running] !");
                break;
        }
        return retVal;
    }

    /**
     * Runs the same steps as cmd 302 without the setting check or cmd routing. The notification
     * result is dropped here, and the notification is shown before buildNewsInfo runs.
     */
    public static void processPush(Context context, int cmd, int version, String data) {
        preloadAds(BaseMainApplication.getInstance(), data);
        PushMessage pushMessage = PushMessage.Parser.parse(data);
        showPushNotification(context, cmd, version, pushMessage);
        buildNewsInfo(context, pushMessage);
    }

    /**
     * Copies the push into a FlowNewsinfo with a fixed scenario value, a link type parsed from
     * hex, publish time as text, and the image as the only list entry. It returns at once for a
     * null message.
     */
    private static void buildNewsInfo(Context context, PushMessage message) {
        if (null == message) {
            return;
        }

        FlowNewsinfo item = new FlowNewsinfo();
        item.scenario = "0x0308ff";
        item.content_id = message.contentId;
        item.title = message.title;
        item.source = message.source;
        if (message.image != null) {
            item.share_url = message.image.surl;
        }
        item.link = message.url;
        item.ifread = 0;
        item.content_type = message.contentType;
        item.link_type = parseHexInt(message.linkTypeHex);
        item.publish_time = String.valueOf(message.publishTime);
        item.cpack = message.cpack;
        if (message.image != null) {
            item.list_images = new ArrayList<>();
            item.list_images.add(message.image);
        }
    }

    /**
     * Removes every "0x" or "0X" and parses the rest as base 16. For example, "0x1A" gives 26.
     * Empty, null or unparseable input gives 0.
     */
    public static int parseHexInt(String hex) {
        int ret = 0;
        if (!TextUtils.isEmpty(hex)) {
            try {
                ret = Integer.valueOf(hex.replace("0x", "").replace("0X", ""), 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Shows a push as an in-app dialog or as a system notification.
     */
    private static final int showPushNotification(Context context, int cmd, int version, PushMessage message) {
        // Checks run in this order: null message -1000, version other than 1 -1001, empty title
        // -1002, empty desc -1003, expired -1004, repeat within a day -1005. A shown push returns
        // 1.
        int retVal = -1;
        if (null == message) {
            retVal = -1000;
        } else if (version != 1) {
            retVal = -1001;
        } else if (TextUtils.isEmpty(message.title)) {
            retVal = -1002;
        } else if (TextUtils.isEmpty(message.desc)) {
            retVal = -1003;
        } else {
            // Current time in seconds, the unit expireTime is compared in.
            long curTime = System.currentTimeMillis() / 1000;
            // For a positive expireTime the middle test reduces to expireTime >= now. So a push is
            // accepted only if it carries an expiry that is not yet past; an expireTime of 0 or
            // less, including a missing one, ends in -1004.
            if (message.expireTime > 0 && (0 >= message.expireTime || message.expireTime >= curTime)) {
                FlowNewsinfo flowNewsinfo = new FlowNewsinfo();
                try {
                    // A numeric content id is used as the id. A non-numeric one, such as "abc",
                    // falls back to the string's hashCode.
                    flowNewsinfo.id = Long.valueOf(message.contentId);
                } catch (Exception e) {
                    e.printStackTrace();
                    flowNewsinfo.id = message.contentId.hashCode();
                }
                flowNewsinfo.content_id = message.contentId;
                flowNewsinfo.link_type = message.linkType;
                // The separate push title, when present, replaces the article title in what is
                // shown.
                flowNewsinfo.title = !TextUtils.isEmpty(message.pushTitle) ? message.pushTitle : message.title;
                flowNewsinfo.desc = message.desc;
                flowNewsinfo.scenario = message.scenario;
                flowNewsinfo.content_type = message.contentType;
                flowNewsinfo.cpack = message.cpack;
                flowNewsinfo.server_time = message.serverTime;
                flowNewsinfo.scenarioTarget = message.scenarioTarget;
                flowNewsinfo.list_images = new ArrayList<>(1);
                if (null != message.image) {
                    // The image is kept only if it has a non-empty image URL or share URL;
                    // otherwise list_images stays an empty list.
                    if (message.image.img_url.length() > 0 || message.image.surl.length() > 0) {
                        flowNewsinfo.list_images.add(message.image);
                    }
                }
                flowNewsinfo.publish_time = "";
                flowNewsinfo.source = message.source;
                flowNewsinfo.url = message.url;
                flowNewsinfo.loading_list_page = message.loadingListPage;
                flowNewsinfo.is_folded = message.isFolded;
                flowNewsinfo.isPush = true;

                // Defaults are filled only after every copied field is set, so they apply on top
                // of the push values.
                FlowNewsinfo.Parser.fillDefaults(flowNewsinfo);
                XZSDKManager.setUserAgent(message.userAgent);

                // 记录推送内容和推送次数
                SharedPreferences sp = context.getSharedPreferences("sdk_push_record_file",
                        Context.MODE_PRIVATE);
                long repeatCount = 1;
                // Each content id stores "count_firstPushMillis". For example, a stored "1_5000"
                // read within 24 hours of 5000 ms becomes count 2, which is a repeat. If more than
                // 86400000 ms (one day) have passed, the count resets to 1. Malformed numbers also
                // reset to 1 with the current time. A value with fewer than two parts keeps count
                // 1 and the current time.
                String saveContent = sp.getString(flowNewsinfo.content_id, "");
                long firstPushTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(saveContent)) {
                    String[] datas = saveContent.split("_");
                    if (null != datas && datas.length >= 2) {
                        try {
                            repeatCount = Long.valueOf(datas[0]);
                            firstPushTime = Long.valueOf(datas[1]);

                            repeatCount++;

                            // 超过一天时间 重置推送次数
                            long timeInterval = Math.abs(System.currentTimeMillis() - firstPushTime);
                            if (timeInterval > 86400000) {
                                repeatCount = 1;
                                firstPushTime = System.currentTimeMillis();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            repeatCount = 1;
                            firstPushTime = System.currentTimeMillis();
                        }
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                // The record is written before the repeat decision, so every arrival, including a
                // repeat, updates the count.
                editor.putString(flowNewsinfo.content_id, repeatCount + "_" + firstPushTime);
                editor.apply();

                boolean isRepeatPush = repeatCount > 1;
                if (isRepeatPush) {
                    log.v("repeat push content_id：" + flowNewsinfo.content_id + " count:" + repeatCount);
                    AnalysisProxy.onEventWithLabel(context, "push_repeat", flowNewsinfo.title);
                    retVal = -1005;
                } else {
                    Activity activity = BaseMainApplication.getInstance().getTopActivity();
                    // 判断是否可以风格推送
                    boolean showStylePush = BaseMainApplication.getInstance()
                            .isForeground()
                            && BaseMainApplication.getInstance().isActiveWithin(60 * 1000)
                            && activity != null && isShowTimeAllowed(message.publishTime);
                    if (showStylePush) {
                        // Records the show time that isShowTimeAllowed reads to keep in-app pushes
                        // 10 minutes apart. It is stored before the image load starts, so a failed
                        // load still counts as a show.
                        SharedPreferenceStorage.putLong(BaseMainApplication.getInstance(),
                                "push_show_time", System.currentTimeMillis());
                        String iconUrl = "";
                        if (null != message.image) {
                            iconUrl = message.image.img_url;
                        }
                        // The image is requested at 270×152 dp with a 7 dp corner radius, all
                        // converted to pixels for the current screen.
                        final int roundingRadius = DensityUtils.dp2px(context, 7);
                        int width = DensityUtils.dp2px(context, 270);
                        int height = DensityUtils.dp2px(context, 152);
                        RequestOptions options = new RequestOptions();
                        options.override(width, height);
                        options.transform(new BitmapTransformation(){
                            @Override
                            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
                                // Draws the source into a bitmap of the same size, taken from the
                                // pool or newly made, using a clamped bitmap shader. It fills the
                                // area below the top radius strip, the top strip between the
                                // corners, and two quarter-circle wedges in the top-left (180° to
                                // 270°) and top-right (270° to 360°) corners. Only the top corners
                                // come out rounded. For example, with a 21 px radius the top strip
                                // spans x 21 to width−21, and each wedge sits in a 42 px box.
                                int sourceWidth = source.getWidth();
                                int sourceHeight = source.getHeight();
                                Bitmap target = pool.get(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
                                if (target == null)
                                {
                                    target = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
                                }

                                final Canvas canvas = new Canvas(target);

                                final Paint paint = new Paint();
                                paint.setAntiAlias(true);
                                paint.setShader(new BitmapShader(source,
                                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                                RectF rectF = new RectF(0, roundingRadius, sourceWidth, sourceHeight);
                                canvas.drawRect(rectF, paint);
                                rectF = new RectF(roundingRadius, 0, sourceWidth - roundingRadius, roundingRadius);
                                canvas.drawRect(rectF, paint);
                                int circleRadius = roundingRadius * 2;
                                rectF = new RectF(0, 0, circleRadius, circleRadius);
                                canvas.drawArc(rectF, 180, 90, true, paint);
                                rectF = new RectF(sourceWidth - circleRadius, 0, sourceWidth, circleRadius);
                                canvas.drawArc(rectF, 270, 90, true, paint);
                                return target;
                            }

                            @Override
                            public void updateDiskCacheKey(MessageDigest messageDigest) {

                            }
                        });

                        // Both outcomes read the top activity again, since it can change while the
                        // image loads. A failed load still shows the dialog, with a null bitmap,
                        // or falls back to a system notification when no activity is left.
                        Glide.with(context)
                                .asBitmap()
                                .load(iconUrl)
                                .apply(options)
                                .into(new SimpleTarget() {
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        Activity activity = BaseMainApplication.getInstance().getTopActivity();
                                        if (activity != null) {
                                            PushDialogUtil.getInstance().showPushDialog(context, activity, null,
                                                    flowNewsinfo, message);
                                            AnalysisProxy.reportPushShow(flowNewsinfo, null, null);
                                        } else {
                                            NotificationUtil.showNewsNotification(context, flowNewsinfo, message);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object resource, Transition transition) {
                                        // The target is declared raw, so the resource and
                                        // transition are cast to their bitmap types here.
                                        onBitmapReady((Bitmap) resource, (Transition<? super Bitmap>) transition);
                                    }

                                    public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Activity activity = BaseMainApplication.getInstance().getTopActivity();
                                        if (activity != null) {
                                            PushDialogUtil.getInstance().showPushDialog(context, activity, resource,
                                                    flowNewsinfo, message);
                                            AnalysisProxy.reportPushShow(flowNewsinfo, null, null);
                                        } else {
                                            NotificationUtil.showNewsNotification(context, flowNewsinfo, message);
                                        }
                                    }
                                });
                    } else {
                        NotificationUtil.showNewsNotification(context, flowNewsinfo, message);
                    }

                    // push arrive statistics
                    AnalysisProxy.onEventWithLabel(context, "push_arrive", flowNewsinfo.title);

                    // These calls run right after the load is started, not after it finishes, and
                    // they run for both display paths.
                    ServiceDispatcher.dispatch("/news/NewsService", "PushActivity.startActivity", context, flowNewsinfo.content_id);
                    retVal = 1;
                }
            } else {
                retVal = -1004;
                log.v("invalid：" + message.expireTime + " now:" + curTime);
            }
        }
        return retVal;
    }

    /**
     * 预加载广告配置
     */
    private static void preloadAds(Context context, String data) {
        // Empty data is ignored, and JSON errors are caught and printed. Only an "ad_preload" key
        // in the top-level object leads to preloading.
        if (TextUtils.isEmpty(data)) return;
        final String KEY_AD_PRELOAD = "ad_preload";
        try {
            JSONObject root = new JSONObject(data);
            LogFactory.createLog().i("PUSH_AD_PRELOAD", root);
            if (root.has(KEY_AD_PRELOAD)) {
                handleAdPreload(context, root.optJSONArray(KEY_AD_PRELOAD));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void handleAdPreload(Context context, JSONArray arr) {
        // A null or empty array does nothing, so the parser and the preload manager only see
        // non-empty input.
        if (arr == null || arr.length() == 0) return;
        List<AdPreloadModel> list = AdPreloadModel.parseList(arr);
        AdPreloadManager.getInstance().preload(context, list);
    }

    /**
     * 距上次展示超过10分钟且推送时间在2小时以内才允许弹出
     */
    private static boolean isShowTimeAllowed(long pushTime) {
        // pushTime is in seconds and is scaled to milliseconds. abs lets a push up to 2 hours in
        // the future pass as well. A stored lastTime of 0 means the first in-app push passes the
        // 10-minute gap. For example, a push stamped 3 hours ago is refused.
        final String PUSH_SHOW_TIME = "push_show_time";
        Long curTime = System.currentTimeMillis();
        Long lastTime = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), PUSH_SHOW_TIME, 0L);
        LogFactory.createLog().i("PushTime : " + pushTime + "\tCurrentTime: " + curTime + "\tLastTime:" + lastTime);
        if (Math.abs(curTime - lastTime) >= 10 * 60 * 1000 && Math.abs(pushTime * 1000 - curTime) <= 2 * 60 * 60 * 1000) {
            LogFactory.createLog().i("Marlo show the push");
            return true;
        } else {
            LogFactory.createLog().i("Marlo do not show the push");
            return false;
        }
    }

}
