/*
 * Wraps the Kika SDK's banner loading so the mediation layer can treat it like other ad sources.
 * loadAd reports the adapter through onLoaderReady, then loadBanner asks the SDK for a banner. The
 * SDK listener fills the one AdModel this instance owns and reports it through onSuccess, onClick
 * or onFailure. reportShow later puts the latest scenario on that model and forwards onShow, while
 * the static helpers decide which ad id types Kika may fill and start the SDK.
 */
package com.misadex.ad.KikaAd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.api.BannerView;
import com.misadex.api.rtb.kika.KikaAds;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter that exposes a Kika banner through AlnedexNativeAd. Only adType 2 loads; every other type
 * fails at once.
 */
public class KikaAd implements AlnedexNativeAd {

    private String placementId;
    private String adUnitId;
    private int adType;
    private AlnedexNativeAd.OnAdClickListener clickListener;
    private AlnedexAdCallback callback;
    /**
     * One model per adapter instance: every load and show changes and reports this same object, so
     * anyone holding it sees later changes.
     */
    private AdModel adModel;
    private BannerView bannerView = null;
    /**
     * Last non-empty scenario passed to reportShow, and null until then, so a model filled before
     * the first show gets a null scenario.
     */
    private String scenario;
    private String widthRatioHeight;

    public KikaAd(Context context, AdProvider adProvider, String placementId) {
        this.placementId = placementId;
        this.adUnitId = adProvider.adUnitId;
        this.adType = adProvider.adType;

        // The model is built with the per-placement interval set for provider "Kika", the same
        // name fillAdModel writes as adSource.
        adModel = new AdModel(AdSetting.getInstance().getProviderIntervalMs(placementId, "Kika"));

        this.widthRatioHeight = adProvider.ratio;
    }

    @Override
    public void loadAd(Context context, int displayType, AlnedexAdCallback callback) {
        this.callback = callback;
        // The list style the ad is shown in (the provider's display), for every ad type.
        adModel.nativeStyle = displayType;
        if (this.callback != null) {
            // This is sent before the type check, so an unsupported adType still gets
            // onLoaderReady followed by onFailure.
            this.callback.onLoaderReady(this);
        }

        switch (adType) {
            case 2:
                loadBanner(context, adUnitId);
                break;
            default:
                if (this.callback != null) {
                    this.callback.onFailure("loadAd() - Not support adType" + adType, placementId);
                }
                break;
        }
    }
    private void loadBanner(Context context, String adUnitId){
        KikaAds.loadBannerAd(context, adUnitId, new com.misadex.api.ad.AdListener<BannerView>() {

            @Override
            public void onAdLoaded(BannerView bannerView) {
                KikaAd.this.bannerView = bannerView;

                ArrayList<AdModel> adModels = new ArrayList<>();
                // A null banner still produces onSuccess, but with an empty list.
                if (bannerView != null) {
                    fillAdModel();
                    adModel.adType = 2;
                    adModel.adWidthRatioHeigh = widthRatioHeight;
                    // The banner serves as both the ad object and its own view.
                    adModel.setBannerAd(KikaAd.this, bannerView, bannerView);

                    adModels.add(adModel);
                }
                if (callback != null) {
                    callback.onSuccess(adModels, placementId);
                }
            }

            @Override
            public void onAdClicked() {
                // The callback hears of the click first, with the shared model, then any listener
                // given to setOnAdClickListener.
                if (callback != null) {
                    callback.onClick(adModel);
                }
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }

            @Override
            public void onError(String errorCode) {
                LogFactory.createLog().i("KikaBannerAd onError: " + errorCode);
                if (callback != null) {
                    callback.onFailure(errorCode, placementId);
                }
            }
        });
    }
    private void fillAdModel() {
        adModel.adPlaceHolder = placementId;
        adModel.adUnitid = adUnitId;
        adModel.adSource = "Kika";
        adModel.adOriginSource = adModel.adSource;
        adModel.serverTime = System.currentTimeMillis();
        adModel.scenario = scenario;
    }

    @Override
    public View registerView(AdModel adModel, String adIDTag, String adSource, String placementId, View container, Map<AdAssetType, View> assetViews) {
        // Banners need no asset binding: the model is only flagged as registered and the caller's
        // container comes back unchanged.
        adModel.isRegister = true;
        return container;
    }

    @Override
    public void setOnAdClickListener(AlnedexNativeAd.OnAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void destroy() {
        // Only the banner holds SDK resources here; release does nothing.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public boolean addToContainer(ViewGroup viewGroup) {
        return false;
    }

    @Override
    public View getMediaView() {
        return null;
    }

    public View getIconView() {
        return null;
    }

    public View getBodyView() {
        return null;
    }

    public View getCtaView() {
        return null;
    }

    @Override
    public void showFullScreenAd(AlnedexFullScreenAdListener fullScreenAdListener, Activity activity) {

    }

    @Override
    public void release() {

    }

    @Override
    public void reportShow(AdModel adModel, String scenario) {
        if (callback == null || adModel == null) {
            return;
        }
        // An empty or null scenario keeps the previous one: reportShow(m, "feed") followed by
        // reportShow(m, "") puts "feed" on the model both times.
        if (!TextUtils.isEmpty(scenario)) {
            this.scenario = scenario;
        }
        adModel.scenario = this.scenario;
        callback.onShow(adModel);
    }

    @Override
    public void bindView(AdModel adModel, View convertView) {

    }

    public boolean canShow() {
        return true;
    }

    /**
     * Whether the given ad id type can be filled by Kika for the given fill type.
     */
    public static boolean isAdIdAllowed(String isAllowed, int fillType){
        // Ids 22, 25 and 26, and fill type 5, are refused before any other check.
        if("25".equalsIgnoreCase(isAllowed) || "22".equalsIgnoreCase(isAllowed) || 5 == fillType || "26".equalsIgnoreCase(isAllowed)) {
            return false;
        }

        // Only fill type 2 can succeed: ("3", 2) returns true, while ("3", 1) and ("5", 2) return
        // false.
        if (2 == fillType){
            switch (isAllowed){
                case "2":
                case "3":
                case "8":
                case "12":
                case "13":
                case "14":
                case "17":
                case "20":
                case "21":
                case "24":
                case "27":
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    public static void initSdk(Context context, String appKey, String signKey) {
        // The check first lets this be called on each start without running init again once the
        // SDK reports itself initialized.
        if(!KikaAds.isInitialized()){
            KikaAds.init(context, appKey, signKey);
        }
    }

    public static boolean isSdkInitialized() {
        return KikaAds.isInitialized();
    }
}
