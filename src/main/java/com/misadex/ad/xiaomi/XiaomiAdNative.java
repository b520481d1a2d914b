/*
 * Adapts the Xiaomi global ad SDK to this app's ad interfaces, for four formats chosen by the
 * provider's adType: 1 native, 2 banner, 3 interstitial and 4 rewarded video. loadAd creates the
 * matching SDK manager and registers a callback on it. When the SDK reports a load, the callback
 * fills the shared AdModel and passes it to the AlnedexAdCallback; failures go to onFailure with a
 * code. Loaded content is shown later through the view builders, addToContainer or
 * showFullScreenAd, and destroy tears down whichever managers were created. The static initSdk
 * must run first; it starts the Xiaomi, Facebook and Google SDKs and registers the adapter classes
 * the mediation layer can load.
 */
package com.misadex.ad.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.R;
import com.misadex.ad.AdOnceLoader;
import com.misadex.ad.AdRewardItem;
import com.misadex.ad.FacebookAd.FBAdNative;
import com.misadex.ad.GoogleAd.GoogleAdNative;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.ad.AlnedexRewardedAd;
import com.misadex.ad.xiaomi.util.AdViewHelper;
import com.misadex.ad.xiaomi.util.FileUtils;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.UnicodeUtils;
import com.miui.zeus.columbus.ad.AdGlobalSdk;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one placeholder and one provider entry, so only the manager matching adType
 * is ever created, and one AdModel object is reused and overwritten by every load callback.
 */
public class XiaomiAdNative implements AlnedexNativeAd, AlnedexRewardedAd {

    private NativeAdManager nativeAdManager;
    private BannerAdManager bannerAdManager;
    private InterstitialAdManager interstitialAdManager;
    private RewardedVideoAdManager rewardedVideoAdManager;
    private AlnedexRewardedAd.OnRewardedListener rewardedListener;

    /**
     * Process-wide guard for initSdk, shared by all instances.
     */
    private static boolean initialized;

    private String adPlaceHolder;
    private String adUnitId;
    private int adType;
    private AdModel adModel;
    private Context context;
    private View adView;
    private INativeAd nativeAd;
    /**
     * Set by both banner adLoaded callbacks and checked by addToContainer, which refuses to show a
     * banner before the SDK has reported one.
     */
    private boolean bannerLoaded = false;
    private String adRatio;
    private AdProvider adProvider;
    /**
     * Holds an Activity only for interstitial and rewarded loads; otherwise it wraps null, and the
     * load config receives that null.
     */
    private WeakReference<Activity> activityRef;
    private AlnedexAdCallback adCallback;
    private String tag = "XiaomiAdNative";
    /**
     * Last non-empty scenario seen by reportShow; load callbacks copy it into the model, so a load
     * after a report carries the earlier scenario.
     */
    private String scenario;

    /**
     * Captured only when showFullScreenAd shows an interstitial; the interstitial dismiss callback
     * reads it to report the close.
     */
    private AlnedexFullScreenAdListener fullScreenListener;

    @Override
    public void setOnRewardedListener(OnRewardedListener listener) {
        this.rewardedListener = listener;
    }

