package com.misadex.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;

import java.util.Map;

/**
 * 各广告平台适配器的统一接口
 * A wrapper is also the loader of its own request (onLoaderReady hands it on). Members a network
 * has nothing for default to doing nothing (views: none of its own; full-screen: not loaded).
 */
public interface AlnedexNativeAd extends IAdLoader {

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
    default View registerView(AdModel adModel, String adIDTag, String adSource, String placementId, View container, Map<AdAssetType, View> assetViews) {
        return container;
    }

    void setOnAdClickListener(OnAdClickListener clickListener);

    /**
     * 平台需要自己的容器时放入 viewGroup，返回是否放入
     */
    default boolean addToContainer(ViewGroup viewGroup) {
        return false;
    }

    default View getMediaView() {
        return null;
    }

    default void reportShow(AdModel adModel, String scenario) {
    }

    /**
     * 平台自带的广告条目容器，没有时为 null（使用默认布局）
     */
    default View getItemContainerView() {
        return null;
    }

    /**
     * 把广告视图从容器中移除并销毁
     */
    default void destroyAdView(AdModel adModel, ViewGroup container) {
    }

    /**
     * 解除广告与视图的绑定（视图要换给别的广告或不再展示）
     */
    default void unregisterAdView(AdModel adModel, View adView) {
    }

    /**
     * 平台自己生成的视图绑定到这条广告后调用
     */
    default void bindView(AdModel adModel, View convertView) {
    }

    /**
     * 广告离开屏幕
     */
    default void onAdUnshown() {
    }

    /**
     * 全屏广告（插屏、激励视频）已加载可播放；原生和横幅广告为 false
     */
    default boolean isAdLoaded() {
        return false;
    }

    /**
     * 在 activity 上全屏播放已加载的广告（插屏、激励视频）
     */
    default void showFullScreenAd(AlnedexFullScreenAdListener listener, Activity activity) {
    }

    /**
     * 清理这条广告已加载的数据，广告可归还缓存
     */
    default void clearAdData() {
    }

    default void destroy() {
    }

    default void release() {
    }
}
