/*
 * A full-screen, bottom-aligned exit dialog that fills an ExitAdContainer with a cached or freshly
 * loaded ad. It shows a "not leave" panel when the placement is off or nothing fills. show()
 * checks the placement, starts statistics, then takes a cached ad or starts a load whose callback
 * only updates a dialog that is still showing. Per instance, statisticsReported lets at most one
 * of fill success, no fill or fill timeout be reported. The exit button and back key run a
 * caller-supplied action only after a 450 ms guard from show. An empty-area tap cancels, which
 * also preloads an ad. dismiss releases the ad and views, so a later show on the same instance has
 * no container to fill.
 */
package com.module.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.misadex.AdModel;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;
import com.module.base.R;

import java.util.ArrayList;

/**
 * 退出插屏广告
 */

public class ExitDialog extends android.app.Dialog {
    /**
     * currentAd and lastAdShowTime are static; dismiss clears currentAd, so setCurrentAd compares
     * against the ad of this showing only.
     */
    private ExitAdContainer adContainer;
    /**
     * Static, so it is shared by all instances: a dialog that sets a different ad releases the one
     * another dialog set.
     */
    private static AdModel currentAd;
    private static long lastAdShowTime;
    /**
     * Guard window after show. For example, a tap 300 ms after show is ignored, and one at 500 ms
     * goes through.
     */
    private final long clickGuardMillis = 450L;
    /**
     * The placement ID is checked in AdSetting and used as the cache key. The scene ID goes to the
     * cache and to statistics.
     */
    private String adPlaceId = "8"; //广告位
    private String adSceneId = "0x0714ff"; //场景id

