/*
 * Wraps the Mobikok SDK's native and banner loading so the mediation layer can handle it like
 * other ad sources. loadAd reports the adapter through onLoaderReady and branches on the
 * configured adType to loadNative or loadBanner. Each SDK listener fills the single AdModel this
 * instance owns and reports it through onSuccess, onClick or onFailure. For native ads,
 * registerView later binds the caller's asset views to the loaded NativeAd, and reportShow puts
 * the latest scenario on the model before forwarding onShow. The static helpers decide which ad id
 * types Mobikok may fill for each fill type and start the SDK.
 */
package com.misadex.ad.MobikokAd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.api.BannerView;
import com.misadex.api.NativeAd;
import com.misadex.api.rtb.mobikok.AdSize;
import com.misadex.api.rtb.mobikok.MobikokAds;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter that exposes Mobikok native ads (adType 1) and banners (adType 2) through
 * AlnedexNativeAd. Any other type fails at once.
 */
public class MobikokAd implements AlnedexNativeAd {

    private String placementId;
    private String adUnitId;
    private int adType;
    private AlnedexNativeAd.OnAdClickListener clickListener;
    private AlnedexAdCallback callback;
    /**
     * One model per adapter instance: both load paths fill and report this same object, and
     * reportShow changes it again.
     */
    private AdModel adModel;
    private NativeAd nativeAd = null;
    private BannerView bannerView = null;
    /**
     * Last non-empty scenario given to reportShow, copied into the model by fillAdModel and
     * reportShow; null before the first show.
     */
    private String scenario;
    private String widthRatioHeight;

    public MobikokAd(Context context, AdProvider adProvider, String placementId) {
        this.placementId = placementId;
        this.adUnitId = adProvider.adUnitId;
        this.adType = adProvider.adType;

        // Built with the per-placement interval set for provider "Mobikok", the same name
        // fillAdModel writes as adSource.
        adModel = new AdModel(AdSetting.getInstance().getProviderIntervalMs(placementId, "Mobikok"));

        this.widthRatioHeight = adProvider.ratio;
    }

    @Override
    public void loadAd(Context context, int displayType, AlnedexAdCallback callback) {
        this.callback = callback;
        // The list style the ad is shown in (the provider's display), for every ad type.
        adModel.nativeStyle = displayType;
        // Sent before the type check, so an unsupported adType still gets onLoaderReady and then
        // onFailure.
        if (this.callback != null) {
            this.callback.onLoaderReady(this);
        }

        switch (adType) {
            case 2:
                loadBanner(context);
                break;
            case 1:
                // The display type is passed on so fillNativeFields can record it on the model as
                // well as nativeStyle.
                loadNative(displayType);
                break;
            default:
                if (this.callback != null) {
                    this.callback.onFailure("loadAd() - Not support adType" + adType, placementId);
                }
                break;
        }
    }

    @Override
    public View registerView(AdModel adModel, String adIDTag, String adSource, String placementId, View container, Map<AdAssetType, View> assetViews) {
        // Only a model whose ad object is a NativeAd is registered; banner models and a null model
        // return null.
        if (adModel != null && adModel.getAdObject() instanceof NativeAd) {
            adModel.isRegister = true;

            Map<AdAssetType, View> viewMap = com.misadex.AdUtils.getAssetViews(assetViews);

            // AdUtils resolves the real container from the one passed in, and that resolved view,
            // not the argument, is both registered and returned.
            View realContainer = com.misadex.AdUtils.getContainer(container);
            if (viewMap != null) {
                // The image view is bound into the media container before the ad is registered, so
                // the media area is filled when registration happens.
                AdUtils.bindMediaView(viewMap.get(AdAssetType.MEIDA_CONTAINER), viewMap.get(AdAssetType.IMAGE), true);
                // Any views left in the ad-choice container are cleared, but only when that slot
                // holds a ViewGroup.
                if (viewMap.get(AdAssetType.AD_CHOICE_CONTAINER) instanceof ViewGroup) {
                    ((ViewGroup) viewMap.get(AdAssetType.AD_CHOICE_CONTAINER)).removeAllViews();
                }
            }
            ((NativeAd) adModel.getAdObject()).registerView(realContainer, viewMap != null ? viewMap.values() : null);

            return realContainer;
        } else {
            return null;
        }
    }

