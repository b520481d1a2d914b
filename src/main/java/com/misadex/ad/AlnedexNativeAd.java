package com.misadex.ad;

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

    void destroy();

    void release();
}
