/*
 * Shows one native ad inside a news detail layout and reports the ad slot's request and display
 * life cycle to AdStatistics. initData asks AlnedexAdCache for one ad. Its callback either puts
 * the ad's view in place and fires AdLoadCallBack, or records a no-fill. The ad's view goes in
 * directly or inside a shadowed CardView. Window visibility and scroll events lead to
 * onScrollChanged, which decides whether the slot is on screen. From there the code reports slot
 * impressions, marks the ad shown, retries after a no-fill or reports a fill timeout.
 * mAdDemandState is the shared request state that gates the demand reports, and an unshown ad goes
 * back to the cache on detach or destroy.
 */
package com.module.news.detail.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdStatistics;
import com.misadex.ad.IAdLoader;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.setting.AdSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.skin.SkinHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Both listeners are registered from window callbacks below, so neither fires unless the view is
 * attached and its window is visible.
 */
public class NewsAdView extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener, EventEye.IObserver {
    private static final String TAG = NewsAdView.class.getName();
    private Context mContext;
    private String mAdScenario = "";
    private FlowNewsinfo mFlowNewsinfo = null;
    private AdModel mAdModel = null;
    private String mPlaceholder = "";
    // 0: 未请求 1: 请求中 2: 请求成功 3: 请求失败
    private int mAdDemandState = 0;
    /**
     * Replaced with the request start time in reportOriginalAdDemand; the fill, no-fill and
     * timeout reports measure their elapsed time from it.
     */
    private Long mStartDemandAdTime = System.currentTimeMillis();// ad 上报使用
    /**
     * Set once the slot impression has been reported for the current on-screen period.
     * onHideOnScreen clears it only while no ad is loaded, so an empty slot is counted again each
     * time it scrolls back in.
     */
    private boolean isReportAdSpace = false;
    /**
     * Set by onDestroy; a load that completes afterwards hands its ad back to the cache instead of
     * showing it.
     */
    private boolean mIsDestoryed = false;
    /**
     * Prevents overlapping loads; both the success and failure callbacks clear it first.
     */
    private boolean mIsRequesting = false;

    /**
     * Reused wrapper for ads whose adType is not 2. Its compat padding and elevation draw the
     * shadow, and mShadowViewLP holds its margins inside this layout.
     */
    private CardView mShadowView = null;
    private MarginLayoutParams mShadowViewLP = null;
    /**
     * Height in pixels that onMeasure forces while no ad is held; the default of 1 keeps the slot
     * nearly collapsed.
     */
    private int mDefaultHeight = 1;

    // 广告加载成功回调，用于通知调用方，广告已成功加载
    private AdLoadCallBack mAdLoadCallBack = null;

    /**
     * Declares no members; the states themselves are the plain ints held in mAdDemandState.
     */
    interface AdDemandState {
    }

    private SoftReference<ISkinChangedListener> skinChangeListener = null;

    public NewsAdView(Context context) {
        super(context);
        mContext = context;

        initShadowView(context);
    }

