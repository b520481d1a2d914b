package com.misadex.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;

import java.util.Map;

/**
 * 各广告平台适配器的统一接口
 */
public interface AlnedexNativeAd {

    /**
     * 原生广告中可注册的素材视图
     */
    enum AdAssetType {
        TITLE,
        ICON,
        IMAGE,
        CTA,
        MEIDA_CONTAINER,
        AD_CHOICE_CONTAINER
    }

    interface OnAdClickListener {
        void onAdClick();
    }

    void loadAd(Context context, int displayType, AlnedexAdCallback callback);

    /**
     * 把广告绑定到容器，返回实际展示的视图
     */
    View registerView(AdModel adModel, String adIDTag, String adSource, String placementId, View container, Map<AdAssetType, View> assetViews);

    void setOnAdClickListener(OnAdClickListener clickListener);

    /**
     * 平台需要自己的容器时放入 viewGroup，返回是否放入
     */
    boolean addToContainer(ViewGroup viewGroup);

    View getMediaView();

    void reportShow(AdModel adModel, String scenario);

    /**
     * 平台自带的广告条目容器，没有时为 null（使用默认布局）
     */
    View getItemContainerView();

    /**
     * 把广告视图从容器中移除并销毁
     */
    void destroyAdView(AdModel adModel, ViewGroup container);

    /**
     * 解除广告与视图的绑定（视图要换给别的广告或不再展示）
     */
    void unregisterAdView(AdModel adModel, View adView);

    /**
     * 平台自己生成的视图绑定到这条广告后调用
     */
    void bindView(AdModel adModel, View convertView);

    /**
     * 广告离开屏幕
     */
    void onAdUnshown();

    /**
     * 全屏广告（插屏、激励视频）已加载可播放；原生和横幅广告为 false
     */
    boolean isAdLoaded();

    /**
     * 在 activity 上全屏播放已加载的广告（插屏、激励视频）
     */
    void showFullScreenAd(AlnedexFullScreenAdListener listener, Activity activity);

    /**
     * 清理这条广告已加载的数据，广告可归还缓存
     */
    void clearAdData();

    void destroy();

    void release();
}