    @Override
    public void setOnAdClickListener(AlnedexNativeAd.OnAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void destroy() {
        // Only a loaded banner is destroyed; a native ad is left alone here, and release does
        // nothing.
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
        // An empty or null scenario keeps the earlier one: reportShow(m, "list") then
        // reportShow(m, null) puts "list" on the model both times.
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

    private void loadNative(int displayType) {
        MobikokAds.loadNativeAd(new com.misadex.api.ad.AdListener<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // The list stays null unless the SDK returns an ad, and onSuccess is sent only
                // with a non-null list.
                ArrayList<AdModel> adModels = null;

                if (nativeAd != null) {
                    MobikokAd.this.nativeAd = nativeAd;

                    // Copies the title, description, icon, image and call to action of the SDK ad
                    // into the shared model, after the common fields.
                    fillNativeFields(nativeAd, displayType);
                    adModel.adType = 1;
                    adModel.setNativeAd(MobikokAd.this, nativeAd);

                    adModels = new ArrayList<>();
                    adModels.add(adModel);
                }
                if (callback != null && adModels != null) {
                    callback.onSuccess(adModels, placementId);
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    // The callback is told first, with the shared model, then any listener set by
                    // setOnAdClickListener.
                    callback.onClick(adModel);
                }
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }

            @Override
            public void onError(String errorCode) {
                LogFactory.createLog().i("MobikokNativeAd onError: " + errorCode);
                if (callback != null) {
                    callback.onFailure(errorCode, placementId);
                }
            }
        });
    }

    private void loadBanner(Context context) {
        // The size defaults to 320x50, and only a ratio string equal to the 300x250 size string
        // picks the larger one, so a null or other ratio keeps 320x50.
        AdSize adSize = AdSize.size320x50;

        if (AdSize.size300x250.toSizeString().equals(widthRatioHeight)) {
            adSize = AdSize.size300x250;
        }
        MobikokAds.loadBannerAd(context, adSize, new com.misadex.api.ad.AdListener<BannerView>() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                MobikokAd.this.bannerView = bannerView;

                ArrayList<AdModel> adModels = new ArrayList<>();
                // A null banner still produces onSuccess, but with an empty list.
                if (bannerView != null) {
                    fillAdModel();
                    adModel.adType = 2;
                    adModel.adWidthRatioHeigh = widthRatioHeight;
                    // The banner serves as both the ad object and its own view.
                    adModel.setBannerAd(MobikokAd.this, bannerView, bannerView);

                    adModels.add(adModel);
                }
                if (callback != null) {
                    callback.onSuccess(adModels, placementId);
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    callback.onClick(adModel);
                }
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
            }

            @Override
            public void onError(String errorCode) {
                LogFactory.createLog().i("MobikokBannerAd onError: " + errorCode);
                if (callback != null) {
                    callback.onFailure(errorCode, placementId);
                }
            }
        });
    }

    private void fillAdModel() {
        adModel.adPlaceHolder = placementId;
        adModel.adUnitid = adUnitId;
        adModel.adSource = "Mobikok";
        adModel.adOriginSource = adModel.adSource;
        adModel.serverTime = System.currentTimeMillis();
        // Written at fill time, so a load finishing before any reportShow leaves the scenario
        // null.
        adModel.scenario = scenario;
    }

    private void fillNativeFields(NativeAd ad, int displayType) {
        fillAdModel();
        // displayType is recorded here as well as in nativeStyle, which loadAd set earlier.
        adModel.displayType = displayType;
        adModel.adType = 1;
        adModel.adTitle = ad.getTitle();
        adModel.adDesc = ad.getDescription();
        adModel.iconUrl = ad.getIconUrl();
        adModel.bgUrl = ad.getImageUrl();
        adModel.callToAction = ad.getCallToAction();
    }

    /**
     * Whether the given ad id type can be filled by Mobikok for the given fill type.
     */
    public static boolean isAdIdAllowed(String isAllowed, int fillType){
        // Ids 22, 25 and 26, and fill type 5, are refused before the fill type is examined.
        if("25".equalsIgnoreCase(isAllowed) || "22".equalsIgnoreCase(isAllowed) || 5 == fillType || "26".equalsIgnoreCase(isAllowed)) {
            return false;
        }
        // Fill type 2 accepts only the listed ids: ("12", 2) returns true, while ("5", 2) returns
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
        } else if (1 == fillType){
            return !"13".equals(isAllowed);
        }
        return false;
    }

    public static void initSdk(Context context, String publisherId) {
        // The check first lets this run on each start without calling init again once the SDK
        // reports itself initialized.
        if(!MobikokAds.isInitialized()){
            MobikokAds.init(context, publisherId);
        }
    }

    public static boolean isSdkInitialized() {
        return MobikokAds.isInitialized();
    }
}