    public NewsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initShadowView(context);
    }

    private void initShadowView(Context context) {
        mShadowView = new CardView(context);
        mShadowView.setUseCompatPadding(true);
        // elevation 影响阴影效果
        mShadowView.setCardElevation(DensityUtils.dp2px(context, 5));
        mShadowView.setRadius(DensityUtils.dp2px(context, 4));
        mShadowViewLP = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * flowNewsinfo must be non-null, because its scenario is read straight away. The call is
     * ignored when the placeholder has no ads configured, when an ad is already held or while a
     * load is in flight, so the repeated calls from onShowOnScreen start at most one load.
     */
    public void initData(String placeholder, FlowNewsinfo flowNewsinfo, AdLoadCallBack adLoadCallBack) {

        if (!AdSetting.getInstance().hasAds(placeholder)) {
            return;
        }

        if (mAdModel == null && !mIsRequesting) {
            mIsRequesting = true;
            mPlaceholder = placeholder;
            mFlowNewsinfo = flowNewsinfo;
            mAdScenario = mFlowNewsinfo.scenario;
            mAdLoadCallBack = adLoadCallBack;

            // 请求广告
            reportOriginalAdDemand(mPlaceholder);

            AlnedexAdCache.getInstance().loadAd(mContext.getApplicationContext(), "", mPlaceholder, new AlnedexAdCallback() {
                @Override
                public void onLoaderReady(IAdLoader adapter) {

                }

                @Override
                public void onSuccess(ArrayList<AdModel> adModelList, String showLocation) {
                    mIsRequesting = false;
                    // An empty list or a null first entry goes through this callback's own
                    // onFailure, which clears the request flag and records a no-fill.
                    if (adModelList == null || adModelList.size() == 0 || adModelList.get(0) == null) {
                        onFailure("adModelList is empty!", mPlaceholder);
                        return;
                    }
                    mAdModel = adModelList.get(0);
                    mAdModel.scenario = mAdScenario;
                    // When the page is finishing or the view is destroyed, the ad is returned to
                    // the pool unused. mAdModel stays set, so initData will not request again.
                    if ((mContext instanceof Activity && ((Activity) mContext).isFinishing()) || mIsDestoryed) {
                        //将noshow的头条广告返回广告池
                        mAdModel.isClick = false;
                        mAdModel.isRegister = false;
                        AlnedexAdCache.getInstance().cacheAds(mAdModel.adPlaceHolder, Collections.singletonList(mAdModel));
                        return;
                    }
                    try {
                        // 小米广告导流
                        if ("Xiaomi".equals(mAdModel.getPlatform()) && mAdModel.getNativeAd() != null) {
                            mAdModel.getNativeAd().addToContainer(NewsAdView.this);
                        }
                        View adModelView = mAdModel.getAdView();
                        if (adModelView != null) {
                            // The ad view is detached from any earlier parent before this slot
                            // clears its own children and adds it, since a view with a parent
                            // cannot be added again.
                            AdUtils.removeFromParent(adModelView);
                            removeAdView();
                            addAdView(adModelView);
                            // Read after addAdView, so lp belongs to whichever parent received the
                            // view. For adType 2 that is this LinearLayout; otherwise it is the
                            // CardView, whose FrameLayout params skip the gravity step below.
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) adModelView.getLayoutParams();
                            if (mAdModel.adType == 2) {
                                int left = DensityUtils.dp2px(mContext, 12);
                                int bottom = DensityUtils.dp2px(mContext, 16);
                                // Example: a showLocation of "13" gives zero top and bottom
                                // margins; any other value gives 12dp on top and 16dp at the
                                // bottom.
                                boolean is13 = "13".equalsIgnoreCase(showLocation);
                                lp.setMargins(0, is13 ? 0 : left, 0, is13 ? 0 : bottom);
                            }

                            //直接将广告布局居中
                            if (lp instanceof LinearLayout.LayoutParams) {
                                ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
                            }
                            setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            // The slot adopts the child's height only when it is a positive pixel
                            // size; WRAP_CONTENT and MATCH_PARENT are negative and leave the
                            // height unchanged.
                            if (layoutParams != null && lp.height > 0) layoutParams.height = lp.height;
                            setLayoutParams(layoutParams);
                            reportAdDemandSuccess(mPlaceholder);
                            if (mAdLoadCallBack != null) mAdLoadCallBack.onAdLoaded(mAdModel);
                            // Checks position at once, so an ad that loads while already on screen
                            // is shown and reported without waiting for a scroll.
                            onScrollChanged();
                        } else {
                            mAdModel = null;
                            onFailure("adModelView is null!", mPlaceholder);
                        }
                    } catch (Exception e) {
                        // After the success report (state 2) the model is kept despite the
                        // exception; before it, the model is dropped so that a later initData can
                        // request again.
                        if (mAdDemandState != 2) mAdModel = null;
                        onFailure("Load ad crash!", mPlaceholder);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClick(AdModel adModel) {

                }

                @Override
                public void onShow(AdModel adModel) {

                }

                @Override
                public void onFailure(String errorCode, String msg) {

                    mIsRequesting = false;

                    // When the page is finishing or the view is destroyed, cleanup runs instead of
                    // the no-fill report.
                    if ((mContext instanceof Activity && ((Activity) mContext).isFinishing()) || mIsDestoryed) {
                        onDestroy();
                        return;
                    }
                    reportAdDemandNoFill(mPlaceholder);// ad-上报
                }
            });

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdModel == null) {
            // With no ad, the height is pinned to mDefaultHeight pixels whatever the parent's
            // height spec allows.
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mDefaultHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void addAdView(View adModelView) {
        // adType 2 views go straight into this layout; every other type is wrapped in the shadow
        // card.
        if (mAdModel.adType == 2) {
            addView(adModelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            mShadowView.addView(adModelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int left = DensityUtils.dp2px(getContext(), 12);
            int top = DensityUtils.dp2px(getContext(), 5);
            int bottom = DensityUtils.dp2px(getContext(), 5);
            //CardView 比实际的View小，所以通过margin 实现阴影效果
            mShadowViewLP.setMargins(left, top, left, bottom);
            // Guards against adding the card twice, which ViewGroup rejects for a view that
            // already has a parent; when the card is already here, a relayout is enough.
            if (mShadowView.getParent() != this) {
                addView(mShadowView, mShadowViewLP);
            } else {
                requestLayout();
            }

        }
    }

    private void removeAdView() {
        // Empties the card before this layout, so an old ad view is detached from both possible
        // parents.
        mShadowView.removeAllViews();
        removeAllViews();
    }

    /**
     * 广告出现在屏幕中要处理的事件，上报
     */
    public void onShowOnScreen() {
        // 上报广告位曝光 广告位是否出现在屏幕上
        if (!isReportAdSpace && AdSetting.getInstance().hasAds(mPlaceholder)) {
            isReportAdSpace = true;
            reportAdSpaceImpression(mPlaceholder);
        }

        if (mAdModel != null) {
            if (!mAdModel.isShow) {
                showAd();
            }
        } else {
            // A new request is tried only in state 0 (never requested or reset) and state 3 (no
            // fill); state 1 waits for the pending load and state 2 is not retried.
            if (mAdDemandState == 0 || mAdDemandState == 3) {
                if (!TextUtils.isEmpty(mPlaceholder) && mFlowNewsinfo != null) {
                    initData(mPlaceholder, mFlowNewsinfo, mAdLoadCallBack);
                }
            }
        }
    }

    /**
     * 广告若出现在屏幕中，又移动到屏幕外的处理，上报
     */
    public void onHideOnScreen() {
        // Only an empty slot reacts to leaving the screen. Clearing isReportAdSpace lets the next
        // appearance count as a new impression, and the timeout report closes a pending request.
        if (mAdModel == null) {
            if (isReportAdSpace) {
                isReportAdSpace = false;
                reportAdDemandFillTimeOut(mPlaceholder);// ad-上报
            }
        }
    }


    private void showAd() {
        // Does nothing unless the held ad is unshown and has a non-empty scenario, which initData
        // copies from the news item.
        if (mAdModel == null || mAdModel.isShow || TextUtils.isEmpty(mAdModel.scenario)) return;
        mAdModel.getNativeAd().reportShow(mAdModel, mAdScenario);
        AlnedexAdCache.getInstance().setAdShown(mPlaceholder, mAdModel.adUUID, false);
    }

    public void onDestroy() {
        // Set first, so any load still in flight returns its ad to the pool.
        mIsDestoryed = true;
        if (mAdModel != null) {
            // A shown ad is finished, so its native object is destroyed; an unshown one has its
            // click and registration flags cleared and is cached for reuse.
            if (mAdModel.isShow) {
                if (mAdModel.getNativeAd() != null)
                    mAdModel.getNativeAd().destroy();
            } else {
                mAdModel.isClick = false;
                mAdModel.isRegister = false;
                AlnedexAdCache.getInstance().cacheAds(mAdModel.adPlaceHolder, Collections.singletonList(mAdModel));
            }
            mAdModel = null;
        }

        if (skinChangeListener != null) {
            SkinManager.getInstance().removeListener(skinChangeListener);
            skinChangeListener = null;
        }
    }

    public void setDefaultHeight(int defaultHeight) {
        mDefaultHeight = defaultHeight;
    }

    /**
     * 窗口可见时监听滚动，并在广告位出现在屏幕上时上报；
     * 窗口不可见时取消滚动监听
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        switch (visibility) {
            case View.VISIBLE:
                //昼夜的透明度不一样
                setAlpha(SkinHelper.isNightMode() ? 0.5f : 1f);
                // Registered on VISIBLE and removed on INVISIBLE or GONE, so scroll checks run
                // only while the window is visible.
                getViewTreeObserver().addOnScrollChangedListener(this);
                // A slot that is already on screen when the window appears is handled without
                // waiting for a scroll.
                if (AdUtils.isShowOnScreen(this)) {
                    onShowOnScreen();
                }
                break;
            case View.INVISIBLE:
            case View.GONE:
                getViewTreeObserver().removeOnScrollChangedListener(this);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //注册广告开关事件监听
        EventEye.registerObserver("ACTION_ON_AD_BLOCK_UPDATE", TAG, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 取消广告开关事件监听
        EventEye.unRegisterObserver("ACTION_ON_AD_BLOCK_UPDATE", TAG, this);
        // Only an unshown ad is released on detach. Resetting the state to 0 lets onShowOnScreen
        // request a fresh ad after the view is attached again.
        if (mAdModel != null) {
            if (!mAdModel.isShow) {
                // 移除后状态还原
                AlnedexAdCache.getInstance().cacheAds(mAdModel.adPlaceHolder, Collections.singletonList(mAdModel));
                mAdModel = null;
                mAdDemandState = 0;
            }
        }
    }

    // 滚动时判断广告位是否出现在屏幕上
    @Override
    public void onScrollChanged() {
        // Every scroll in the view tree comes here, so both branches rely on their own flags and
        // state checks to avoid repeated reports.
        if (AdUtils.isShowOnScreen(this)) {
            onShowOnScreen();
        } else {
            onHideOnScreen();
        }
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable obj, Bundle bundle) {
        if ("ACTION_ON_AD_BLOCK_UPDATE".equals(action)) {
            // Reads the current setting rather than the event bundle, so the visibility always
            // follows the stored block flag.
            boolean isAdBlocked = AdSetting.getInstance().isAdBlocked();
            if (isAdBlocked) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }

        }
    }


    /*****************************打点上报*****************************************/

    /**
     * 开始请求广告
     */
    private void reportOriginalAdDemand(String placeholder) {
        if (TextUtils.isEmpty(mAdScenario)) {
            return;
        }
        // Only a fresh request (state 0) is reported. A retry from state 3 reports no new demand,
        // and its later success or no-fill is not reported either, since those need state 1.
        if (mAdDemandState != 0) {
            return;
        }
        mAdDemandState = 1;
        mStartDemandAdTime = System.currentTimeMillis();

        // Every report builds the request id from the same placeholder, scenario and -1, so the
        // demand, fill, no-fill and timeout events of one request are reported with the same
        // arguments.
        String requestId = AdStatistics.buildRequestId(placeholder, mAdScenario, -1);
        AdStatistics.reportOriginalDemandWithRequest(placeholder, mAdScenario, requestId);
    }

    /**
     * ad 已经请求 但没有填充，广告位已经不在屏幕上了
     */
    private void reportAdDemandFillTimeOut(String placeholder) {
        if (TextUtils.isEmpty(mAdScenario)) {
            return;
        }

        // Resets to 0 so that the next on-screen check can request again. Example: a request
        // started at 1000 ms and still pending when the slot leaves at 3500 ms reports a 2500 ms
        // timeout. A later success is then not reported as filled.
        if (mAdDemandState == 1) {
            mAdDemandState = 0;

            String requestId = AdStatistics.buildRequestId(placeholder, mAdScenario, -1);
            long timeout = System.currentTimeMillis() - mStartDemandAdTime;
            AdStatistics.reportFillTimeout(placeholder, mAdScenario, timeout, requestId);
        }
    }

    /**
     * 请求广告成功
     * mAdModel其实是成员变量 在这里没必要传
     */
    private void reportAdDemandSuccess(String placeholder) {
        // Reported only for a pending request; moving to state 2 also keeps the model if the
        // layout step later throws.
        if (mAdDemandState == 1) {
            String requestId = AdStatistics.buildRequestId(placeholder, mAdScenario, -1);

            // 成功上报
            long cost = System.currentTimeMillis() - mStartDemandAdTime;
            AdStatistics.reportFillSuccessWithRequest(mAdModel, placeholder, mAdScenario, cost, requestId);
            // 广告加载成功了
            mAdDemandState = 2;
        }
    }

    /**
     * 广告位展示到屏幕的ad-上报
     */
    private void reportAdSpaceImpression(String placeholder) {
        // Not gated by mAdDemandState; onShowOnScreen limits it to once per on-screen period for
        // placeholders that have ads.
        AdStatistics.reportImpression(placeholder, 0);
    }

    /**
     * 广告请求失败
     *
     * @param placeholder
     */
    private void reportAdDemandNoFill(String placeholder) {
        // A no-fill is recorded only against a pending request. State 3 is what lets
        // onShowOnScreen retry when the slot next appears.
        if (mAdDemandState == 1) {
            String requestId = AdStatistics.buildRequestId(placeholder, mAdScenario, -1);
            long fill = System.currentTimeMillis() - mStartDemandAdTime;
            AdStatistics.reportNoFill(placeholder, mAdScenario, fill, requestId);
            // 加载失败了
            mAdDemandState = 3;
        }
    }

    //广告加载成功的回调
    public interface AdLoadCallBack {
        /**
         * Called only on the success path, after the ad view is in place and the fill has been
         * reported.
         */
        void onAdLoaded(AdModel adModel);
    }

}
