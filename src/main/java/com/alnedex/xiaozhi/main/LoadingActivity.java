/*
 * Runs the launch screen: it reads splash-ad extras, shows a configured splash image or the
 * default background, parses deep links, then opens the language guide, shows a splash ad or
 * routes home. onCreate queues the work on IHandler: deep-link parsing after 10 ms, then either
 * the guide after splashDuration, or an ad preload with a 1 s ad check and a timeout at
 * splashDuration. adPosition, adScenario and startType must be read before any ad report. Each
 * successful parse replaces deepLinkInfo before navigateToHome or the guide passes it on, while
 * EventEye events, the pause/resume flags and onStop can end the screen early.
 */
package com.alnedex.xiaozhi.main;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bolts.AppLinks;

import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.huawei.hms.analytics.HiAnalytics;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.module.uid.UidManager;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.ad.splash.SplashAdFragment;
import com.module.base.ad.splash.SplashAdManager;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.HuaweiPreloadUtils;
import com.module.base.common.CommonUtil;
import com.module.base.common.ShortcutUtils;
import com.module.base.config.ConfigAdAnimation;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigSplash;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.main.MainGuideActivity;
import com.module.base.widget.AdWindowManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Reached through the /main/loading route; it observes ad-click and push-activity events from
 * creation, and ad-back events only after checkAndShowAd finds no ready ad.
 */
@Route(path = "/main/loading")
public class LoadingActivity extends BaseActivity implements EventEye.IObserver {

    /**
     * Overridden with an empty body and no super call, so the base activity's status-bar setup is
     * not applied to this screen.
     */
    @Override
    protected void setStatusBar() { }
    /**
     * 延迟任务列表
     */

    private Handler handler = new IHandler(this);

    /**
     * 默认 1000 毫秒
     */
    private int splashDuration = 1000;
    /**
     * Decoded splash image from loadSplashImage; showSplashView puts it into the inflated stub
     * only while hasSplashBitmap is set.
     */
    private Bitmap splashBitmap;

    /**
     * Deep-link target handed to the home route or the guide; each parse step that finds a
     * content, circle or post id replaces it, so the latest successful parse wins.
     */
    private DeepLinkInfo deepLinkInfo;

    /**
     * Set as soon as showAdFragment runs, so a later ACTION_ON_AD_BACK event cannot show the ad a
     * second time.
     */
    private boolean splashAdShown = false;
    /**
     * Set when the splash ad is clicked; after that onStop no longer schedules a finish, and the
     * back key goes home and is consumed.
     */
    private boolean adDismissed = false;
    /**
     * Set by ACTION_START_PUSH_ACTIVITY; while set, onPause does not mark wasPaused, and the next
     * onResume clears it and returns early.
     */
    private boolean skipNextResume = false;
    /**
     * Set in onPause; the next onResume clears it and goes straight home instead of restarting the
     * timer.
     */
    private boolean wasPaused = false;
    /**
     * True only between loadSplashImage decoding an image and showSplashView placing it, which
     * clears it again.
     */
    private boolean hasSplashBitmap = false; // Splash图片
    /**
     * Taken in onResume; onStop reports the elapsed milliseconds on a first launch, e.g.
     * 2,500,000,000 ns gives 2500.
     */
    private long startTimeNanos;

    /****** 启动页广告参数 ******/
    private String adPosition;
    /**
     * Filled by readIntentExtras with "0x0711ff" as the fallback; navigateToHome opens the home
     * route only for that value and otherwise just finishes.
     */
    private String adScenario;
    /**
     * Ends up as "hot" only when the extra is exactly that, and "cold" for anything else,
     * including a missing extra.
     */
    private String startType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The launcher check needs both the LAUNCHER category and the MAIN action; a non-root
        // instance opened any other way keeps running.
        if (!this.isTaskRoot()
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            // 非任务根且由桌面图标启动时直接结束，避免出现多个实例
            finishActivity(true);
            return;
        }
        HiAnalytics.getInstance(this);
        // On preinstalled devices the preload is recorded and one extra huawei_preinstall event is
        // sent with an empty bundle.
        if (HuaweiPreloadUtils.isPreloaded(this)) {
            HuaweiPreloadUtils.recordPreload();
            Bundle bundle = new Bundle();
            HiAnalytics.getInstance(BaseMainApplication.getInstance().getAppContext()).onEvent("huawei_preinstall", bundle);
        }
        // 渠道上报
        Bundle bundle = new Bundle();
        bundle.putString("promotion", CommonParams.getInstance().getPromotion());
        HiAnalytics.getInstance(BaseMainApplication.getInstance().getAppContext()).onEvent("channel", bundle);
        // 渠道上报 end

