/*
 * Hosts one native ad in a news-feed row, wrapped in a CardView that draws a shadow. loadAd picks
 * a native style from the ad model, the feed scenario, the arrangement setting and the
 * neighbouring feed items. It then reuses, builds or drops the ad view and reports a show if the
 * container is already attached. mAdModel, mAdView and adStyleType persist between rebinds, so a
 * view is reused while the style stays the same. A later bindAdRegisterViewForInteraction call
 * registers the view with the native ad and swaps in the view it returns. Attaching and detaching
 * toggle show reporting and the ad-block subscription, which hides or shows the whole container.
 */
package com.module.base.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.skin.SkinManager;
import com.alnedex.skin.callback.ISkinChangedListener;
import com.module.base.R;
import com.module.base.skin.SkinHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdContainer extends RelativeLayout implements EventEye.IObserver, ISkinChangedListener {

    /**
     * Used as the observer key both when subscribing in onAttachedToWindow and when unsubscribing
     * in onDetachedFromWindow.
     */
    private static final String TAG = NewsAdContainer.class.getName();

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private AdModel mAdModel;
    private AdNews mAdNews;
    private View mAdView;
    /**
     * Style of the last loadAdData call; a new style that differs from it makes the load paths
     * discard mAdView instead of reusing it.
     */
    private int adStyleType = 0;
    /**
     * loadAdData reports a show right away only when this is true; detached containers rely on a
     * later onShowAd call.
     */
    private boolean isAttacheToWindow = false;
    private boolean isVideo = false;

    public boolean isRecommandBigImgAd = false;
    private MarginLayoutParams mShadowViewLP;
    /**
     * Created once per container; every ad view added through addAdView is placed inside this
     * card.
     */
    private CardView mShadowView;

    private NewsAdContainerDivider dividerView;

    public NewsAdContainer(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        initShadowView(context);
    }

    public NewsAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        initShadowView(context);
    }

    private void initShadowView(Context context) {
        mShadowView = new CardView(context);
        // Compat padding reserves room inside the card's bounds for the 5dp elevation shadow.
        mShadowView.setUseCompatPadding(true);
        mShadowView.setCardElevation(DensityUtils.dp2px(context, 5));
        mShadowView.setRadius(DensityUtils.dp2px(context, 4));
        // Reused for every add; addAdView sets its margins before attaching the card.
        mShadowViewLP = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void loadAd(AdModel adModel, ArrayList<BaseObj> holderDataList, int newsPosition, AdNews adNews, boolean isImageCanLoading, boolean isVideo) {
        this.isVideo = isVideo;
        // Video rows leave the container empty and forget the current model, so the next non-video
        // load is never taken as a repeat.
        if (isVideo) {
            cleanAdContainer();
            return;
        }
        // Rebinding the same model is a no-op, and a null model or native ad keeps the current
        // content.
        if (adModel == mAdModel || adModel == null || adModel.getNativeAd() == null) {
            return;
        }

        if ("Xiaomi".equals(adModel.adSource)) {
            loadAdByXiaomi(adModel, holderDataList, newsPosition, adNews, isImageCanLoading, isVideo);
        } else {
            loadAdBySelf(adModel, holderDataList, newsPosition, adNews, isImageCanLoading, isVideo);
        }
    }

    /**
     * 本模块广告请求
     */
    private void loadAdBySelf(AdModel adModel, ArrayList<BaseObj> holderDataList,
                              int newsPosition, AdNews adNews, boolean isImageCanLoading, boolean isVideo) {
        // The old model's view is unregistered and both models' flags are reset, so
        // bindAdRegisterViewForInteraction will register the new model against this container's
        // view.
        if (mAdModel != null) {
            if (mAdView != null && mAdModel.getNativeAd() != null) {
                mAdModel.getNativeAd().unregisterAdView(mAdModel, mAdView);
            }
            mAdModel.isRegister = false;
        }
        adModel.isRegister = false;

        mAdModel = adModel;
        // loadAdData switches on nativeStyle, so it must be set before that call.
        mAdModel.scenario = adNews.scenario;
        mAdModel.nativeStyle = getAdStyleType(adModel, holderDataList, newsPosition, adNews, isVideo);

        mAdNews = adNews;

        // With an unchanged style mAdView is kept, and the 27/43/47 branch of loadAdData reuses it
        // instead of building a new one.
        if (adStyleType != mAdModel.nativeStyle) {
            //广告样式变化时，移除广告布局
            LogFactory.createLog().d("nativeStyle != mAdModel.nativeStyle，removeAdView()");
            removeAdView();
            mAdView = null;
            setAlpha(1.0f);
        }
        // Ads whose source is "Huawei" always get a fresh view, whatever their style.
        if ("Huawei".equals(adModel.adSource)) {
            LogFactory.createLog().d("Huawei or Xiaomi Ad，removeAdView()");
            removeAdView();
            mAdView = null;
            setAlpha(1.0f);
        }

        try {
            // A failure is only logged, so the container may be left with the view removed above
            // and nothing added.
            loadAdData(mAdModel, mAdNews, isImageCanLoading, isVideo);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }
    }

    /**
     * 小米请求
     */
    private void loadAdByXiaomi(AdModel adModel, ArrayList<BaseObj> holderDataList,
                                int newsPosition, AdNews adNews, boolean isImageCanLoading, boolean isVideo) {
        // As in loadAdBySelf, the previous model's view is unregistered before switching.
        if (mAdModel != null) {
            if (mAdView != null && mAdModel.getNativeAd() != null) {
                mAdModel.getNativeAd().unregisterAdView(mAdModel, mAdView);
            }
            mAdModel.isRegister = false;
        }
        adModel.isRegister = false;
        mAdModel = adModel;
        mAdModel.scenario = adNews.scenario;
        mAdModel.nativeStyle = getAdStyleType(adModel, holderDataList, newsPosition, adNews, isVideo);

        mAdNews = adNews;

        if (adStyleType != mAdModel.nativeStyle) {
            //广告样式变化时，移除广告布局
            LogFactory.createLog().d("nativeStyle != mAdModel.nativeStyle，removeAdView()");
            removeAdView();
            mAdView = null;
            setAlpha(1.0f);
        }
        // This method is reached only for Xiaomi ads, so this branch always runs and the view is
        // always rebuilt.
        if ("Huawei".equals(adModel.adSource) || "Xiaomi".equals(adModel.adSource)) {
            LogFactory.createLog().d("Huawei or Xiaomi Ad，removeAdView()");
            removeAdView();
            mAdView = null;
            setAlpha(1.0f);
        }

        // Taking the model's view before loadAdData makes the 27/43/47 branch use it instead of
        // inflating a layout; bindView then binds the model to the view that was added.
        mAdView = mAdModel.getAdView();
        try {
            loadAdData(mAdModel, mAdNews, isImageCanLoading, isVideo);
            mAdModel.getNativeAd().bindView(mAdModel, mAdView);
        } catch (Exception e) {
            LogFactory.createLog().e(e);
        }
    }

    /**
     * @param newsPosition 广告在新闻流的位置
     */
    private int getAdStyleType(AdModel adModel, ArrayList<BaseObj> holderDataList, int newsPosition, AdNews adNews, boolean isVideo) {
        // A model already marked 51 keeps that style regardless of scenario or arrangement.
        if (adModel.nativeStyle == 51) {
            return 51;
        }

        if (isVideo) {
            return 53;
        }

        // These two scenarios always use style 43.
        if ("0x010126".equalsIgnoreCase(adNews.scenario) || "0x010125".equalsIgnoreCase(adNews.scenario)) {
            return 43;
        }

        // Arrangement 2 for the placeholder picks the style from neighbouring feed items; any
        // other value takes the cached style for the model.
        if (2 == AdSetting.getInstance().getArrangement(adModel.adPlaceHolder)) {
            LogFactory.createLog().i("getAdArrangementByHolder 2");
            return getAdStyleTypeByRule(adModel, holderDataList, newsPosition, adNews);
        } else {
            LogFactory.createLog().i("getAdArrangementByHolder 1");
            return AlnedexAdCache.getStyleType(adModel);
        }
    }

    /**
     * Must follow a load that set mAdView; the isRegister check skips models already registered.
     */
    public void bindAdRegisterViewForInteraction(AdModel adModel, AdNews adNews) {
        if (mAdView == null) {
            LogFactory.createLog().d("NewsAdContainer register failure, mAdView is null");
            return;
        }

        if (adModel.isRegister) {
            return;
        }

        HashMap viewMap = AdUtils.getViewInfo(mAdView);
        // The native ad registers mAdView with its view map, the scenario, a current-time string
        // and the news content id, and returns the view to show in its place.
        View clickView = adModel.getNativeAd().registerView(adModel, adNews.scenario,
                String.valueOf(System.currentTimeMillis()), adNews.content_id, mAdView, viewMap);

        // The content is removed before the null check, so a null click view leaves the container
        // empty.
        removeAdView();
        if (clickView != null) {
            AdUtils.removeFromParent(clickView);
            addAdView(clickView);
        }
    }

    private void loadAdData(AdModel adModel, AdNews adNews, boolean isImageCanLoading, boolean isVideo) {
        LogFactory.createLog().d("loadAdData() - isImageCanLoading:" + isImageCanLoading + ", NewsAdView:" + this + ", adModel:" + adModel);
        // Styles 27, 43 and 47 share one full-image layout, tried from the existing mAdView, then
        // the native ad's container view, then an inflated fallback; 51 is a banner; any other
        // style, including 0 and 53, leaves no ad view.
        switch (adModel.nativeStyle) {
            case 27:
            case 43:
            case 47:
            {
                if (mAdView == null) {
                    mAdView = adModel.getNativeAd().getItemContainerView();
                    if (mAdView == null) {
                        mAdView = mLayoutInflater.inflate(R.layout.ad_list_full_image, null);
                    }
                }
                loadListFullImageAd(adModel, isImageCanLoading);
                break;
            }
            case 51: {
                loadAdViewBanner(mAdModel);
            }
            break;
            default: {
                LogFactory.createLog().i("TYPE_AD_STYLE DEFAULT");
                mAdView = null;
                removeAdView();
            }
            break;
        }

        adStyleType = adModel.nativeStyle;
        if (mAdView != null) {
            // A View can have only one parent and addView throws IllegalStateException otherwise;
            // for style 51 this moves the banner that loadAdViewBanner added directly to this
            // container into the shadow card.
            if (mAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }
            addAdView(mAdView);

            if (isAttacheToWindow) {
                onShowAd();
            }
        }
    }

    /**
     * The four load*Ad methods differ only in their guard, and each binds the given model into the
     * current mAdView; this one checks the argument rather than mAdModel.
     */
    public void loadListNormalAd(AdModel adModel, boolean isImageCanLoading) {
        if (adModel == null || mAdView == null) {
            return;
        }
        loadBaseAd(adModel, isImageCanLoading);
    }


    public void loadListFullImageAd(AdModel adModel, boolean isImageCanLoading) {
        if (mAdModel == null || mAdView == null) {
            return;
        }
        loadBaseAd(adModel, isImageCanLoading);
    }

    public void loadDetailMidAd(AdModel adModel, boolean isImageCanLoading) {
        if (mAdModel == null || mAdView == null) {
            return;
        }
        loadBaseAd(adModel, isImageCanLoading);
    }

    public void loadRecommendMixAd(AdModel adModel, boolean isImageCanLoading) {
        if (mAdModel == null || mAdView == null) {
            return;
        }
        loadBaseAd(adModel, isImageCanLoading);
    }

    private void loadBaseAd(AdModel adModel, boolean isImageCanLoading) {
        AdUtils.bindNativeAdView(mContext, adModel, mAdView);
    }

    public void onShowAd() {
        // The ad-space position is copied from the news item before the show is reported, and the
        // cache then marks the ad shown under its placeholder and UUID.
        if (mAdModel == null || mAdNews == null || mAdModel.getNativeAd() == null) return;

        mAdModel.adspace_position = mAdNews.adspace_position;
        mAdModel.getNativeAd().reportShow(mAdModel, mAdNews.scenario);

        AlnedexAdCache.getInstance().setAdShown(mAdModel.adPlaceHolder, mAdModel.adUUID, true);

        LogFactory.createLog().i("onShowAd()");
    }

    public void onUnShowAd() {
        // As in onShowAd, the ad-space position is copied from mAdNews before the native ad is
        // told it is no longer shown.
        if (mAdModel == null || mAdModel.getNativeAd() == null) return;

        mAdModel.adspace_position = mAdNews.adspace_position;
        mAdModel.getNativeAd().onAdUnshown();
        LogFactory.createLog().i("onUnShowAd");
    }

    public void playVideoAd() {

    }

    public void stopVideoAd() {
    }

    public void turnOffVideoAdVolume() {
    }

    public void loadAdViewBanner(AdModel adModel) {
        LogFactory.createLog().d("loadAdViewBanner()");

        /**
         * 清除原始广告布局
         */
        NewsAdContainer.this.removeAdView();

        // Xiaomi native ads first add themselves into this container, and the model's own view is
        // then attached as well.
        if("Xiaomi".equals(adModel.getAdSource()) &&  adModel.getNativeAd() != null) {
            adModel.getNativeAd().addToContainer(this);
        }
        mAdView = adModel.getAdView();
        if (mAdView != null) {
            AdUtils.removeFromParent(mAdView);

            final boolean isNightSkin = SkinHelper.isNightMode();
            // Background and alpha follow the night-mode setting at load time; onSkinChanged does
            // not reapply them.
            mAdView.setBackgroundResource(isNightSkin ? R.drawable.skin_xz_fragment_item_selector_night : R.drawable.skin_xz_fragment_item_selector);
            addView(mAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The cast holds because RelativeLayout creates RelativeLayout.LayoutParams, a
            // MarginLayoutParams subclass, for addView.
            MarginLayoutParams lp = (MarginLayoutParams) mAdView.getLayoutParams();
            int margin = DensityUtils.dp2px(getContext(), 12);
            lp.topMargin = margin;
            lp.bottomMargin = lp.topMargin;
            mAdView.setLayoutParams(lp);
        }
        setAlpha(SkinHelper.isNightMode() ? 0.5f : 1.0f);

    }

    private void addAdView(View clickView) {
        // Margins are 12dp on the sides and 5dp above and below the card.
        mShadowView.addView(clickView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = DensityUtils.dp2px(getContext(), 12);
        int topMargin = DensityUtils.dp2px(getContext(), 5);
        int rightMargin = leftMargin;
        int bottomMargin = DensityUtils.dp2px(getContext(), 5);
        mShadowViewLP.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // removeAdView detaches the card, so it is re-added after each clear; if it is still a
        // child, only a relayout is needed for the new content.
        if (mShadowView.getParent() != this) {
            addView(mShadowView, mShadowViewLP);
        } else {
            requestLayout();
        }

    }

    private void removeAdView() {
        // Clearing the card first and then this container leaves both empty, with the card
        // detached.
        mShadowView.removeAllViews();
        removeAllViews();
    }


    private void cleanAdContainer() {
        // The view is unregistered from the native ad even when nothing is attached, and the model
        // and view are cleared in every case.
        if (getChildCount() > 0) {
            removeAdView();
        }

        if (mAdModel != null) {
            if (mAdModel.getNativeAd() != null) {
                mAdModel.getNativeAd().unregisterAdView(mAdModel, mAdView);
                mAdModel.isRegister = false;
            }

        }

        mAdModel = null;
        mAdView = null;
    }

    @Override
    protected void onAttachedToWindow() {
        isAttacheToWindow = true;
        // The skin manager gets a SoftReference, so the container is not kept alive through that
        // listener, and the reference may be cleared under memory pressure.
        SoftReference<ISkinChangedListener> adContainerSoftReference = new SoftReference<>(this);
        SkinManager.getInstance().addListener(adContainerSoftReference);

        EventEye.registerObserver("ACTION_ON_AD_BLOCK_UPDATE", TAG, this);
        LogFactory.createLog("Seiya").i("onAttachedToWindow 1");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        isAttacheToWindow = false;
        EventEye.unRegisterObserver("ACTION_ON_AD_BLOCK_UPDATE", TAG, this);
        LogFactory.createLog().i("onDetachedFromWindow 1");
        super.onDetachedFromWindow();
    }

    @Override
    public void onSkinChanged() {
        LogFactory.createLog().i("onSkinChanged()");
    }

    @Override
    public void onUpdate(String topic, EventEye.CustomObservable observable, Bundle args) {
        // Any update on this topic rereads the global ad-block setting and hides or shows the
        // whole container.
        if ("ACTION_ON_AD_BLOCK_UPDATE".equals(topic)) {
            boolean isBlocked = AdSetting.getInstance()
                    .isAdBlocked();
            if (isBlocked) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 按场景和前后内容决定广告样式
     */
    private int getAdStyleTypeByRule(AdModel adModel, ArrayList<BaseObj> holderDataList, int newsPosition, AdNews adNews) {
        // Placeholder "15" always takes the cached style, before any scenario or neighbour check.
        if (adModel != null && "15".equals(adModel.adPlaceHolder)) {
            return AlnedexAdCache.getStyleType(adModel);
        }

        if (holderDataList == null || adModel == null) {
            // Style 0 reaches loadAdData's default branch, which leaves the container without an
            // ad view.
            return 0;
        }

        // A null scenario matches none of these literals and falls to the cached style.
        if ("0x010100".equalsIgnoreCase(adNews.scenario) ||
                "0x010105".equalsIgnoreCase(adNews.scenario) ||
                "0x010103".equalsIgnoreCase(adNews.scenario) ||
                "0x010108".equalsIgnoreCase(adNews.scenario) ||
                "0x010104".equalsIgnoreCase(adNews.scenario) ||
                "0x010180".equalsIgnoreCase(adNews.scenario) ||

                "0x010110".equalsIgnoreCase(adNews.scenario) ||
                "0x01011e".equalsIgnoreCase(adNews.scenario) ||
                "0x01010d".equalsIgnoreCase(adNews.scenario) ||
                "0x010128".equalsIgnoreCase(adNews.scenario) ||
                "0x010115".equalsIgnoreCase(adNews.scenario) ||
                "0x010118".equalsIgnoreCase(adNews.scenario) ||
                "0x010103".equalsIgnoreCase(adNews.scenario) ||
                "0x01010c".equalsIgnoreCase(adNews.scenario) ||
                "0x010104".equalsIgnoreCase(adNews.scenario) ||
                "0x01011f".equalsIgnoreCase(adNews.scenario) ||
                "0x010111".equalsIgnoreCase(adNews.scenario))
        {

            // newsPosition indexes holderDataList, and items that are not FlowNewsinfo count as
            // neither video nor big image.
            int size = holderDataList.size();

            //1.前一个是视频或大图
            int position = newsPosition - 1;
            FlowNewsinfo flowNewsinfo = null;
            if (position >= 0) {
                if (holderDataList.get(position) instanceof FlowNewsinfo) {
                    flowNewsinfo = (FlowNewsinfo) holderDataList.get(position);
                }
                if (flowNewsinfo != null && flowNewsinfo.isVideoOrBigImage()) {
                    return 47;
                }
            }


            //2.前两个是视频或大图
            position = newsPosition - 2;
            flowNewsinfo = null;
            if (position >= 0) {
                if (holderDataList.get(position) instanceof FlowNewsinfo) {
                    flowNewsinfo = (FlowNewsinfo) holderDataList.get(position);
                }
                if (flowNewsinfo != null && flowNewsinfo.isVideoOrBigImage()) {
                    return 47;
                }
            }


            //3.后一个是视频或大图
            position = newsPosition + 1;
            flowNewsinfo = null;
            if (position < size) {
                if (holderDataList.get(position) instanceof FlowNewsinfo) {
                    flowNewsinfo = (FlowNewsinfo) holderDataList.get(position);
                }
                if (flowNewsinfo != null && flowNewsinfo.isVideoOrBigImage()) {
                    return 47;
                }
            }

            //4.后面至少还有两条
            if ((newsPosition + 2) < size) {
                return 47;
            }

            //5.上面的都不成立
            return 43;
        } else {
            return AlnedexAdCache.getStyleType(adModel);
        }
    }
}
