package com.misadex.ad;

import com.misadex.AdModel;

import java.util.ArrayList;

/**
 * 广告加载结果回调
 */
public interface AlnedexAdCallback {

    void onSuccess(ArrayList<AdModel> adModels, String adPlaceHolder);

    void onFailure(String errMsg, String adPlaceHolder);
}