        readIntentExtras();

        // readIntentExtras must run before this point: the ad reports, the splash-duration
        // fallback and the ad fragment all read adPosition, adScenario and startType.
        XZReportAgent.reportEvent("loading_activity_create", 0, null, true);
        reportSplashAdShow();
        ShortcutUtils.addShortcut(getApplicationContext());
        // loadSplashImage sets splashDuration and the window background. showSplashView needs the
        // layout's ViewStub, so setContentView has to sit between them.
        loadSplashImage();
        setContentView(R.layout.activity_loading);
        showSplashView();
        EventEye.registerObserver("ACTION_ON_AD_CLICK", "LoadingActivity", this);
        EventEye.registerObserver("ACTION_START_PUSH_ACTIVITY", "LoadingActivity", this);
        BaseMainApplication.getInstance().onLoadingStart();

        // Deep-link parsing is deferred by 10 ms so it runs after onCreate returns; the guide and
        // timeout delays below also count from about this moment.
        handler.sendEmptyMessageDelayed(IHandler.MSG_PARSE_URI, 10);
        // extra_src defaults to 1 when the extra is missing; only the value 3 skips the
        // push_start_loading dispatch to the news service.
        int extraSrc = 1;
        if (intent != null) {
            extraSrc = intent.getIntExtra("extra_src", 1);
        }
        if (extraSrc != 3) {
            ServiceDispatcher.dispatch("/news/NewsService", "push_start_loading");
        }
        // Without the language guide, or once a language is saved, the ad timeline starts.
        // Otherwise the guide opens after splashDuration, with no ad preload and no timeout.
        if (!CommonUtil.isLanguageGuideEnabled()) {
            scheduleSplashTimeout();
        } else {
            String language = SharedPreferenceStorage.getString(getApplicationContext(), "language");
            if (language == null || language.isEmpty()) {
                handler.sendEmptyMessageDelayed(IHandler.MSG_SHOW_GUIDE, splashDuration);
            } else {
                scheduleSplashTimeout();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume that follows a push activity is skipped once, leaving both timers and
        // wasPaused untouched.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (wasPaused) {
            wasPaused = false;
            navigateToHome();
            return;
        }
        // A fresh resume restarts the dwell timer and increments the launch counter 150 ms later
        // through the handler.
        startTimeNanos = System.nanoTime();
        handler.postDelayed(() -> updateLaunchCount(), 150);
    }

    /**
     * Stores launchCount plus one and marks a first launch only when the user is new, has no uid
     * yet and the new count is 1; e.g. a stored 0 becomes 1 and qualifies, a stored 1 becomes 2
     * and does not.
     */
    private static void updateLaunchCount() {
        int n = SharedPreferenceStorage.getInt(BaseMainApplication.getInstance(), "launchCount") + 1;
        SharedPreferenceStorage.putInt(BaseMainApplication.getInstance(), "launchCount", n);
        UidManager uidManager = UidManager.getInstance(BaseMainApplication.getInstance());
        BaseMainApplication.getInstance().isFirstLaunch = (BaseMainApplication.getInstance().isNewUser()
                && TextUtils.isEmpty(uidManager.getUid())
                && n == 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // During a push-activity start the pause is ignored, so the matching resume neither goes
        // home nor cancels anything.
        if (skipNextResume) {
            return;
        }
        wasPaused = true;
        // Above Android 9 a pause cancels the pending ad timeout; on older versions the timeout
        // stays queued and can still fire.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            handler.removeMessages(IHandler.MSG_AD_TIMEOUT_SHOW_HOME);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (BaseMainApplication.getInstance().isFirstLaunch) {
            AnalysisProxy.onEventValue(this, "first_loading_dwelltime", String.valueOf((System.nanoTime() - startTimeNanos) / 1000000L));
        }
        // Unless the splash ad was clicked, a stopped splash finishes itself 200 ms later without
        // the fade animation.
        if (!adDismissed && handler != null) {
            handler.postDelayed(() -> finishAfterStop(), 200);
        }
    }