    /**
     * Notified after adCallback.onClick in the native, interstitial and rewarded click callbacks;
     * the banner click callback does not use it.
     */
    private AlnedexNativeAd.OnAdClickListener adClickListener;
    @Override
    public void setOnAdClickListener(AlnedexNativeAd.OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    private int adStyle;
    /**
     * Copies the provider's unit id, type, style and ratio into fields so later loads do not read
     * adProvider again, except getBannerSize.
     */
    public XiaomiAdNative(Context context, AdProvider adProvider, String adPlaceHolder) {
        this.context = context;
        this.adPlaceHolder = adPlaceHolder;
        this.adUnitId = adProvider.adUnitId;
        this.adType = adProvider.adType;
        this.adStyle = adProvider.style;
        this.adProvider = adProvider;
        // The AdModel is built once per instance with the interval AdSetting returns for this
        // placeholder and the provider key passed here; every later load reuses this same object.
        this.adModel = new AdModel(AdSetting.getInstance().getProviderIntervalMs(adPlaceHolder, "Huawei"));
        this.adRatio = adProvider.ratio;
    }

    /**
     * Returns null until a native load has stored nativeAd. Otherwise it attaches listeners that
     * only log clicks, impressions and dislikes, then builds the view from the two splash layouts.
     * Click reporting to adCallback comes from the manager listener in loadNativeAd, not from
     * these listeners.
     */
    @Override
    public View getMediaView() {
        if (this.nativeAd == null) {
            return null;
        }

        nativeAd.setAdOnClickListener(new INativeAd.IAdOnClickListener() {
            @Override
            public void onAdClick(INativeAd ad) {
                MLog.a(tag,"ShowAd: onAdClick -- title: "+ad.getAdTitle());
            }

        });
        nativeAd.setImpressionListener(new INativeAd.ImpressionListener() {
            @Override
            public void onLoggingImpression(INativeAd ad) {
                MLog.a(tag,"ShowAd: onLoggingImpression -- title: "+ad.getAdTitle());
            }
        });
        nativeAd.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
            @Override
            public void onAdDisliked(INativeAd ad, int type) {
                MLog.a(tag,"ShowAd: onAdDisliked -- dislikeCode: "+type);
            }
        });

        MLog.a(tag,"body: "+nativeAd.getAdBody()+" ,title: "+nativeAd.getAdTitle()+" ,type: "+nativeAd.getAdTypeName());

        View view = AdViewHelper.createAdView(this.context,this.nativeAd,
                R.layout.native_ad_layout_splash,
                R.layout.admob_native_ad_layout_splash);

