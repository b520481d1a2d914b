/*
 * Describes one filled ad: slot and platform ids, display texts and image urls, type and style
 * numbers, flags for shown, clicked and registered, and the platform's ad object with its native
 * wrapper and, for banners, its view. Each instance gets a fresh random UUID. Freshness is judged
 * by comparing serverTime with the validity passed to the constructor.
 */
package com.misadex;

import android.text.TextUtils;
import android.view.View;

import com.misadex.ad.AlnedexNativeAd;

import java.util.UUID;

/**
 * 一条已填充的广告：平台适配器加载成功后填写，由 AlnedexAdCache 按版位缓存
 */
public class AdModel {

    /**
     * 缓存中标识这条广告
     */
    public String adUUID = UUID.randomUUID().toString();
    /**
     * 版位id
     */
    public String adPlaceHolder;
    /**
     * 平台坑位id
     */
    public String adUnitid;
    public String adId;
    public String scenario;

    public String adTitle;
    public String adDesc;
    public String iconUrl;
    public String bgUrl;
    public String platform_icon;
    public String callToAction;
    public int bgWidth;
    public int bgHeight;
    public String adWidthRatioHeigh;

    /**
     * 广告来源平台，如 "Xiaomi"、"Huawei"
     */
    public String adSource;
    /**
     * 实际投放的平台
     */
    public String adOriginSource;

    /**
     * 1 原生，2 横幅，3 插屏，4 激励视频
     */
    public int adType;
    public int displayType;
    public int nativeStyle;
    public int adspace_position;

    /**
     * 填充时间（ms）
     */
    public long serverTime;

    public boolean isShow;
    public boolean isClick;
    public boolean isRegister;

    /**
     * 有效时长（ms），超过后缓存不再使用
     */
    private long validMs;
    private String subPlaceHolder;

    private AlnedexNativeAd nativeAd;
    private Object adObject;
    private View adView;

    /**
     * A validMs of 0 or less makes the ad never expire. The fill time has to be set separately in
     * serverTime.
     */
    public AdModel(long validMs) {
        this.validMs = validMs;
    }

    public void setNativeAd(AlnedexNativeAd nativeAd, Object adObject) {
        this.nativeAd = nativeAd;
        this.adObject = adObject;
    }

    /**
     * Banners also carry the platform's view. setNativeAd leaves any view set earlier in place.
     */
    public void setBannerAd(AlnedexNativeAd nativeAd, Object adObject, View adView) {
        this.nativeAd = nativeAd;
        this.adObject = adObject;
        this.adView = adView;
    }

    public AlnedexNativeAd getNativeAd() {
        return nativeAd;
    }

    public Object getAdObject() {
        return adObject;
    }

    public View getAdView() {
        return adView;
    }

    public String getAdSource() {
        return adSource;
    }

    /**
     * Returns adOriginSource, not adSource.
     */
    public String getPlatform() {
        return adOriginSource;
    }

    public String getSubPlaceHolder() {
        return subPlaceHolder;
    }

    /**
     * 没有标题也没有图片的原生广告无法展示
     */
    public boolean isInvalid() {
        // The ad is invalid only when both are empty; a title alone or an image alone passes.
        return TextUtils.isEmpty(adTitle) && TextUtils.isEmpty(bgUrl);
    }

    /**
     * serverTime 为填充时间；validMs 不大于 0 时不过期
     */
    public boolean isExpired() {
        // For example, with validMs 1800000, checking 31 minutes after serverTime gives a
        // difference of 1860000, which is larger, so the ad is expired. A serverTime of 0 with a
        // positive validMs counts as expired at once.
        return validMs > 0 && System.currentTimeMillis() - serverTime > validMs;
    }
}