    private void finishAfterStop() {
        finishActivity(false);
    }

    /**
     * finishActivity, finishAfterStop and the handler's direct finish call all pass through here,
     * so the close report is sent on each of them.
     */
    @Override
    public void finish() {
        reportSplashAdClose();
        super.finish();
    }

    /**
     * With hasAnim true the alpha_in fade is applied right after finish, which is when
     * overridePendingTransition takes effect.
     */
    public void finishActivity(boolean hasAnim) {
        finish();
        if (hasAnim) {
            overridePendingTransition(R.anim.alpha_in, R.anim.none_animation);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending message and runnable so no delayed step runs after destruction,
        // then nulls the field.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventEye.unRegisterObserver("ACTION_ON_AD_CLICK", "LoadingActivity", this);
        EventEye.unRegisterObserver("ACTION_START_PUSH_ACTIVITY", "LoadingActivity", this);
        // Releases the ad-back observer that checkAndShowAd registers when no ad is ready at the 1
        // s check.
        unregisterAdBackObserver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (adDismissed) {
                navigateToHome();
            }
            // Back is consumed only after an ad click, which sends the user home; before that it
            // returns false without calling super.
            return adDismissed;
        }
        return super.onKeyDown(keyCode, event);
    }

    /****** 启动页实现 ******/

    /**
     * 如果图片存在显示图片
     */
    private void showSplashView() {
        // With a decoded image this inflates the stub, shows the bitmap and raises splashDuration
        // to 3000 ms, replacing any value from loadSplashImage; clearing the flag makes a second
        // call do nothing.
        if (hasSplashBitmap) {
            LinearLayout ll = (LinearLayout) ((ViewStub) findViewById(R.id.splashScreen)).inflate();
            splashDuration = 3000;
            ((ImageView) ll.findViewById(R.id.splash_img)).setImageBitmap(splashBitmap);
            hasSplashBitmap = false;
        }
    }

