/*
 * Common contract of loaders and network wrappers; AdRequestState releases waiting loaders through
 * release.
 */
package com.misadex.ad;

import android.content.Context;

/**
 * 一个广告位的加载器：按平台加载广告，结果交给回调；release 释放平台资源
 * (AdLoader, AdOnceLoader).
 */
public interface IAdLoader {

    void loadAd(Context context, int displayType, AlnedexAdCallback callback);

    void release();
}
