/*
 * Receives the outcome and later events of one ad load.
 */
package com.misadex.ad;

import com.misadex.AdModel;

import java.util.ArrayList;

/**
 * 广告加载结果回调
 */
public interface AlnedexAdCallback {

    void onSuccess(ArrayList<AdModel> adModels, String adPlaceHolder);

    /**
     * In AlnedexAdCache.loadAd a failure starts the next provider, so the caller hears only the
     * last one.
     */
    void onFailure(String errMsg, String adPlaceHolder);

    void onClick(AdModel adModel);

    void onShow(AdModel adModel);

    /**
     * 加载器已建立（加载开始前），可用来在结束时释放
     */
    void onLoaderReady(IAdLoader adLoader);
}