    /**
     * 加载闪屏图片，并设置加载时长
     */
    private void loadSplashImage() {
        // 加载闪屏图
        Bitmap bm = null;
        try {
            ConfigSplash configSplash = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getSplash();
            // 闪屏图对象不为空
            if (configSplash != null && configSplash.images != null && configSplash.images.size() > 0) {
                // Config times are compared in seconds and the window is exclusive: with start 100
                // and end 200, a now of 150 qualifies but 200 does not.
                long date = System.currentTimeMillis() / 1000;
                // The first image in list order whose window contains now is used even if its
                // decode fails, since the loop breaks there and later images are never tried.
                for (int i = 0; i < configSplash.images.size(); i++) {
                    ConfigSplash.ConfigImageInfo imageInfo = configSplash.images.get(i);
                    if (imageInfo.startTime < date && date < imageInfo.endTime) {
                        String imageUrl = configSplash.images.get(i).imageUrl;
                        bm = BitmapFactory.decodeFile(ConfigSplash.getImageFilePath(BaseMainApplication.getInstance(), imageUrl)); // 解码图片
                        AnalysisProxy.onEventValue(BaseMainApplication.getInstance(), "launchpage_load", imageUrl);
                        // The event name becomes launchpage_display_success or
                        // launchpage_display_fail, depending on whether decoding returned a
                        // bitmap.
                        String event = "launchpage_display_" + ((bm != null) ? "success" : "fail");
                        AnalysisProxy.onEventValue(BaseMainApplication.getInstance(), event, imageUrl);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception in config reading or decoding leaves bm null, so the default background
        // path is taken.
        if (bm != null) {
            hasSplashBitmap = true;
            splashBitmap = bm;
        } else {
            // Without an image the duration comes from the ad setting for adPosition, floored at
            // 1000 ms: 800 becomes 1000 and 2500 stays 2500.
            splashDuration = AdSetting.getInstance().getExtraSecondaryInt(adPosition);
            if (splashDuration <= 1000) {
                splashDuration = 1000;
            }
            getWindow().setBackgroundDrawableResource(R.drawable.loading_page);
        }
    }

    /****** 获取并解析DeepLink链接 ******/

    @SuppressLint("HardwareIds")
    private void parseDeepLink() {
        // Async application init is posted 150 ms later instead of running inside this handler
        // message.
        handler.postDelayed(() -> initAppServices(), 150);
        // 解析deepLink参数
        Intent intent = getIntent();
        // First source: query-style parameters in the launching intent's data, kept unmarked as
        // external and with ltk left undecoded.
        if (intent != null && intent.getData() != null) {
            parseDeepLinkUri(false, intent.getData(), false);
        }
        // Facebook的AppLinks链接 开始
        try {
            // For an inbound app link with both a target URL and data, the data's authority and
            // path are parsed first, then the target's query, so a matching target replaces the
            // path result. Any SDK failure is only logged and parsing continues.
            FacebookSdk.sdkInitialize(getApplicationContext());
            Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
            if (targetUrl != null && getIntent().getData() != null) {
                AnalysisProxy.onEvent(getApplicationContext(), "deep_link_normal");
                parseDeepLinkPath(false, getIntent().getData().getAuthority(), getIntent().getData().getPath());
                parseDeepLinkUri(false, targetUrl, true);
            }
        } catch (Exception e) {
            log.d("FacebookSdk init error!");
        }
        // Facebook的AppLinks链接 结束

        String action = intent != null ? intent.getAction() : null;
        // A VIEW intent with this app's own deep-link scheme is read from its query, accepting
        // contentid or id and linktype or link_type; a circleId or postId gives type 2, otherwise
        // a content id gives type 1, and neither leaves deepLinkInfo as it was.
        if (Intent.ACTION_VIEW.equals(action) && getString(R.string.scheme_deeplink).equals(intent.getScheme())) {
            Uri data = intent.getData();
            if (data != null) {
                String page = data.getQueryParameter("page");
                String contentId = data.getQueryParameter("contentid");
                String linkType = data.getQueryParameter("linktype");

                if (TextUtils.isEmpty(contentId)) {
                    contentId = data.getQueryParameter("id");
                }
                if (TextUtils.isEmpty(linkType)) {
                    linkType = data.getQueryParameter("link_type");
                }

                String contentType = data.getQueryParameter("content_type");
                String circleId = data.getQueryParameter("circleId");
                String postId = data.getQueryParameter("postId");
                int type = -1;
                if (!TextUtils.isEmpty(circleId) || !TextUtils.isEmpty(postId)) {
                    type = 2;
                } else if (!TextUtils.isEmpty(contentId)) {
                    type = 1;
                } else {
                    type = -1;
                }

                if (-1 != type) {
                    deepLinkInfo = new DeepLinkInfo();
                    deepLinkInfo.page = page;
                    deepLinkInfo.type = type;
                    deepLinkInfo.contentId = contentId;
                    // A missing link type defaults to 2, while the content type goes to
                    // parseHexInt as read, even when absent.
                    deepLinkInfo.linkType = !TextUtils.isEmpty(linkType) ? FlowNewsinfo.Parser.parseHexInt(linkType) : 2;
                    deepLinkInfo.contentType = FlowNewsinfo.Parser.parseHexInt(contentType);

                    deepLinkInfo.circleId = circleId;
                    deepLinkInfo.postId = postId;
                }
            }
        }
        // 处理 Defferred Deep Link Callback
        AppLinkData.fetchDeferredAppLinkData(this, data -> onAppLinkData(data));

        /*
         * 短时间内点击h5链接跳转至app的情况；
         */
        String contentId = SharedPreferenceStorage.getString(this, "referer_contentid");
        // Referer keys saved from a recent web share; naming a circle, post or content overwrites
        // any link parsed above, marks it external with page h5share, and they are then removed so
        // they apply to one launch. The deferred app-link callback requested just above is
        // asynchronous and can still replace the result later.
        String linkType = SharedPreferenceStorage.getString(this, "referer_linktype");
        String circleId = SharedPreferenceStorage.getString(this, "referer_circleId");
        String postId = SharedPreferenceStorage.getString(this, "referer_postId");
        String ltk = SharedPreferenceStorage.getString(this, "referer_ltk");
        int type = -1;
        if (!TextUtils.isEmpty(circleId) || !TextUtils.isEmpty(postId)) {
            type = 2;
        } else if (!TextUtils.isEmpty(contentId)) {
            type = 1;
        } else {
            type = -1;
        }
        if (-1 != type) {
            deepLinkInfo = new DeepLinkInfo();
            deepLinkInfo.page = "h5share";
            deepLinkInfo.fromExternal = true;
            deepLinkInfo.ltk = ltk;
            deepLinkInfo.type = type;
            deepLinkInfo.contentId = contentId;
            deepLinkInfo.linkType = !TextUtils.isEmpty(linkType) ? FlowNewsinfo.Parser.parseHexInt(linkType) : 2;

            deepLinkInfo.circleId = circleId;
            deepLinkInfo.postId = postId;

            //added referer data for data_sdk
            JSONObject jsonObject = null;
            // If the stored referer is missing or not valid JSON, the exception is caught and the
            // event is sent with a null object.
            try {
                String referer = SharedPreferenceHelp.getStringFromSharedPreference(this, "data_sdk", "referer");
                jsonObject = new JSONObject(referer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalysisProxy.onEventJson(getApplicationContext(), "deep_link_deferred_h5", jsonObject);

            SharedPreferenceStorage.remove(this, "referer_contentid");
            SharedPreferenceStorage.remove(this, "referer_linktype");
            SharedPreferenceStorage.remove(this, "referer_circleId");
            SharedPreferenceStorage.remove(this, "referer_postId");
            SharedPreferenceStorage.remove(this, "referer_ltk");
        }
        //检查APP版本
        ConfigMgr.getInstance(BaseMainApplication.getInstance()).checkAppVersion(BaseMainApplication.getInstance());
        // 解析deepLink参数 结束
    }

    /**
     * Being static, the lambda that parseDeepLink posts to call this captures no reference to the
     * activity.
     */
    private static void initAppServices() {
        // 异步初始化
        BaseMainApplication.getInstance().initAsync();
    }

    /**
     * Facebook的AppLinks链接
     *
     * @param appLinkData
     */
    private void onAppLinkData(AppLinkData appLinkData) {
        // Deferred links are marked external and parsed path first, then query, with ltk
        // URL-decoded.
        if (appLinkData != null && appLinkData.getTargetUri() != null) {
            AnalysisProxy.onEvent(getApplicationContext(), "deep_link_deferred");
            Uri targetUri = appLinkData.getTargetUri();
            if (targetUri != null) {
                parseDeepLinkPath(true, targetUri.getAuthority(), targetUri.getPath());
                parseDeepLinkUri(true, targetUri, true);
            }
        }
    }

    /**
     * Path形式的DeepLink处理
     *
     * @param isFromExtrernal
     * @param host
     * @param path
     */
    private void parseDeepLinkPath(boolean isFromExtrernal, String host, String path) {
        String contentId = null;
        String linkType = null;
        String contentType = null;
        // The path without its leading slash is split on &: "/123&5&a" gives contentId 123,
        // linkType 5 and contentType a, the last two going to parseHexInt. A missing link type
        // defaults to 2 and a missing content type to 0, and a lone "/" is skipped.
        if (StringUtils.isNotEmpty(path) && path.length() > 1) {
            String[] segs = path.substring(1).split("&");
            if (segs.length > 0) {
                contentId = segs[0];
            }
            if (segs.length > 1) {
                linkType = segs[1];
            }
            if (segs.length > 2) {
                contentType = segs[2];
            }
        }
        // Only a non-empty first segment produces a result, always of type 1, with the host used
        // as page.
        if (!TextUtils.isEmpty(contentId)) {
            deepLinkInfo = new DeepLinkInfo();
            deepLinkInfo.page = host;
            deepLinkInfo.fromExternal = isFromExtrernal;
            deepLinkInfo.type = 1;
            deepLinkInfo.contentId = contentId;
            deepLinkInfo.linkType = !TextUtils.isEmpty(linkType) ? FlowNewsinfo.Parser.parseHexInt(linkType) : 2;
            deepLinkInfo.contentType = !TextUtils.isEmpty(contentType) ? FlowNewsinfo.Parser.parseHexInt(contentType) : 0;
        }
    }

    /**
     * URI形式的DeepLink处理
     *
     * @param isFromExtrernal
     * @param uri
     */
    private void parseDeepLinkUri(boolean isFromExtrernal, Uri uri, boolean isTransformLtk) {
        if (uri == null) {
            return;
        }
        String contentId = uri.getQueryParameter("id");
        String circleId = uri.getQueryParameter("circleId");
        String postId = uri.getQueryParameter("postId");

        int type = -1;
        // Same precedence as the other parsers: circle or post id gives 2, content id alone gives
        // 1, and nothing leaves deepLinkInfo unchanged.
        if (!TextUtils.isEmpty(circleId) || !TextUtils.isEmpty(postId)) {
            type = 2;
        } else if (!TextUtils.isEmpty(contentId)) {
            type = 1;
        } else {
            type = -1;
        }

        if (-1 != type) {
            String uid = uri.getQueryParameter("uid");
            String ltk = extractParamValue(uri.toString(), "ltk");//存在某些ltk值带#，也就是uri.getQueryParameter("ltk");会返回空
            // Only the app-link and deferred callers ask for decoding; a link from the plain
            // intent keeps ltk exactly as written in the URL.
            if (isTransformLtk) {
                ltk = Uri.decode(ltk);
            }
            String linkType = uri.getQueryParameter("link_type");
            String cType = uri.getQueryParameter("content_type");

            deepLinkInfo = new DeepLinkInfo();
            deepLinkInfo.fromExternal = isFromExtrernal;
            deepLinkInfo.type = type;
            deepLinkInfo.contentId = contentId;
            // Unlike the other parsers there are no defaults here: absent link and content types
            // still go to parseHexInt, and page stays unset.
            deepLinkInfo.linkType = FlowNewsinfo.Parser.parseHexInt(linkType);
            deepLinkInfo.contentType = FlowNewsinfo.Parser.parseHexInt(cType);

            deepLinkInfo.circleId = circleId;
            deepLinkInfo.postId = postId;

            deepLinkInfo.uid = uid;
            deepLinkInfo.ltk = ltk;
        }
    }

    /****** Routable *********/

    /**
     * 读取intent传递的参数信息
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                adPosition = intent.getStringExtra("splash_ad_position");
                adScenario = intent.getStringExtra("splash_ad_scenario");
                startType = intent.getStringExtra("start_type");
            } catch (Exception e) {
                log.w(e);
            }
        }
        // Defaults apply whether the extras were absent or reading them threw: position "20",
        // scenario "0x0711ff", and start type cold unless it is exactly hot.
        if(adPosition == null) {
            adPosition = "20";
        }
        if(adScenario == null) {
            adScenario = "0x0711ff";
        }
        if(!"hot".equals(startType)) {
            startType = "cold";
        }
    }

    /****** 启动页广告逻辑 *******/

    /**
     * 显示启动页广告
     */
    private void showAdFragment() {
        // Flagged before anything else so that an ad-back event arriving meanwhile is ignored.
        splashAdShown = true;
        SplashAdFragment splashAdFragment = SplashAdFragment.newInstance(adPosition, adScenario, startType);
        // A click only records adDismissed, which stops the onStop auto-finish; the end of the
        // flash sends the user home.
        splashAdFragment.setFlashListener(new SplashAdFragment.OnAdFlashFragmentListener() {
            @Override
            public void onAdClicked() {
                adDismissed = true;
            }
            @Override
            public void onFlashFinished() {
                navigateToHome();
            }
        });

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, splashAdFragment);
        // Allowing state loss lets a timeout that fires after the state was saved still replace
        // the content, instead of throwing.
        transaction.commitAllowingStateLoss();

        // The preload of the next loading-page ad is posted, so it runs in a later handler turn
        // after this transaction is queued.
        handler.post(() -> {
            loadLoadingAd();
        });
    }

    /**
     * 启动页广告预加载触发
     */
    private void loadLoadingAd() {
        AlnedexAdCache.getInstance().preloadAd(getApplication(), "LOADING_PAGE_3", adPosition, adScenario, AdStatistics.buildRequestId(adPosition, adScenario, -1));
    }

    /**
     * Must use the same adScenario key that checkAndShowAd registered with, or the observer stays
     * registered.
     */
    private void unregisterAdBackObserver() {
        EventEye.unRegisterObserver("ACTION_ON_AD_BACK", adScenario, this);
    }

    /**
     * 上报广告位请求前上报
     */
    private void reportSplashAdShow() {
        // Only for a configured position: impression and original-demand reports share the request
        // id built from position, scenario and -1, the same id used on close and in loadLoadingAd.
        if (SplashAdManager.getInstance().isAdConfigured(getApplicationContext(), adPosition)) {
            AdStatistics.reportImpressionWithStartType(adPosition, 0, startType);
            String requestId = AdStatistics.buildRequestId(adPosition, adScenario, -1);
            AdStatistics.reportOriginalDemandWithRequest(adPosition, adScenario, requestId);
        }
    }

    /**
     * 上报广告统计情况
     */
    private void reportSplashAdClose() {
        // Runs on every finish; for a configured position it reports a fill timeout with the value
        // 1 under the same request id.
        if (SplashAdManager.getInstance().isAdConfigured(getApplicationContext(), adPosition)) {
            String requestId = AdStatistics.buildRequestId(adPosition, adScenario, -1);
            AdStatistics.reportFillTimeout(adPosition, adScenario, 1L, requestId);
        }
    }

    /****** RouterService *********/

    /**
     * 将deeplink参数配置给当前路由
     * @param postcard
     */
    private void attachDeepLinkInfo(Postcard postcard) {
        // With nothing parsed the route carries no extra_external_link_info at all.
        if(deepLinkInfo != null)
            postcard.withParcelable("extra_external_link_info", deepLinkInfo);
    }

    private String extractParamValue(String url, String param){
        // Takes the first "param=" up to the next "&", keeping "#" and undecoded characters. For
        // example, "...&ltk=a#b&x=1" gives "a#b". Returns "" when absent.
        String regex = "("+param+"=[^&]*)";
        String value = "";
        Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(url);
        // group(0) is the whole match, and everything after the first "=" is returned, so
        // "ltk=a=b" gives "a=b".
        if (matcher.find() && matcher.groupCount() > 0) {
            // 如果模式中有括号，则能够得到此括号匹配的字符串
            String regGp = matcher.group(0);
            int dIndex = regGp.indexOf("=");
            if(dIndex != -1){
                value = regGp.substring(dIndex + "=".length());
            }
        }
        return value;
    }

    /**
     * 启动广告计时显示闪屏页
     */
    private void scheduleSplashTimeout() {
        // The splash ad is asked for now; checkAndShowAd and the timeout show it once it is back.
        SplashAdManager.getInstance().preloadAd(this, "LOADING_PAGE_3", adPosition, adScenario);
        // With the 1000 ms floor no early check is posted and the timeout alone shows a ready ad;
        // with 3000 ms the check runs at 1 s and the timeout at 3 s.
        if (splashDuration > 1000) {
            handler.sendEmptyMessageDelayed(IHandler.MSG_CHECK_AD, 1000);
        }
        handler.sendEmptyMessageDelayed(IHandler.MSG_AD_TIMEOUT_SHOW_HOME, splashDuration);
    }

    private void navigateToHome() {
        // Only the "0x0711ff" scenario opens the home route with any parsed deep link; every other
        // scenario just finishes with the fade.
        if(!"0x0711ff".equalsIgnoreCase(adScenario)) {
            finishActivity(true);
        } else {
            // 将deeplink参数配置给当前路由
            Postcard postcard = ARouter.getInstance().build("/app/home");
            attachDeepLinkInfo(postcard);
            postcard.navigation(LoadingActivity.this);
            finishActivity(true);
        }
    }

    private void checkAndShowAd() {
        // Uses the same fallback as readIntentExtras in case the position is still unset.
        if (adPosition == null) {
            adPosition = "20";
        }

        // A ready ad cancels the timeout and is shown now. Otherwise the screen waits for
        // ACTION_ON_AD_BACK under adScenario, and the pending timeout still decides if no event
        // arrives.
        if (AdSetting.getInstance().hasAds(adPosition) && SplashAdManager.getInstance().isAdReady(adPosition, false)) {
            handler.removeMessages(IHandler.MSG_AD_TIMEOUT_SHOW_HOME);
            showAdFragment();
        } else {
            EventEye.registerObserver("ACTION_ON_AD_BACK", adScenario, this);
        }
    }

    @Override
    public void onUpdate(String eventAction, EventEye.CustomObservable observable, Bundle params) {
        switch (eventAction) {
            case "ACTION_ON_AD_CLICK":
                String adSource = params.getString("ad_source");
                String adSpaceId = params.getString("adspace_id");
                List<ConfigAdAnimation> arrayList = ConfigMgr.getInstance(getApplicationContext()).getAdAnimations();
                LogFactory.createLog().i("LoadingActivity.onUpdate() - Event.ACTION_ON_AD_CLICK: adSource=" + adSource + ", adPlaceHolder=" + adSpaceId);
                // Each enabled animation config whose source matches adSource, ignoring case, and
                // whose ad space matches plays its animation, so several matching entries all
                // play.
                if (arrayList != null && arrayList.size() > 0) {

                    for (ConfigAdAnimation c : arrayList) {
                        if (c == null) {
                            continue;
                        } else if (!TextUtils.isEmpty(adSource)
                                && adSource.equalsIgnoreCase(c.adSource)
                                && c.enabled
                                && ConfigAdAnimation.matchAdSpace(adSpaceId, c)) {
                            AdWindowManager.play(c.animationUrl, c.animationSize);
                            LogFactory.createLog().i("LoadingActivity.onUpdate() - Event.ACTION_ON_AD_CLICK: " + "createLogWindow");
                            continue;
                        }
                        LogFactory.createLog().i("LoadingActivity.onUpdate() - Event.ACTION_ON_AD_CLICK: " + "create not LogWindow");
                    }
                }
                break;
            case "ACTION_START_PUSH_ACTIVITY":
                // The push activity about to start pauses and later resumes this screen; the flag
                // keeps that pair from sending the user home.
                this.skipNextResume = true;
                break;
            case "ACTION_ON_AD_BACK":
                // A late ad is shown only if none was shown yet, the activity is not finishing and
                // the position has ads; the observer is removed and the timeout cancelled before
                // the fragment replaces the content.
                if (!splashAdShown && !this.isFinishing() && AdSetting.getInstance().hasAds(adPosition)) {
                    if(SplashAdManager.getInstance().isAdReady(adPosition, false)) {
                        unregisterAdBackObserver();
                        if (handler != null) {
                            handler.removeMessages(IHandler.MSG_AD_TIMEOUT_SHOW_HOME);
                        }
                        showAdFragment();
                    }
                }
                break;
        }
    }

    /**
     * Holds only a weak reference, so queued delays do not keep the activity alive; messages that
     * arrive after it is gone or finishing are dropped.
     */
    private static final class IHandler extends Handler {
        public static final int MSG_SHOW_GUIDE = 103;
        public static final int MSG_PARSE_URI = 104;
        public static final int MSG_AD_TIMEOUT_SHOW_HOME = 102;
        public static final int MSG_REPORT_GET_ADDRESS_START = 105;
        public static final int MSG_CHECK_AD = 106;
        /**
         * 内部引用：Activity
         */
        private WeakReference<LoadingActivity> activityRef;

        public IHandler(LoadingActivity activity) {
            this.activityRef = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoadingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                // activity 已经销毁了
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // At the timeout a ready ad, checked with true as the second argument, is shown;
                // otherwise the user goes home.
                case MSG_AD_TIMEOUT_SHOW_HOME: {
                    boolean stat = false;
                    if (AdSetting.getInstance().hasAds(activity.adPosition)) {
                        if (SplashAdManager.getInstance().isAdReady(activity.adPosition, true)) {
                            activity.showAdFragment();
                            stat = true;
                        }
                    }
                    if (!stat) {
                        activity.navigateToHome();
                    }
                    break;
                }
                // The guide takes the place of the home route, so it receives the deep link if one
                // was parsed within splashDuration.
                case MSG_SHOW_GUIDE:
                    Intent intent = new Intent(activity, MainGuideActivity.class);
                    if (activity.deepLinkInfo != null) {
                        intent.putExtra("extra_external_link_info", activity.deepLinkInfo);
                    }
                    activity.startActivity(intent);
                    activity.finishActivity(true);
                    break;
                case MSG_PARSE_URI:
                    activity.parseDeepLink();
                    break;
                // Opens home with the fade transition and then calls finish directly rather than
                // finishActivity.
                case MSG_REPORT_GET_ADDRESS_START:
                    // 将deeplink参数配置给当前路由
                    Postcard postcard = ARouter.getInstance().build("/app/home");
                    activity.attachDeepLinkInfo(postcard);
                    postcard.withTransition(R.anim.alpha_in, R.anim.none_animation).navigation(activity);
                    activity.finish();
                    break;
                case MSG_CHECK_AD:
                    activity.checkAndShowAd();
                    break;
            }
        }
    }

}