    /**
     * Null until startStatistics first runs. Non-null means a request was counted, and dismiss
     * then reports a close if no outcome was reported yet.
     */
    private String adRequestId = null;
    private long loadStartTime = 0L;
    /**
     * Set by whichever report comes first, which blocks the other two outcome reports for this
     * instance.
     */
    private boolean statisticsReported = false;
    private long showStartTime = 0L;
    private Runnable exitAction;
    /**
     * Kept so dismiss can clear its listener and drop the reference.
     */
    private View contentView = null;//ExitDialog的原始布局

    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_interstitial, null);
        setContentView(contentView);
        adContainer = findViewById(R.id.dialog_exit_ad_container);
        adContainer.setAdListener(this::onAdShowed);

        findViewById(R.id.dialog_empty_v).setOnClickListener(this::onEmptyViewClick);
        findViewById(R.id.exit_btn).setOnClickListener(this::onExitClick);

        //重新设置dialog window的属性，以更好的撑满全屏和更好的沉浸模式
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams parent = window.getAttributes();
            // -1 is MATCH_PARENT, so the window spans the full width.
            parent.width = -1;
            window.setAttributes(parent);
            window.setGravity(Gravity.BOTTOM);
            // Makes the window match its parent in both directions, so the layout can cover the
            // whole screen.
            window.setLayout(-1, -1);

            // Lollipop and later use a stable layout and let the window draw the system bar
            // backgrounds. KitKat only gets a translucent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0 透明全屏的tab
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    private void onAdShowed() {
        LogFactory.createLog().d("ExitDialog - onAdShow()");
        trackAdImpression();
    }

    private void onEmptyViewClick(View view) {
        //debounce click
        if (System.currentTimeMillis() - showStartTime > clickGuardMillis) {
            cancel();
        }
    }

    private void onExitClick(View view) {
        runExitAction();
    }

    @Override
    public void show() {
        super.show();
        // The guard is measured from the moment super.show() returns.
        showStartTime = System.currentTimeMillis();

        // When the placement is off, no statistics are started and no ad is requested; only the
        // panel is shown.
        boolean isAdPlaceholderEnable = AdSetting.getInstance().hasAds(adPlaceId); //判断广告位是否开启
        LogFactory.createLog().d("ExitDialog - show(): isAdPlaceholderEnable=" + isAdPlaceholderEnable);
        if (isAdPlaceholderEnable) {
            showNotLeaveView(false);
            showAd();
        } else {
            //show not leave view
            showNotLeaveView(true);
        }

    }

    @Override
    public void dismiss() {
        LogFactory.createLog().d("ExitDialog - dismiss()");
        // If the dialog closes before any fill or no-fill result, for example while a load is
        // still in flight, the request is reported as a fill timeout.
        if (!statisticsReported && adRequestId != null) {
            reportClose();
        }

        // Later exit clicks or back presses then find no action and do nothing.
        exitAction = null;
        //移除监听
        findViewById(R.id.exit_btn).setOnClickListener(null);
        //清理ad_container
        if (adContainer != null) {
            //清理广告布局
            if (currentAd != null && currentAd.getNativeAd() != null) {
                // The native ad view is destroyed before the static reference is cleared, which
                // also frees it for every other instance.
                currentAd.getNativeAd().destroyAdView(currentAd, adContainer);
            }
            currentAd = null;
            //清理原始布局
            adContainer.destroy();
            adContainer = null;
        }
        //清理整个ExitDialog的原始布局
        if (contentView != null) {
            contentView.setOnClickListener(null);
            contentView = null;
        }
        // Android's Dialog.cancel() dismisses, so on cancel this cleanup runs before the preload
        // in cancel().
        super.dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
        LogFactory.createLog().d("ExitDialog - cancel()");
        //预加载广告
        Context context = getContext();
        // The preload gets the application context rather than the dialog's context. The still-set
        // adRequestId is passed along with it.
        Context context2 = context.getApplicationContext();
        AlnedexAdCache.getInstance().preloadAd(context2, "MAINHOME_6", adPlaceId, adSceneId, adRequestId);
    }

    private void showNotLeaveView(boolean isShow) {
        LogFactory.createLog().d("ExitDialog - showNotLeaveView(), isShow=" + isShow);
        View notLeaveView = findViewById(R.id.dialog_exit_not_leave_rl);
        if (notLeaveView != null) {
            notLeaveView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void showAd() {
        startStatistics();
        // A cached ad is handled synchronously. It is counted as a fill success at once, with a
        // cost time close to zero.
        AdModel cachedAd = AlnedexAdCache.getInstance().getCachedSplashAd("", adPlaceId, adSceneId, false);
        if (cachedAd != null) {
            LogFactory.createLog().d("ExitDialog - showAd(), get an ad");
            setCurrentAd(cachedAd);
            reportAdShown(cachedAd);
            lastAdShowTime = System.currentTimeMillis();
        } else {
            LogFactory.createLog().d("ExitDialog - showAd(), get no ad and load ad");
            loadAd();
        }
        if (adContainer != null) {
            // When nothing was cached, currentAd is usually null, so the container keeps its
            // placeholder until the load callback.
            adContainer.showAd(currentAd);
        }
    }




    private void setCurrentAd(AdModel adModel) {
        // Setting the same ad again must not release it, so this is a no-op.
        if (currentAd == adModel) {
            return;
        }

        if (currentAd != null) {
            // The old ad's data is cleared, and the ad is marked not shown, which hands it back to
            // the cache for reuse.
            currentAd.getNativeAd().clearAdData(); //清理广告缓存数据
            //归还
            AlnedexAdCache.getInstance().setAdShown(adPlaceId, currentAd.adUUID, false);
        }
        currentAd = adModel;
    }

    //加载广告
    private void loadAd() {
        LogFactory.createLog().d("ExitDialog - loadAd()");
        AlnedexAdCache.getInstance().loadAd(getContext(), "MAINHOME_6", adPlaceId, new AlnedexAdCallback() {
            @Override
            public void onSuccess(ArrayList<AdModel> adModels, String s) {
                LogFactory.createLog().d("ExitDialog - loadAd(), load an ad, dialog is showing=" + isShowing());
                // Results that arrive after the dialog closed are dropped. Nothing is shown, and
                // the timeout report from dismiss has already used up the statistics flag.
                if (isShowing()) {
                    // Only the first returned model is used.
                    AdModel adModel = adModels.get(0);
                    if (adModel != null) {
                        setCurrentAd(adModel);
                        reportAdShown(adModel);

                        if (adContainer != null) {
                            adContainer.showAd(currentAd);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                reportAdNoFill();
                LogFactory.createLog().d("ExitDialog - loadAd(), ad no fill");
                // The placeholder is hidden and the panel shown only if no ad is already
                // displayed, such as one still held in the static field.
                if (currentAd == null && adContainer != null) {
                    adContainer.showEmptyView();
                    showNotLeaveView(true);
                }
            }

            @Override
            public void onClick(AdModel adModel) {

            }

            @Override
            public void onShow(AdModel adModel) {

            }

            @Override
            public void onLoaderReady(IAdLoader iAdLoader) {

            }

        });
    }


    //点击返回键，走这个方法
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        //手机按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // super.onKeyDown is skipped for the back key, so the default back handling does not
            // run. The exit action, subject to the guard, decides what happens.
            runExitAction();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void runExitAction() {
        // Needs both the guard time to have passed and an action. Within 450 ms of show, or after
        // dismiss, nothing happens.
        if (System.currentTimeMillis() - showStartTime > clickGuardMillis
                && exitAction != null) {
            exitAction.run();
        }
    }

    public void setExitAction(Runnable exitAction) {
        this.exitAction = exitAction;
    }

    //记录加载广告时间开始
    private void startStatistics() {
        // Only the first call per instance opens a request. Later calls keep the same request ID
        // and start time.
        if (adRequestId != null) return;
        loadStartTime = System.currentTimeMillis();
        adRequestId = AdStatistics.buildRequestId(adPlaceId,adSceneId,-1);
        AdStatistics.reportImpression(adPlaceId,0);
        AdStatistics.reportOriginalDemandWithRequest(adPlaceId,adSceneId,adRequestId);
    }

    //记录展示数据
    private void reportAdShown(AdModel ad) {
        if(statisticsReported) return;
        statisticsReported=true;
        // Cost time is measured from startStatistics. For example, a start at t and a fill at
        // t+1200 gives 1200 ms.
        long costTime = System.currentTimeMillis() - loadStartTime;
        AdStatistics.reportFillSuccessWithRequest(ad,adPlaceId,adSceneId,costTime,adRequestId);
    }

    //记录无填充统计
    private void reportAdNoFill(){
        if(statisticsReported) return;
        statisticsReported=true;
        long costTime = System.currentTimeMillis() - loadStartTime;
        AdStatistics.reportNoFill(adPlaceId,adSceneId,costTime,adRequestId);
    }

    //记录关闭统计
    private void reportClose(){
        if(statisticsReported) return;
        statisticsReported=true;
        long costTime = System.currentTimeMillis() - loadStartTime;
        // A close with no earlier outcome is sent as a fill timeout.
        AdStatistics.reportFillTimeout(adPlaceId,adSceneId,costTime,adRequestId);
    }

    //上报广告展示
    private void trackAdImpression() {
        // Runs when the container reports an added ad view, and reads the static currentAd at that
        // moment.
        if(currentAd != null && currentAd.getNativeAd() != null) {
            currentAd.getNativeAd().reportShow(currentAd,adSceneId);
        }
    }

}