        MLog.a(tag,"adPackageName: "+nativeAd.getAdPackageName());
        return view;
    }

    /**
     * Same flow as getMediaView, but AdViewHelper receives 0 for both layout ids instead of layout
     * resources.
     */
    @Override
    public View getItemContainerView() {
        if (this.nativeAd == null) {
            return null;
        }

        nativeAd.setAdOnClickListener(new INativeAd.IAdOnClickListener() {
            @Override
            public void onAdClick(INativeAd ad) {
                MLog.a(tag,"ShowAd: onAdClick -- title: "+ad.getAdTitle());
            }

        });
        nativeAd.setImpressionListener(new INativeAd.ImpressionListener() {
            @Override
            public void onLoggingImpression(INativeAd ad) {
                MLog.a(tag,"ShowAd: onLoggingImpression -- title: "+ad.getAdTitle());
            }
        });
        nativeAd.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
            @Override
            public void onAdDisliked(INativeAd ad, int type) {
                MLog.a(tag,"ShowAd: onAdDisliked -- dislikeCode: "+type);
            }
        });

        MLog.a(tag,"body: "+nativeAd.getAdBody()+" ,title: "+nativeAd.getAdTitle()+" ,type: "+nativeAd.getAdTypeName());

        View view = AdViewHelper.createAdView(this.context,this.nativeAd,0,0);

        MLog.a(tag,"adPackageName: "+nativeAd.getAdPackageName());
        return view;
    }

    /**
     * Same flow as getMediaView, using the interstitial layouts; returns null when no native ad is
     * loaded.
     */
    public View createInterstitialView() {
        if (this.nativeAd == null) {
            return null;
        }

        nativeAd.setAdOnClickListener(new INativeAd.IAdOnClickListener() {
            @Override
            public void onAdClick(INativeAd ad) {
                MLog.a(tag,"ShowAd: onAdClick -- title: "+ad.getAdTitle());
            }

        });
        nativeAd.setImpressionListener(new INativeAd.ImpressionListener() {
            @Override
            public void onLoggingImpression(INativeAd ad) {
                MLog.a(tag,"ShowAd: onLoggingImpression -- title: "+ad.getAdTitle());
            }
        });
        nativeAd.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
            @Override
            public void onAdDisliked(INativeAd ad, int type) {
                MLog.a(tag,"ShowAd: onAdDisliked -- dislikeCode: "+type);
            }
        });

        MLog.a(tag,"body: "+nativeAd.getAdBody()+" ,title: "+nativeAd.getAdTitle()+" ,type: "+nativeAd.getAdTypeName());

        View view = AdViewHelper.createAdView(this.context,this.nativeAd,
                R.layout.native_ad_layout_interstitial,
                R.layout.admob_native_ad_layout_interstitial);

        MLog.a(tag,"adPackageName: "+nativeAd.getAdPackageName());
        return view;
    }

    /**
     * Same flow as getMediaView, using the exit layouts; returns null when no native ad is loaded.
     */
    public View createExitView() {
        if (this.nativeAd == null) {
            return null;
        }

        nativeAd.setAdOnClickListener(new INativeAd.IAdOnClickListener() {
            @Override
            public void onAdClick(INativeAd ad) {
                MLog.a(tag,"ShowAd: onAdClick -- title: "+ad.getAdTitle());
            }

        });
        nativeAd.setImpressionListener(new INativeAd.ImpressionListener() {
            @Override
            public void onLoggingImpression(INativeAd ad) {
                MLog.a(tag,"ShowAd: onLoggingImpression -- title: "+ad.getAdTitle());
            }
        });
        nativeAd.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
            @Override
            public void onAdDisliked(INativeAd ad, int type) {
                MLog.a(tag,"ShowAd: onAdDisliked -- dislikeCode: "+type);
            }
        });

        MLog.a(tag,"body: "+nativeAd.getAdBody()+" ,title: "+nativeAd.getAdTitle()+" ,type: "+nativeAd.getAdTypeName());

        View view = AdViewHelper.createAdView(this.context,this.nativeAd,
                R.layout.native_ad_layout_exit,
                R.layout.admob_native_ad_layout_exit);

        MLog.a(tag,"adPackageName: "+nativeAd.getAdPackageName());
        return view;
    }

    /**
     * Returns false and leaves the container untouched unless a banner manager exists and has
     * reported a load.
     */
    @Override
    public boolean addToContainer(ViewGroup banner_container) {
        if ((this.bannerAdManager == null) || (!this.bannerLoaded)) {
            return false;
        }

        // showAd places the banner into the container; the first child is taken as the banner view
        // and then detached again, so the container ends up empty and the view is handed to the
        // model instead. If showAd adds nothing, getChildAt(0) returns null and the model receives
        // null.
        banner_container.removeAllViews();
        this.bannerAdManager.showAd(banner_container);
        this.adView = banner_container.getChildAt(0);
        banner_container.removeAllViews();
        this.adModel.setBannerAd(this,this.bannerAdManager, this.adView);
        return true;
    }

    /**
     * Only mTvPkg is registered for clicks with the SDK, and only when a native ad exists; the
     * other arguments are ignored and mTvPkg is returned unchanged, null included.
     */
    @Override
    public View registerView(AdModel adModel, String victoryCall, String victoryInstalled, String victoryInstalledFlag, View mTvPkg, Map<AdAssetType, View> adAssets) {

        if(nativeAd!=null && mTvPkg != null){
            nativeAd.registerViewForInteraction(mTvPkg);
        }
        return mTvPkg;
    }

    @Override
    public void bindView(AdModel adModel, View view) {

    }

    /**
     * Does nothing without both a callback and a model. An empty scenario keeps the last
     * remembered one: reportShow(m, "home") and then reportShow(m, "") both set m.scenario to
     * "home".
     */
    @Override
    public void reportShow(AdModel adModel, String scenario) {
        if ((this.adCallback == null) || (adModel == null)) {
            return;
        }

        if (!TextUtils.isEmpty(scenario)) {
            this.scenario = scenario;
        }

        adModel.scenario = this.scenario;

        this.adCallback.onShow(adModel);
    }

    /**
     * An interstitial takes priority over a rewarded video when both are ready. The listener is
     * kept only on the interstitial path, so a rewarded video's close reaches rewardedListener
     * rather than this listener. If neither manager is ready, the listener gets onAdShowFailed at
     * once.
     */
    @Override
    public void showFullScreenAd(AlnedexFullScreenAdListener listener, Activity activity) {
        boolean isShowAd = false;
        if (this.interstitialAdManager != null && interstitialAdManager.isReady()) {
            isShowAd = true;
            // 插屏
            this.interstitialAdManager.showAd();
            fullScreenListener = listener;
        }else if (this.rewardedVideoAdManager != null && rewardedVideoAdManager.isReady()) {
            isShowAd = true;
            // 视频
            this.rewardedVideoAdManager.showAd();
        }
        if (!isShowAd && listener != null) {
            listener.onAdShowFailed();
        }
    }

    /**
     * Reports readiness only for the interstitial and rewarded managers; for native or banner
     * instances it returns false even after a successful load.
     */
    @Override
    public boolean isAdLoaded() {
        if(interstitialAdManager != null && interstitialAdManager.isReady()){
            return true;
        }
        if (this.rewardedVideoAdManager != null && rewardedVideoAdManager.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * The context parameter is used only to capture an Activity; every loader below uses the
     * context given to the constructor.
     */
    @Override
    public void loadAd(Context context, final int nativeStyle, final AlnedexAdCallback alnedexAdCallback) {
        // Reset on every call so a stale Activity from an earlier load is not reused; get() then
        // returns null unless the next branch applies.
        this.activityRef = new WeakReference<>(null);
        if((3 == adType || 4 == adType) && (context instanceof Activity)) {
            activityRef = new WeakReference<Activity>((Activity) context);
        }

        adCallback = alnedexAdCallback;

        LogFactory.createLog().i("XiaomiAdNative loadAd " + nativeStyle + " adPlaceHolder " + this.adPlaceHolder + " mAdType " + this.adType + " mAdUnitid " + this.adUnitId);
        // The caller receives this loader through onLoaderReady before any SDK request starts, so
        // it can hold the loader before a success or failure arrives.
        if (alnedexAdCallback != null) {
            alnedexAdCallback.onLoaderReady(this);
        }

        switch (this.adType){
            case 1:
                loadNativeAd(this.context, this.adUnitId, nativeStyle);
                break;
            case 2:
                loadBannerAd(this.context);
                break;
            case 3:
                loadInterstitialAd(this.context, nativeStyle);
                break;
            case 4:
                loadRewardedAd(this.context, nativeStyle);
                break;
            // An unknown adType starts no request and is reported as a failure right away.
            default:
                if (adCallback != null) {
                    alnedexAdCallback.onFailure("loadAd() - Not support adType" + this.adType, this.adPlaceHolder);
                }
                break;
        }
    }

    /**
     * The adUnitId parameter is not read; the manager is built from the field of the same name.
     */
    private void loadNativeAd(Context context,String adUnitId,final int nativeStyle ){
        this.nativeAdManager = new NativeAdManager(context, this.adUnitId);
        this.nativeAdManager.setNativeAdManagerListener(new NativeAdManager.NativeAdManagerListener() {
            @Override
            public void adLoaded() {
                // adLoaded can still yield a null ad from getAd; in that case no model is built
                // and the caller receives onFailure instead of onSuccess.
                nativeAd = nativeAdManager.getAd();
                ArrayList<AdModel> adModels = null;
                if (nativeAd != null) {
                    LogFactory.createLog().i("XiaomiAdNative onNativeAdLoaded success! ");
                    // The model is filled from the ad's assets before setNativeAd attaches it, so
                    // the caller sees a populated model in onSuccess.
                    bindNativeAd(nativeStyle, nativeAd);
                    adModel.adType = 1;
                    adModel.setNativeAd(XiaomiAdNative.this, nativeAd);
                    adModels = new ArrayList<>();
                    adModels.add(adModel);
                }
                if (adCallback != null)  {
                    if (adModels != null) {
                        adCallback.onSuccess(adModels, adPlaceHolder);
                    }else {
                        adCallback.onFailure("XiaomiAdNative onNativeAdLoaded onFailure ", adPlaceHolder);
                    }
                }
            }

            @Override
            public void adFailedToLoad(int errorCode) {
                LogFactory.createLog().i("XiaomiAdNative loadAd onError() " + errorCode);
                if (adCallback != null) {
                    adCallback.onFailure(errorCode + "", adPlaceHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }


            @Override
            public void adImpression(INativeAd iNativeAd) {

            }

            // SDK click on the native ad: reported to adCallback with the shared model, then to
            // the optional click listener.
            @Override
            public void adClicked(INativeAd nativeAd) {
                if (adCallback != null) {
                    adCallback.onClick(adModel);
                }
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }

            @Override
            public void adDisliked(INativeAd iNativeAd, int i) {

            }

        });
        this.nativeAdManager.loadAd();
    }

    /**
     * Loads a single banner size taken from the provider's ratio; the banner is not shown here but
     * later through addToContainer.
     */
    private void loadBannerAd(Context context){
        bannerAdManager = new BannerAdManager(this.context, this.adUnitId);
        bannerAdManager.setBannerAdCallback(new BannerAdCallback() {
            // The sized load callback only marks the banner as loaded and logs its dimensions; the
            // caller is notified by the no-argument adLoaded below.
            @Override
            public void adLoaded(int i, int i1) {
                bannerLoaded = true;
                Log.d(tag,"Banner width"+i+"height"+i1);
            }

            // Fills the model and reports success. If bannerAdManager were null at this point,
            // onSuccess would receive an empty list. The view is passed as null here;
            // addToContainer later supplies the actual view.
            @Override
            public void adLoaded() {
                bannerLoaded = true;
                LogFactory.createLog().i("XiaomiAdNative Banner onAdLoaded");
                ArrayList<AdModel> adModels = new ArrayList<>();
                if (bannerAdManager != null) {
                    adModel.adType = 2;
                    adModel.adWidthRatioHeigh = adRatio;
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.adUnitid = adUnitId;
                    adModel.adSource = "Xiaomi";
                    adModel.adOriginSource = "Xiaomi";
                    adModel.adPlaceHolder = adPlaceHolder;

                    adModel.setBannerAd(XiaomiAdNative.this, bannerAdManager, null);
                    adModels.add(adModel);
                }

                if (adCallback != null) {
                    adCallback.onSuccess(adModels, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void adFailedToLoad(int i) {
                LogFactory.createLog().i("XiaomiAdNative Banner adFailedToLoad");
                if (adCallback != null) {
                    adCallback.onFailure("ErrorCode="+i, adPlaceHolder);
                }
            }

            @Override
            public void adImpression(INativeAd iNativeAd) {

            }

            @Override
            public void adClosed() {

            }

            @Override
            public void adClicked(INativeAd iNativeAd) {

            }

            @Override
            public void adDisliked(INativeAd iNativeAd, int i) {

            }

        });
        // Only one size is requested, so the SDK cannot fall back to another banner size.
        List<BannerAdSize> bannerAdSizelist = new ArrayList<>();
        bannerAdSizelist.add(getBannerSize(context,this.adProvider));
        bannerAdManager.setBannerSizeList(bannerAdSizelist);
        bannerAdManager.loadAd();
    }


    /**
     * parseRatio is expected to return width then height; a ratio giving [300, 250] requests a 300
     * by 250 banner, while null or fewer than two values fall back to the 320 by 50 size.
     */
    private BannerAdSize getBannerSize(Context context, AdProvider provider) {
        int[] wrhRatio = AdSetting.getInstance().parseRatio(provider);
        if (wrhRatio == null || wrhRatio.length < 2 ){
            return BannerAdSize.BANNER_320_50;
        }
        return new BannerAdSize(wrhRatio[0],wrhRatio[1]);
    }

    /**
     * Interstitial load: the success callback copies placeholder, unit id, source, time, the
     * remembered scenario and the caller's nativeStyle into the model and attaches the manager.
     * The dismiss callback forwards to the listener saved by showFullScreenAd.
     */
    private void loadInterstitialAd(Context context,final int nativeStyle) {
        interstitialAdManager = new InterstitialAdManager(context, this.adUnitId);
        interstitialAdManager.setInterstitialAdCallback(new InterstitialAdCallback() {
            @Override
            public void onAdLoaded() {
                ArrayList<AdModel> adModels = new ArrayList<AdModel>();
                // 加载成功
                if (interstitialAdManager != null) {
                    LogFactory.createLog().i("onAdLoaded()- loadAdMobInterstitial success! ");
                    adModel.adPlaceHolder = adPlaceHolder;
                    adModel.adUnitid = adUnitId;
                    adModel.adSource = "Xiaomi";
                    adModel.adOriginSource = "Xiaomi";
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.scenario = scenario;
                    adModel.nativeStyle = nativeStyle;
                    adModel.adType = 3;

                    adModel.setNativeAd(XiaomiAdNative.this, interstitialAdManager);
                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    adModels.add(adModel);
                }

                if (adCallback != null) {
                    adCallback.onSuccess(adModels, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLoadedFailed(int errorCode) {
                MLog.a(tag,"onAdLoadedFailed "+errorCode);
                if (adCallback != null) {
                    adCallback.onFailure("ErrorCode="+errorCode, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdDisplayed() {
                MLog.a(tag,"onAdDisplayed");
            }

            @Override
            public void onAdDismissed() {
                MLog.a(tag,"onAdDismissed");
                if (fullScreenListener != null) {
                    fullScreenListener.onAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                MLog.a(tag,"onAdClicked");
                if (adCallback != null) {
                    adCallback.onClick(adModel);
                }
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }

            @Override
            public void adDisliked(INativeAd iNativeAd, int i) {
                MLog.a(tag, "AdDisliked nativeAd");
            }

        });
        // The Activity comes from the weak reference set in loadAd and is null if the load was not
        // started from an Activity.
        interstitialAdManager.setLoadConfig(new LoadConfigBean.Builder().setActivity(this.activityRef.get()).build());
        interstitialAdManager.loadAd();
    }

    /**
     * Rewarded load mirrors the interstitial one, but the success callback has no null check on
     * the manager and always sends a one-element list. Dismiss and reward events go to
     * rewardedListener rather than fullScreenListener.
     */
    private void loadRewardedAd(Context context,final int nativeStyle) {
        rewardedVideoAdManager = new RewardedVideoAdManager(this.context, this.adUnitId);
        rewardedVideoAdManager.setRewardedVideoAdCallback(new RewardedVideoAdCallback() {
            @Override
            public void adLoaded() {
                ArrayList<AdModel> adModels = new ArrayList<AdModel>();
                adModel.adPlaceHolder = adPlaceHolder;
                adModel.adUnitid = adUnitId;
                adModel.adSource = "Xiaomi";
                adModel.adOriginSource = "Xiaomi";
                adModel.serverTime = System.currentTimeMillis();
                adModel.scenario = scenario;
                adModel.nativeStyle = nativeStyle;
                adModel.adType = 4;
                adModel.setNativeAd(XiaomiAdNative.this, rewardedVideoAdManager);
                adModels.add(adModel);

                if (adCallback != null) {
                    LogFactory.createLog().i("loadRewardVideo success");
                    adCallback.onSuccess(adModels, adPlaceHolder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void adFailedToLoad(int i) {
                if (adCallback != null) {
                    adCallback.onFailure("ErrorCode="+i, adPlaceHolder);
                }
            }

            @Override
            public void adImpression(INativeAd iNativeAd) {

            }

            @Override
            public void adClicked(INativeAd iNativeAd) {
                if (adCallback != null) {
                    adCallback.onClick(adModel);
                }
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }

            @Override
            public void adDisliked(INativeAd iNativeAd, int i) {
                MLog.a(tag, "AdDisliked nativeAd");
            }

            @Override
            public void onAdStarted() {

            }

            // Called when the video closes; this is the only close signal for rewarded videos,
            // since showFullScreenAd does not keep its listener on that path.
            @Override
            public void onAdDismissed() {
                if (rewardedListener != null) {
                    rewardedListener.onAdDismissed();
                }
            }

            // The reward item is built with the same values on every reward, independent of
            // anything the SDK reports.
            @Override
            public void onAdRewarded() {
                if (rewardedListener != null) {
                    rewardedListener.onUserEarnedReward(new AdRewardItem("", 0));
                }
            }

            @Override
            public void onAdCompleted() {

            }
        });
        // Must be set before loadAd so the SDK receives the Activity, or null, for this request.
        rewardedVideoAdManager.setLoadConfig(new LoadConfigBean.Builder().setActivity(this.activityRef.get()).build());
        rewardedVideoAdManager.loadAd();
     }

    /**
     * Identity fields are written first, then the ad's assets, so both land on the shared model
     * before it is attached and reported.
     */
    private void bindNativeAd(final int nativeStyle, INativeAd nativeAd) {
        fillModelDefaults();
        fillAdModel(this.adModel, this.adPlaceHolder, nativeAd, nativeStyle);
    }

    private void fillModelDefaults() {
        this.adModel.adPlaceHolder = this.adPlaceHolder;
        this.adModel.adUnitid = this.adUnitId;
        this.adModel.adSource = "Xiaomi";
        // The origin source is copied from adSource just set above, so both read "Xiaomi".
        this.adModel.adOriginSource = this.adModel.adSource;
        this.adModel.serverTime = System.currentTimeMillis();
        this.adModel.scenario = this.scenario;
    }

    /**
     * Receives the placeholder under the name adTypeCode. Title and body pass through
     * UnicodeUtils.unicodeToString and are left untouched when null; missing cover or icon URLs
     * become empty strings. A null nativeAd skips the asset copy but still sets the display fields
     * below.
     */
    private static void fillAdModel(AdModel adModel, String adTypeCode, INativeAd nativeAd, int nativeStyle) {
        if (nativeAd != null) {
            String nativeTitle = nativeAd.getAdTitle();
            if (nativeTitle != null) {
                adModel.adTitle = UnicodeUtils.unicodeToString(nativeTitle);
            }
            String nativeBody = nativeAd.getAdBody();
            if (nativeBody != null) {
                adModel.adDesc = UnicodeUtils.unicodeToString(nativeBody);
            }

            adModel.callToAction = nativeAd.getAdCallToAction();
            if (nativeAd.getAdCoverImageUrl() != null) {
                adModel.bgUrl = nativeAd.getAdCoverImageUrl().toString();
            } else {
                adModel.bgUrl = "";
            }
            if (nativeAd.getAdIconUrl() == null) {
                adModel.iconUrl = "";
            } else {
                adModel.iconUrl = nativeAd.getAdIconUrl();
            }
        }

        // A code accepted by AdOnceLoader.isRecognizedType gets displayType 2 and keeps the
        // model's existing nativeStyle. Any other code gets 23: for example "15", when not
        // recognized, yields displayType 23 and nativeStyle 27, while another unrecognized code
        // keeps the caller's nativeStyle.
        if (AdOnceLoader.isRecognizedType(adTypeCode)) {
            adModel.displayType = 2;
        } else {
            adModel.displayType = 23;
            if("15".equals(adTypeCode) || "23".equals(adTypeCode)){
                adModel.nativeStyle = 27;
            } else{
                adModel.nativeStyle = nativeStyle;
            }
        }
    }


    /**
     * Unregisters the native ad's view first, then destroys each manager this instance created;
     * managers that were never created are skipped.
     */
    @Override
    public void destroy() {
        Log.v(this.tag, " destroy " + this.adModel.adUUID);

        if(nativeAd != null){
            this.nativeAd.unregisterView();
        }

        if (this.nativeAdManager != null) {
            this.nativeAdManager.destroyAd();
        }

        if (bannerAdManager != null) {
            this.bannerAdManager.destroyAd();
        }

        if (interstitialAdManager != null) {
            this.interstitialAdManager.destroyAd();
        }

        if (this.rewardedVideoAdManager != null) {
            this.rewardedVideoAdManager.destroyAd();
        }
    }


    @Override
    public void release() {

    }

    /**
     * Must run before any load. The guard is set before the SDK calls, so every later call returns
     * immediately, even if this first run did not finish.
     */
    public static void initSdk(Context context){

      if (initialized) {
          return;
      }
      initialized = true;
      LogFactory.createLog().d("initAd()- Init XiaoMi");

      // The app key and secret come from string resources; debug and staging modes are turned off
      // right after initialization.
      AdGlobalSdk.initialize(context,context.getString(R.string.xiaomi_appkey),context.getString(R.string.xiaomi_appsecret));
      AdGlobalSdk.setDebugOn(false);
      AdGlobalSdk.setStaging(false);

      // The Facebook and Google SDKs are started before MiAdManager.applicationInit, ahead of
      // registering the adapters that wrap them.
      FBAdNative.initSdk(context);
      GoogleAdNative.initAds(context,context.getString(R.string.admob_appkey));

      // Adapter classes are registered by fully qualified name under short keys. Native, banner,
      // interstitial and rewarded video each have their own keys; the key strings are used as they
      // stand.
      MiAdManager.applicationInit(context, context.getString(R.string.xiaomi_appid), context.getString(R.string.xiaomi_configkey));

      // native adapters
      MiAdManager.addAdapterClass("fb", "com.misadex.ad.xiaomi.adapter.facebook.FacebookNativeAdapter");

      MiAdManager.addAdapterClass("ab", "com.misadex.ad.xiaomi.adapter.google.AdmobNativeAdapter");

      MiAdManager.addAdapterClass("mi", "com.misadex.ad.xiaomi.adapter.columbus.ColumbusNativeAdapter");

      // banner and interstitial adapters
      MiAdManager.addAdapterClass("fbb", "com.misadex.ad.xiaomi.adapter.facebook.FacebookBannerAdapter");

      MiAdManager.addAdapterClass("abb", "com.misadex.ad.xiaomi.adapter.google.AdmobBannerAdapter");

      MiAdManager.addAdapterClass("mib", "com.misadex.ad.xiaomi.adapter.columbus.ColumbusBannerAdapter");

      MiAdManager.addAdapterClass("fbi", "com.misadex.ad.xiaomi.adapter.facebook.FacebookInterstitialAdapter");

      MiAdManager.addAdapterClass("abi", "com.misadex.ad.xiaomi.adapter.google.AdmobInterstitialAdapter");

      // rewarded video adapters
      MiAdManager.addAdapterClass("fbr", "com.misadex.ad.xiaomi.adapter.facebook.FacebookRewardedVideoAdapter");

      MiAdManager.addAdapterClass("abr", "com.misadex.ad.xiaomi.adapter.google.AdmobRewardedVideoAdapter");

      // The asset text is applied as the default config only when it is non-empty; a missing or
      // empty asset leaves the SDK without one.
      String defaultConfig = FileUtils.readAssetText(context, "default-config.txt");
      if (!TextUtils.isEmpty(defaultConfig)) {
          MiAdManager.setDefaultConfig(defaultConfig, false);
      }
  }

    // adSource: 1 native, 2 banner, 3 interstitial, 4 rewarded video
    public static boolean isSupportedAd(String adType, int adSource) {
        // Decides which placeholder codes each format supports. Code "25" and source 5 are always
        // rejected. "22" and "26" are allowed only for rewarded video, native accepts every code
        // except "13", and interstitial and rewarded share the list "12", "17", "24", "27". These
        // first checks ignore case, while the switches compare exactly; a null adType reaching a
        // switch throws NullPointerException.
        if ("25".equalsIgnoreCase(adType) || 5 == adSource) {
            return false;
        }

        if ("22".equalsIgnoreCase(adType)) {
            return 4 == adSource;
        }

        if ("26".equalsIgnoreCase(adType)) {
            return 4 == adSource;
        }

        // Example: ("13", 1) returns false, while ("13", 2) reaches the banner list and returns
        // true.
        if (1 == adSource) {
            return !"13".equals(adType);
        }

        // Banner accepts only the codes listed; any other code returns false.
        if (2 == adSource) {
            switch (adType) {
                case "20":
                case "3":
                case "2":
                case "13":
                case "14":
                case "8":
                case "12":
                case "17":
                case "24":
                case "27":
                case "21":
                    return true;
                default:
                    return false;
            }
        }

        // Codes outside the list fall through and reach the final return false, as does any source
        // other than 1 to 4.
        if (3 == adSource) {
            switch (adType) {
                case "12":
                case "17":
                case "24":
                case "27":
                    return true;
                default:
                    break;
            }
        }

        if (4 == adSource) {
            switch (adType) {
                case "12":
                case "17":
                case "24":
                case "27":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
