/*
 * Loads Huawei native, banner and rewarded ads for one placeholder and reports the results to the
 * host SDK through its callback and ad model. The constructor copies the provider settings, and
 * loadAd then picks a native, banner or rewarded load path from the provider's ad type. Each load
 * path arms an 8-second timeout on a shared handler, which the success and failure listeners
 * cancel. On success the single shared AdModel is filled in, bound to the loaded ad object and
 * passed to onSuccess in a one-item list. Later calls then draw on the loaded object: view
 * creation, binding, showing the full-screen ad and release.
 */
package com.misadex.ad.huawei;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.R;
import com.misadex.ad.AdOnceLoader;
import com.misadex.ad.AdRewardItem;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.ad.AlnedexRewardedAd;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HuaweiAdNative implements AlnedexNativeAd, AlnedexRewardedAd {
    private int providerExtra;
    private String adUnitId;
    private String placeHolderId;

    private BannerView bannerView;
    private RewardAd rewardAd;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction must happen on a thread with a Looper, normally the main thread. Every timeout
     * runnable from every load path is posted here, so removeCallbacksAndMessages(null) clears all
     * pending timeouts at once.
     */
    private Handler timeoutHandler = new Handler();

    private boolean loadedFlag = false;
    /**
     * Assigned only by createNativeView, from the model's ad object, and cleared by release;
     * registerView and destroyAdView read it.
     */
    private NativeAd nativeAd = null;
    private Context context;
    private int adType;
    private String adWidthRatioHeight;
    /**
     * One model instance is reused for every load of this loader; each successful load overwrites
     * its fields and adds this same object to the result list.
     */
    private AdModel adModel;
    private AlnedexAdCallback adCallback;
    /**
     * Remembered across calls: reportShow updates it only when given a non-empty value, and the
     * load paths copy it into the model.
     */
    private String scenario;
    private AdProvider adProvider;
    private AlnedexRewardedAd.OnRewardedListener rewardedListener;
    private AlnedexNativeAd.OnAdClickListener adClickListener;

    public HuaweiAdNative(Context context, AdProvider adProvider, String placeHolderId) {
        this.context = context;
        this.placeHolderId = placeHolderId;
        this.adUnitId = adProvider.adUnitId;
        this.adType = adProvider.adType;
        this.adProvider = adProvider;
        this.providerExtra = adProvider.extra;
        // The model is given the interval that AdSetting stores for this placeholder under the
        // "Huawei" provider name.
        this.adModel = new AdModel(AdSetting.getInstance().getProviderIntervalMs(placeHolderId, "Huawei"));
        this.adWidthRatioHeight = adProvider.ratio;
    }


    @Override
    public void loadAd(Context context, int nativeStyle, AlnedexAdCallback adCallback) {
        // Stored before dispatch because every asynchronous listener and timeout below reads the
        // field, not this parameter.
        this.adCallback = adCallback;
        LogFactory.createLog().i("HuaweiAdNative loadAd " + nativeStyle);
        if (adCallback != null) {
            adCallback.onLoaderReady(this);
        }
        // Ad type 1 selects native, 2 banner and 4 rewarded; any other value fails at once through
        // the callback and starts no timeout.
        switch (adType) {
            case 1:
                // The unit id goes in as the "from" argument, which loadNativeAd uses only in its
                // log line.
                loadNativeAd(context, adUnitId, nativeStyle);
                break;
            case 2:
                loadBanner(context);
                break;
            case 4:
                loadRewardAd(context, nativeStyle);
                break;
            default:
                if (this.adCallback != null) {
                    adCallback.onFailure("loadAd() - Not support adType" + adType, placeHolderId);
                }
                break;
        }
    }

    public View getCustomView() {
        return createNativeView();
    }

    public View createNativeView() {
        // Works only after a native load has stored a NativeAd in the model; before that, or after
        // a rewarded or banner load, the cast is skipped and null is returned.
        nativeAd = adModel.getAdObject() instanceof NativeAd ? (NativeAd) adModel.getAdObject() : null;
        if (nativeAd == null) {
            return null;
        }

        NativeView nativeView = null;

        // Placeholder "13" gets the small template and every other placeholder the video template;
        // both layouts must have a NativeView as their root, or the cast fails.
        if ("13".equals(placeHolderId)) {
            nativeView = (NativeView) LayoutInflater.from(context).inflate(
                    R.layout.native_small_template, null);
        } else {
            nativeView = (NativeView) LayoutInflater.from(context).inflate(
                    R.layout.native_video_template, null);
        }

        bindNativeAd(nativeAd, nativeView);
        return nativeView;
    }

    @Override
    public View getItemContainerView() {
        return createNativeView();
    }

    @Override
    public View getMediaView() {
        return createNativeView();
    }

    public View createBannerAd() {
        if (adCallback != null) {
            adCallback.onLoaderReady(this);
        }

        // A banner from an earlier call is destroyed before being replaced, so only one BannerView
        // is alive per loader.
        if (null != bannerView) {
            bannerView.destroy();
        }

        bannerView = new BannerView(context);
        bannerView.setAdId(adUnitId);
        BannerAdSize bannerAdSize = getBannerSize(adProvider);

        bannerView.setBannerAdSize(bannerAdSize);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        bannerView.setAdListener(bannerAdListener);

        // Unlike the success and failure listeners, this timeout reports failure without stopping
        // the BannerView.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogFactory.createLog().i("HuaweiAdNative timeOut  "
                        + placeHolderId + " mAdUnitid " + adUnitId);
                if (adCallback != null) {
                    adCallback.onFailure("timeOut", placeHolderId);
                } else {
                    LogFactory.createLog()
                            .i("HuaweiAdNative onGetBannerAdView onAdFailed alnedexAdCallback is null, can't callback");
                }
            }
        }, 8000L);
        return bannerView;
    }

    private void bindNativeAd(NativeAd nativeAd, NativeView nativeView) {
        // The registered views must be taken from the layout before they are read back through the
        // getters below; the ids must exist in both templates, or the casts and setText calls fail
        // on null.
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        nativeView.setMediaView((MediaView) nativeView.findViewById(R.id.ad_media));
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(nativeView.findViewById(R.id.ad_call_to_action));

        TextView title = (TextView) nativeView.getTitleView();
        title.setText(nativeAd.getTitle());
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getAdSource() != null) {
            TextView source = (TextView) nativeView.getAdSourceView();
            source.setText(nativeAd.getAdSource());
        }
        // INVISIBLE rather than GONE keeps the empty source area in the layout, so the template
        // keeps its shape when the ad has no source text.
        nativeView.getAdSourceView().setVisibility(
                nativeAd.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);

        if (nativeAd.getCallToAction() != null) {
            Button button = (Button) nativeView.getCallToActionView();
            button.setText(nativeAd.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(
                nativeAd.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);

        nativeAd.getVideoOperator().hasVideo();

        // Attaching the ad last lets the SDK see the child views that have already been registered
        // and filled in.
        nativeView.setNativeAd(nativeAd);
    }

    @Override
    public View registerView(AdModel model, String adTitle, String adDesc, String callToAction,
                         View adView, Map<AdAssetType, View> assetViewMap) {
        // Because the field is set only by createNativeView, calling this before any view was
        // created passes null, and the view is reset rather than bound.
        return bindViewToAd(nativeAd, model, adView, assetViewMap);
    }

    public static View bindViewToAd(NativeAd huaweiAdvert, AdModel adModel, View adView
            , Map<AdAssetType, View> assetViewMap) {
        // Any missing argument, or a view that is not a NativeView, sends the view to
        // AdUtils.resetAdView and returns it unbound; otherwise the ad is attached to it directly.
        if (null == adView || null == adModel || null == huaweiAdvert ||
                !(adView instanceof NativeView)) {
            AdUtils.resetAdView(adView);
            return adView;
        }
        ((NativeView) adView).setNativeAd(huaweiAdvert);
        return adView;
    }


    @Override
    public void reportShow(AdModel adModel, String from) {
        if (adCallback != null && adModel != null) {
            // An empty or null "from" keeps the previous scenario, so a show reported without a
            // source reuses the last known one.
            if (!TextUtils.isEmpty(from)) {
                scenario = from;
            }
            adModel.scenario = scenario;
            adCallback.onShow(adModel);
        }
    }

    @Override
    public void showFullScreenAd(AlnedexFullScreenAdListener fullScreenAdListener, Activity activity) {
        boolean displayed = false;
        // The ad is shown only when the reward ad exists and the SDK reports it loaded; in every
        // other case the full-screen listener gets onAdShowFailed instead.
        if (rewardAd != null && rewardAd.isLoaded()) {
            rewardAd.show(activity, new RewardAdStatusListener() {
                @Override
                public void onRewardAdOpened() {

                }

                @Override
                public void onRewardAdFailedToShow(int i) {

                }

                @Override
                public void onRewardAdClosed() {
                    if (rewardedListener != null) {
                        rewardedListener.onAdDismissed();
                    }
                }

                @Override
                public void onRewarded(Reward reward) {
                    if (rewardedListener != null) {
                        // The SDK reward's name and amount are copied into the host's
                        // AdRewardItem; nothing happens if no rewarded listener has been set.
                        AdRewardItem adRewardItem = new AdRewardItem(reward.getName(), reward.getAmount());
                        rewardedListener.onUserEarnedReward(adRewardItem);
                    }
                }
            });
            displayed = true;
        }

        if (!displayed && fullScreenAdListener != null) {
            fullScreenAdListener.onAdShowFailed();
        }
    }


    @Override
    public void onAdUnshown() {
        LogFactory.createLog().i("onUnShow");
    }


    @Override
    public boolean isAdLoaded() {
        // Only the rewarded ad counts here; a loaded native or banner ad still gives false.
        if (rewardAd != null) {
            return rewardAd.isLoaded();
        }
        return false;
    }

    @Override
    public void release() {
        Object modelAd = adModel.getAdObject();
        // The model can hold a native ad that was never copied into the field (no view was
        // created), so it is destroyed here; the identity check keeps the same object from being
        // destroyed twice.
        if (modelAd instanceof NativeAd && modelAd != nativeAd) {
            ((NativeAd) modelAd).destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
        rewardedListener = null;
        // Pending timeouts are dropped so that none of them can report a failure after release.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroyAdView(AdModel adModel, ViewGroup fakeAdView) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }


    // Placeholder ids that the Huawei provider may serve for each provider type
    public static boolean isAdIdAllowed(String placeHolderId, int providerType) {
        // Checks run in a fixed order and the first match decides: placeholder "25" and provider
        // type 5 are always refused, and "22" and "26" are allowed only for type 4 before any
        // type-specific list is consulted.
        if ("25".equalsIgnoreCase(placeHolderId)) {
            return false;
        }

        if (5 == providerType) {
            return false;
        }

        if ("22".equalsIgnoreCase(placeHolderId)) {
            return 4 == providerType;
        }

        if ("26".equalsIgnoreCase(placeHolderId)) {
            return 4 == providerType;
        }

        // Type 1 accepts any placeholder except "13", which the shared checks above have not
        // already refused; for example ("13", 1) gives false, while ("13", 2) gives true from the
        // list below.
        if (1 == providerType) {
            return !"13".equals(placeHolderId);
        }

        if (2 == providerType) {
            switch (placeHolderId) {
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

        // Types 3 and 4 share the same four placeholders, so ("12", 3) gives true. A non-matching
        // id breaks out of the switch and ends at the final false, so ("5", 3) gives false.
        if (3 == providerType) {
            switch (placeHolderId) {
                case "12":
                case "17":
                case "24":
                case "27":
                    return true;
                default:
                    break;
            }
        }
        if (4 == providerType) {
            switch (placeHolderId) {
                case "12":
                case "17":
                case "24":
                case "27":
                    return true;
                default:
                    break;
            }
        }

        // Reached for provider types other than 1 through 5 and for unmatched ids of types 3 and
        // 4.
        return false;
    }

    private void prepareNativeAd(int nativeStyle, NativeAd adObject) {
        // Defaults are written first so that the ad-specific fields and display settings written
        // next take their place.
        fillModelDefaults();
        fillModelFromNativeAd(adModel, placeHolderId, adObject, nativeStyle);
    }

    private void fillModelDefaults() {
        adModel.adPlaceHolder = placeHolderId;
        adModel.adUnitid = adUnitId;
        adModel.adSource = "Huawei";
        // The origin source is copied from the source just set, so both read "Huawei".
        adModel.adOriginSource = adModel.adSource;
        adModel.serverTime = System.currentTimeMillis();
        // Copies whatever scenario was last stored by reportShow; it stays null until then.
        adModel.scenario = scenario;
    }

    private static void fillModelFromNativeAd(AdModel adModel, String placeHolderId,
                                              NativeAd huaweiAdvert, int nativeStyle) {
        // With a null ad, the text and URL fields keep their earlier values, and only the display
        // type and style below are written.
        if (null != huaweiAdvert) {
            String title = huaweiAdvert.getTitle();
            if (null != title) {
                // Title and description pass through UnicodeUtils.unicodeToString before being
                // stored; the call-to-action text is stored as the SDK returns it.
                adModel.adTitle = UnicodeUtils.unicodeToString(title);
            }
            String desc = huaweiAdvert.getDescription();
            if (null != desc) {
                adModel.adDesc = UnicodeUtils.unicodeToString(desc);
            }
            adModel.callToAction = huaweiAdvert.getCallToAction();
            // Only the first image becomes the background URL; no images gives an empty string
            // rather than null, and the icon below follows the same rule.
            if (huaweiAdvert.getImages() != null && huaweiAdvert.getImages().size() > 0) {
                adModel.bgUrl = huaweiAdvert.getImages().get(0).getUri().toString();
            } else {
                adModel.bgUrl = "";
            }

            if (huaweiAdvert.getIcon() != null && huaweiAdvert.getIcon().getUri() != null) {
                adModel.iconUrl = huaweiAdvert.getIcon().getUri().toString();
            } else {
                adModel.iconUrl = "";
            }
        }

        // Recognized placeholder types get display type 2, and the native style keeps its earlier
        // value. All others get display type 23, with style 27 forced for placeholders "15" and
        // "23" and the caller's style used otherwise.
        if (AdOnceLoader.isRecognizedType(placeHolderId)) {
            adModel.displayType = 2;
        } else {
            adModel.displayType = 23;
            if ("15".equals(placeHolderId) || "23".equals(placeHolderId)) {
                adModel.nativeStyle = 27;
            } else {
                adModel.nativeStyle = nativeStyle;
            }
        }
    }

    @Override
    public boolean addToContainer(ViewGroup viewGroup) {
        return false;
    }

    @Override
    public void setOnAdClickListener(OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    //提供load nativeAd
    private void loadNativeAd(Context context, String from, int nativeStyle) {
        // The loader is built from the unit id field; the "from" parameter appears only in the log
        // line at the end.
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, adUnitId);

        builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd adObject) {
                LogFactory.createLog().i("HuaweiAdNative onNativeAdLoaded success A ");

                // Cancels the pending timeout before reporting, so a completed load is never also
                // reported as a timeout.
                timeoutHandler.removeCallbacksAndMessages(null);
                ArrayList<AdModel> adLists = null;

                if (adObject != null) {
                    LogFactory.createLog().i("HuaweiAdNative onNativeAdLoaded success B ! ");
                    prepareNativeAd(nativeStyle, adObject);
                    adModel.adType = 1;
                    // The model now holds the NativeAd, which createNativeView and release later
                    // read back through getAdObject.
                    adModel.setNativeAd(HuaweiAdNative.this, adObject);

                    adLists = new ArrayList<>();
                    adLists.add(adModel);
                }

                if (adCallback != null) {
                    if (adLists != null) {
                        adCallback.onSuccess(adLists, placeHolderId);
                    } else {
                        // A listener call with a null ad is reported as a failure, not as an empty
                        // success.
                        adCallback.onFailure("HuaweiAdNative onNativeAdLoaded onFailure ", placeHolderId);
                    }
                }
            }

        }).setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                timeoutHandler.removeCallbacksAndMessages(null);
                LogFactory.createLog().i("HuaweiAdNative onAdFailed  " + errorCode);
                String errorInfo = errorCode + "";
                if (adCallback != null) {
                    adCallback.onFailure(errorInfo, placeHolderId);
                } else {
                    LogFactory.createLog().i("HuaweiAdNative onAdFailed alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdClicked() {
                if (adCallback != null) {
                    // A native click goes to the SDK callback with the shared model and also to
                    // the optional click listener.
                    adCallback.onClick(adModel);
                }
                if (null != adClickListener) {
                    adClickListener.onAdClick();
                }
            }
        });

        // Position 2 sets where the SDK draws its ad-choices icon on the native view.
        NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder()
                .setChoicesPosition(2)
                .build();

        NativeAdLoader nativeAdLoader = builder.setNativeAdOptions(adConfiguration).build();

        AdParam adParam = new AdParam.Builder().build();
        nativeAdLoader.loadAd(adParam);
        // Posted after loadAd, and cancelled by the loaded and failed listeners; if neither runs
        // within 8000 ms, failure is reported with the text "timeOut".
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogFactory.createLog().i("HuaweiAdNative timeOut  "
                        + placeHolderId + " mAdUnitid " + adUnitId);
                if (adCallback != null) {
                    adCallback.onFailure("timeOut", placeHolderId);
                } else {
                    LogFactory.createLog()
                            .i("HuaweiAdNative loadNativeAd onAdFailed alnedexAdCallback is null, can't callback");
                }
            }
        }, 8000L);
        LogFactory.createLog().i("HuaweiAdNative loadNativeAd  " + from + " adPlaceHolder " + placeHolderId);
    }

    //提供load Banner
    private void loadBanner(Context context) {
        createBannerAd();
    }

    //提供load RewardAd
    private void loadRewardAd(Context context, int nativeStyle) {
        // The RewardAd is created once and reused for later loads until release destroys it and
        // clears the field.
        if (null == rewardAd) {
            rewardAd = new RewardAd(context, adUnitId);
        }

        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                timeoutHandler.removeCallbacksAndMessages(null);
                if (null != adCallback) {
                    adCallback.onFailure("loadRewardVideo ErrorCode=" + errorCode, placeHolderId);
                }
            }

            // The model is filled in field by field here, not through fillModelDefaults, so
            // adOriginSource and displayType are left untouched on the rewarded path.
            @Override
            public void onRewardedLoaded() {
                timeoutHandler.removeCallbacksAndMessages(null);
                ArrayList<AdModel> adLists = new ArrayList<>();
                adModel.adPlaceHolder = placeHolderId;
                adModel.adUnitid = adUnitId;
                adModel.adSource = "Huawei";
                adModel.serverTime = System.currentTimeMillis();
                adModel.scenario = scenario;
                adModel.nativeStyle = nativeStyle;
                adModel.adType = 4;
                // Binding the RewardAd itself to the model lets showFullScreenAd and isAdLoaded
                // work on the same instance the host received.
                adModel.setNativeAd(HuaweiAdNative.this, rewardAd);
                adLists.add(adModel);
                if (null != adCallback) {
                    LogFactory.createLog().i("loadHuaweiRewardVideo success");
                    adCallback.onSuccess(adLists, placeHolderId);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }
        };

        // Posted before rewardAd.loadAd, so even a listener that runs during that call finds the
        // timeout already queued and can cancel it.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogFactory.createLog().i("HuaweiAdNative timeOut  "
                        + placeHolderId + " mAdUnitid " + adUnitId);
                if (adCallback != null) {
                    adCallback.onFailure("loadRewardVideo ErrorCode=" + "timeOut", placeHolderId);
                } else {
                    LogFactory.createLog()
                            .i("HuaweiAdNative loadRewardVideo onAdFailed alnedexAdCallback is null, can't callback");
                }
            }
        }, 8000L);
        rewardAd.loadAd(new AdParam.Builder().build(), rewardAdLoadListener);
    }

    @Override
    public void setOnRewardedListener(AlnedexRewardedAd.OnRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }


    private AdListener bannerAdListener = new AdListener() {
        // The banner's opened event counts as the click: the callback gets onClick only while a
        // banner exists, and the click listener is told either way.
        @Override
        public void onAdOpened() {
            //横幅广告已打开。
            if (adCallback != null && bannerView != null) {
                adCallback.onClick(adModel);
            } else {
                LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }
            if (null != adClickListener) {
                adClickListener.onAdClick();
            }
        }

        @Override
        public void onAdClicked() {
            //横幅广告被点击。
        }

        @Override
        public void onAdLoaded() {
            timeoutHandler.removeCallbacksAndMessages(null);
            ArrayList<AdModel> adList = new ArrayList<>();
            // If release has cleared the banner, the list stays empty and onSuccess still runs
            // with zero models.
            if (null != bannerView) {
                adModel.adType = 2;
                adModel.adWidthRatioHeigh = adWidthRatioHeight;
                adModel.serverTime = System.currentTimeMillis();
                adModel.adUnitid = adUnitId;
                adModel.adSource = "Huawei";
                adModel.adPlaceHolder = placeHolderId;
                // The same BannerView is passed as both of the last two arguments.
                adModel.setBannerAd(HuaweiAdNative.this, bannerView, bannerView);
                adList.add(adModel);
            }

            if (adCallback != null) {
                adCallback.onSuccess(adList, placeHolderId);
            } else {
                LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            timeoutHandler.removeCallbacksAndMessages(null);
            LogFactory.createLog().i("HuaweiAdNative onAdFailedToLoad errorCode : " + errorCode);
            if (null != adCallback) {
                // The numeric SDK code is passed on as text, for example code 3 becomes "ErrorCode
                // = 3".
                String error = "ErrorCode = " + errorCode;
                adCallback.onFailure(error, placeHolderId);
            } else {
                LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
            }
        }

        @Override
        public void onAdLeave() {
            // 即将离开应用回调。
        }

        @Override
        public void onAdClosed() {
            // 横幅广告已关闭
        }
    };


    //Banner 尺寸转换
    private BannerAdSize getBannerSize(AdProvider newProvider) {
        AdSetting adSetting = AdSetting.getInstance();
        BannerAdSize bannerAdSize;
        // The provider's ratio is parsed by AdSetting; a null result or one with fewer than two
        // values falls back to the 360x144 size, otherwise the first two values become width and
        // height, for example [320, 50] gives a 320 by 50 banner.
        int[] adSizeArray = adSetting.parseRatio(newProvider);
        if (adSizeArray == null || adSizeArray.length < 2) {
            bannerAdSize = BannerAdSize.BANNER_SIZE_360_144;
        } else {
            bannerAdSize = new BannerAdSize(adSizeArray[0], adSizeArray[1]);
        }
        return bannerAdSize;
    }
}
