/*
 * Wraps the Google Mobile Ads SDK so that one AdProvider entry can load and show a native, banner,
 * interstitial or rewarded ad through the AlnedexNativeAd and AlnedexRewardedAd interfaces. loadAd
 * picks a loader from the provider's platform and adType. Each loader's SDK listener later fills
 * the shared adModel and reports success, failure, clicks and loader readiness through the stored
 * AlnedexAdCallback. Native ads are kept in nativeAd and wrapped into a UnifiedNativeAdView by
 * registerView, while full-screen ads sit in their own fields until showFullScreenAd shows one.
 * loadAd must run first, because registerView, reportShow, isAdLoaded and showFullScreenAd all
 * read the callback and ad objects it stores; static helpers check provider support, initialize
 * the SDK at most once and copy native assets into an AdModel.
 */
package com.misadex.ad.GoogleAd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misadex.AdModel;
import com.misadex.AdUtils;
import com.misadex.ad.AdRewardItem;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.AlnedexAdRewardedManager;
import com.misadex.ad.AlnedexFullScreenAdListener;
import com.misadex.ad.AlnedexNativeAd;
import com.misadex.ad.AlnedexRewardedAd;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AdMob / DoubleClick 广告的加载与展示（原生、横幅、插屏、激励视频）
 */
public class GoogleAdNative implements AlnedexNativeAd, AlnedexRewardedAd {

    /**
     * One model reused by every load on this instance. Each loader's success path overwrites its
     * fields and hands this same object to the callback, so a later load writes into the object an
     * earlier callback received.
     */
    private AdModel adModel;
    /**
     * Set only by the native loader and read by registerView. It stays null for banner and
     * full-screen loads, which makes bindNativeView return the root view untouched.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Full-screen ad fields. isAdLoaded and showFullScreenAd check them in the order
     * interstitialAd, publisherInterstitialAd, rewardedVideoAd, so the first non-null one decides
     * the answer even if a later field holds a loaded ad.
     */
    private InterstitialAd interstitialAd;
    private PublisherInterstitialAd publisherInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Banner views, kept so destroy can release them and so the banner click path can check that
     * one of them exists.
     */
    private AdView bannerView;
    private PublisherAdView publisherBannerView;
    /**
     * Stored by loadAd; every listener below checks it for null before reporting, and logs instead
     * when it is missing.
     */
    private AlnedexAdCallback mAlnedexAdCallback;

    /**
     * Click listener, notified from native open, AdMob interstitial open, DoubleClick interstitial
     * leave-application, rewarded leave-application and banner open events.
     */
    private OnAdClickListener mOnAdClickListener;
    /**
     * Set on each showFullScreenAd call and told when an interstitial closes.
     */
    private AlnedexFullScreenAdListener mAlnedexFullScreenAdListener;
    /**
     * Receives reward and dismiss events from the rewarded listener only.
     */
    private OnRewardedListener mOnRewardedListener;

    /**
     * Construction-time context, used only by the native AdLoader; the other loaders use the
     * context passed to loadAd.
     */
    private Context mContext;
    private AdProvider mAdProvider;
    /**
     * Placeholder sent with every onSuccess and onFailure and copied into the model on load.
     */
    private String mPlaceholder;
    private String mAdUnitid;
    /**
     * Ratio string copied into the model when a banner loads; the banner size itself comes from
     * buildAdSize parsing the provider, not from this string.
     */
    private String mAdWidthRatioHeigh;

    /**
     * Last non-empty scenario given to reportShow. Interstitial and rewarded loads copy it into
     * the model, so a scenario reported earlier carries into the next loaded model.
     */
    private String mScenario;

    /**
     * Static, so shared by all instances; it guards initAds.
     */
    private static boolean isInit = false;

    /**
     * Stores provider data only; no request is made until loadAd. The model is built with the
     * value getProviderIntervalMs returns for this placeholder under the Google source name.
     */
    public GoogleAdNative(Context context, AdProvider adProvider, String placeHolder) {
        LogFactory.createLog().i("adUnitid = " + adProvider.adUnitId);
        mContext = context;
        mAdUnitid = adProvider.adUnitId;
        mPlaceholder = placeHolder;
        mAdProvider = adProvider;
        this.adModel = new AdModel(AdSetting.getInstance().getProviderIntervalMs(placeHolder, "Google"));
        mAdWidthRatioHeigh = adProvider.ratio;
    }



    /**
     * Dispatches on platform, then adType. A platform equal to DoubleClick, ignoring case, uses
     * the publisher loaders; any other value, including null, uses the AdMob loaders. For example
     * adType 3 with platform "doubleclick" goes to loadDoubleClickInterstitial, while adType 3
     * with an empty platform goes to loadInterstitialAd. Types 1 and 4 end in the same loader on
     * both platforms. Any adType outside 1 to 4 reports onFailure at once and sends no request.
     */
    @Override
    public void loadAd(Context context, int nativeStyle, final AlnedexAdCallback alnedexAdCallback) {
        // Stored before dispatch because each loader and each asynchronous listener reads the
        // field rather than a parameter.
        mAlnedexAdCallback = alnedexAdCallback;
        // The list style the ad is shown in (the provider's display), for every ad type.
        adModel.nativeStyle = nativeStyle;
        // Local copy used only by the two unsupported-type branches.
        final String placeholder = mPlaceholder;
        if ("DoubleClick".equalsIgnoreCase(mAdProvider.platform)) {
            switch (mAdProvider.adType) {
                case 1:
                    LogFactory.createLog().d("load DoubleClick Native ad");
                    loadDoubleClickNative();
                    break;
                case 2:
                    LogFactory.createLog().d("load DoubleClick Banner ad");
                    loadDoubleClickBanner(context);
                    break;
                case 3:
                    LogFactory.createLog().d("load DoubleClick Interstitial ad");
                    loadDoubleClickInterstitial(context, nativeStyle);
                    break;
                case 4:
                    LogFactory.createLog().d("load DoubleClick Reward ad");
                    loadRewardedAd(context, nativeStyle);
                    break;
                // Unsupported type on the DoubleClick path; nothing is loaded and no loader-ready
                // event fires.
                default:
                    if (mAlnedexAdCallback != null) {
                        mAlnedexAdCallback.onFailure("loadAd() - Not support adType" + mAdProvider.adType, placeholder);
                    }
                    break;
            }
        } else {
            switch (mAdProvider.adType) {
                case 1:
                    LogFactory.createLog().d("load AdMob Native ad");
                    loadNativeAd();
                    break;
                case 2:
                    LogFactory.createLog().d("load AdMob Banner ad");
                    loadBannerAd(context);
                    break;
                case 3:
                    LogFactory.createLog().d("load AdMob Interstitial ad");
                    loadInterstitialAd(context, mAdUnitid, nativeStyle);
                    break;
                case 4:
                    LogFactory.createLog().d("load AdMob Reward ad");
                    loadRewardedAd(context, nativeStyle);
                    break;
                // Same unsupported-type handling for the AdMob path.
                default:
                    if (mAlnedexAdCallback != null) {
                        mAlnedexAdCallback.onFailure("loadAd() - Not support adType" + mAdProvider.adType, placeholder);
                    }
                    break;
            }
        }
    }

    /**
     * Ignores its adModel, placeHolder, mediaPackageName and clsName arguments and binds this
     * instance's own model with the last native ad loaded. The returned view may differ from
     * convertView, so callers must attach the result.
     */
    @Override
    public View registerView(AdModel adModel, String placeHolder, String mediaPackageName, String clsName, View convertView, Map<AdAssetType, View> viewsMap) {
        return bindNativeView(this.adModel, convertView , viewsMap, nativeAd);
    }

    /**
     * 绑定广告中其他资源View
     */
    public static View bindNativeView(final AdModel mAdModel, View rootView, Map<AdAssetType, View> viewsMap, UnifiedNativeAd googleUnifiedNativeAd) {
        // With any of these null (a banner has no native ad), the root view is only tagged and
        // returned unchanged, and isRegister stays as it was.
        if (rootView == null || viewsMap == null || mAdModel == null || googleUnifiedNativeAd == null) {
            AdUtils.tagAdView(rootView);
            return rootView;
        }
        // From here all inputs exist. The rest builds a UnifiedNativeAdView around the content
        // view, wires the asset views into it, chooses video or image media and returns that
        // wrapper in place of rootView.
        mAdModel.isRegister = true;

        // Lookups below return null for any asset type missing from the filtered map.
        Map<AdAssetType, View> adViewMap = AdUtils.filterViewMap(viewsMap);

        // adContent serves twice: it is registered as the body view and is the wrapper's only
        // added child at the end.
        final View adContent = AdUtils.getContentView(rootView);
        // The wrapper uses the application context, while the MediaView and AdChoicesView below
        // use adContent's own context.
        Context context = adContent.getContext().getApplicationContext();

        View titleView = adViewMap.get(AdAssetType.TITLE);
        View iconView = adViewMap.get(AdAssetType.ICON);
        final View imageView = adViewMap.get(AdAssetType.IMAGE);
        View ctaView = adViewMap.get(AdAssetType.CTA);
        // The cast throws ClassCastException if this entry is a view that is not a ViewGroup.
        ViewGroup mediaContainerView = (ViewGroup) adViewMap.get(AdAssetType.MEIDA_CONTAINER);
        UnifiedNativeAdView googleNativeAdContainer = null;
        MediaView mediaView = null;
        if (mediaContainerView != null) {
            // A list is used as a mutable holder because the anonymous callback can only capture
            // effectively final locals; at most one MediaView is stored.
            final List<MediaView> mediaViews = new ArrayList<>(1);
            // 保留图片View和第一个MediaView，移除其余子View
            AdUtils.removeChildren(mediaContainerView, new AdUtils.OnRemoveViewCallback() {
                @Override
                public boolean shouldRemove(View childView) {
                    // The image view always survives, so the image branch below can still show it.
                    if (childView == imageView) {
                        return false;
                    }
                    // Only the first MediaView is kept. Example: children [image, MediaView A,
                    // TextView, MediaView B] leave image and A, and remove the TextView and B.
                    if (mediaViews.size() == 0 && childView instanceof MediaView) {
                        mediaViews.add((MediaView) childView);
                        return false;
                    }
                    return true;
                }
            });
            if (mediaViews.size() > 0) {
                mediaView = mediaViews.get(0);
            }
        }

        // Always true here, since a null ad returned early above.
        if (googleUnifiedNativeAd != null) {
            googleNativeAdContainer = new UnifiedNativeAdView(context);
            googleNativeAdContainer.setHeadlineView(titleView);
            googleNativeAdContainer.setCallToActionView(ctaView);
            googleNativeAdContainer.setBodyView(adContent);
            googleNativeAdContainer.setIconView(iconView);
            // With video but no mapped media container, the else branch runs and passes a null
            // container to showChildOnly.
            if (googleUnifiedNativeAd.getVideoController().hasVideoContent() && mediaContainerView != null) {
                // A container holding no MediaView gets a new one added at match-parent size, so
                // the video has a view to play in.
                if (mediaView == null) {
                    mediaView = new MediaView(adContent.getContext());
                    mediaContainerView.addView(mediaView, AdUtils.createMatchParentLayoutParams());
                }
                googleNativeAdContainer.setMediaView(mediaView);
                // Passes the MediaView as the child for showChildOnly to act on in the media
                // container.
                AdUtils.showChildOnly(mediaContainerView, mediaView, true);
            } else {
                // Without video, the image view is passed to showChildOnly instead, so the media
                // container is set up around the static image.
                AdUtils.showChildOnly(mediaContainerView, imageView, true);
            }
            // Called after all asset views are assigned, so the SDK sees the complete set of views
            // when the ad is attached.
            googleNativeAdContainer.setNativeAd(googleUnifiedNativeAd);
        }

        // instanceof is false for a missing entry, so a map without this key skips the AdChoices
        // step.
        if (adViewMap.get(AdAssetType.AD_CHOICE_CONTAINER) instanceof ViewGroup) {
            ViewGroup choiceContainer = (ViewGroup) adViewMap.get(AdAssetType.AD_CHOICE_CONTAINER);
            // Clearing first means binding the same container again still leaves a single
            // AdChoicesView.
            choiceContainer.removeAllViews();
            AdChoicesView adChoicesView = new AdChoicesView(adContent.getContext());
            choiceContainer.addView(adChoicesView);
        }

        // Always non-null at this point; the content is added last, full width and wrap-content
        // height.
        if (googleNativeAdContainer != null) {
            googleNativeAdContainer.addView(adContent
                    , ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The wrapper, not rootView, is tagged and returned.
        AdUtils.tagAdView(googleNativeAdContainer);
        return googleNativeAdContainer;
    }

    /**
     * Undoes bindNativeView. If adView's parent is a UnifiedNativeAdView wrapper, the wrapper is
     * detached from its own parent, destroyed and emptied, which also detaches adView. A view that
     * was never wrapped is left as it is, and the adModel argument is ignored.
     */
    @Override
    public void unregisterAdView(AdModel adModel, View adView) {
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof UnifiedNativeAdView) {
            UnifiedNativeAdView googleNativeAdContainer = (UnifiedNativeAdView) adView.getParent();
            if (googleNativeAdContainer.getParent() instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) googleNativeAdContainer.getParent();
                container.removeView(googleNativeAdContainer);
            }
            // destroy runs before removeAllViews, while the asset views are still children of the
            // wrapper.
            googleNativeAdContainer.destroy();
            googleNativeAdContainer.removeAllViews();
        }
    }

    /**
     * Does nothing if loadAd never stored a callback or the model is null. An empty or null
     * scenario reuses the previous one: reportShow(m, "home") then reportShow(m, "") both send
     * scenario home.
     */
    @Override
    public void reportShow(AdModel adModel, String scenario) {
        if (null == mAlnedexAdCallback || null == adModel) {
            return;
        }
        if (!TextUtils.isEmpty(scenario)) {
            mScenario = scenario;
        }
        adModel.scenario = mScenario;
        mAlnedexAdCallback.onShow(adModel);
    }

    /**
     * Only full-screen ads answer; a native or banner load leaves all three fields null and
     * returns false.
     */
    @Override
    public boolean isAdLoaded() {
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        }
        if (publisherInterstitialAd != null) {
            return publisherInterstitialAd.isLoaded();
        }
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isLoaded();
        }
        return false;
    }

    /**
     * Touches only the banner views; the native and full-screen objects are left as they are.
     */
    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (publisherBannerView != null) {
            publisherBannerView.destroy();
        }
    }

    @Override
    public void setOnAdClickListener(OnAdClickListener listener) {
        mOnAdClickListener = listener;
    }

    /**
     * adloader：广告加载器
     */
    private void loadNativeAd() {
        // Native loading: the success listener stores the ad, fills the shared model and reports
        // it as a one-item list, and the ad listener reports failures and counts onAdOpened as a
        // click. onLoaderReady fires before the request is sent, so the callback sees this
        // instance before any result.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mAdUnitid);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd googleUnifiedNativeAd) {
                // Stored before the validity check, so registerView can still bind it even when
                // the load is reported as a failure.
                nativeAd = googleUnifiedNativeAd;
                ArrayList<AdModel> adModelList = new ArrayList<>();
                adModel.adUnitid = mAdUnitid;
                adModel.adSource = "Google";
                adModel.adOriginSource = getOriginSource();
                adModel.adPlaceHolder = mPlaceholder;
                adModel.serverTime = System.currentTimeMillis();
                // Type 1 marks a native model.
                adModel.adType = 1;

                // Assets are copied in before the isInvalid check below, so that check sees the
                // headline, body, image and icon values.
                fillAdModel(adModel, googleUnifiedNativeAd);
                adModel.setNativeAd(GoogleAdNative.this, googleUnifiedNativeAd);
                adModelList.add(adModel);
                if (mAlnedexAdCallback != null) {
                    // When isInvalid reports true the load is reported through onFailure instead
                    // of onSuccess.
                    if (!adModel.isInvalid()) {
                        mAlnedexAdCallback.onSuccess(adModelList, mPlaceholder);
                    } else {
                        mAlnedexAdCallback.onFailure("mAlnedexAdCallback = null", mPlaceholder);
                    }
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //whenever the user exits from an ad, this event will be triggered.
                LogFactory.createLog().i("onAdClosed");
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The SDK error code is passed on in the failure message.
                LogFactory.createLog().i("失败 code = " + String.valueOf(i));
                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onFailure("ErrorCode = " + i, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                LogFactory.createLog().i("onAdLeftApplication");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                // Opening the ad counts as a click, reported both to the callback and to the click
                // listener.
                super.onAdOpened();
                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onClick(adModel);
                }
                if (mOnAdClickListener != null) {
                    mOnAdClickListener.onAdClick();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                //When an ad is successfully loaded, this event will be triggered.
            }
        });
        // Reported before the request is built and sent.
        if (mAlnedexAdCallback != null) {
            mAlnedexAdCallback.onLoaderReady(GoogleAdNative.this);
        }
        // URLs are requested for image assets because fillAdModel reads each image's and the
        // icon's URI; AdChoices goes to the top-right corner.
        NativeAdOptions options = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();
        builder.withNativeAdOptions(options);
        //用AdRequest.Builder构建一个AdRequest对象
        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is asynchronous; results arrive only through the listeners above.
        builder.build().loadAd(adRequest);

    }


    private void loadBannerAd(Context context) {
        // The banner view is built on the application context, unlike the DoubleClick banner which
        // uses the passed context.
        bannerView = new AdView(context.getApplicationContext());
        // The size comes from the parsed provider ratio, or the standard banner size if parsing
        // gives nothing usable.
        bannerView.setAdSize(buildAdSize(context, mAdProvider));
        bannerView.setAdUnitId(mAdUnitid);
        // The listener gets this view so onAdLoaded can put it into the model.
        bannerView.setAdListener(createBannerListener(bannerView));
        //+ 崩溃记录
        try {
            // A RuntimeException from loadAd is caught below; onLoaderReady then never fires and
            // onFailure carries the exception text.
            bannerView.loadAd(new AdRequest.Builder().build());

            if (mAlnedexAdCallback != null) {
                mAlnedexAdCallback.onLoaderReady(GoogleAdNative.this);
            }
        } catch (RuntimeException e) {
            LogFactory.createLog().e("java.lang.RuntimeException e: " + e.toString());
            if (mAlnedexAdCallback != null) {
                mAlnedexAdCallback.onFailure("RuntimeException = " + e.toString(), mPlaceholder);
            }
        }
        //- 崩溃记录
        LogFactory.createLog().i("GoogleAdBanner loadAdMobBannerAd");
    }


    private void loadInterstitialAd(final Context context, String adUnitId, final int nativeStyle) {
        // Uses the context passed to loadAd directly, not its application context.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //whenever the user exits from an ad, this event will be triggered.
                super.onAdClosed();
                // Closing informs the full-screen listener stored by showFullScreenAd, then calls
                // the onAdDismissed hook.
                if (mAlnedexFullScreenAdListener != null) {
                    mAlnedexFullScreenAdListener.onAdClosed();
                }
                onAdDismissed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i); //When an ad request is unsuccessful, this event will be triggered.
                LogFactory.createLog().i("失败 code = " + String.valueOf(i));
                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onFailure("ErrorCode=" + i, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }


            @Override
            public void onAdLeftApplication() {
                //prior to moving out of your application, this method will initiate.
                super.onAdLeftApplication();
                // For AdMob interstitials, leaving the app is the click reported to the callback,
                // while opening is what notifies the click listener below.
                if (mAlnedexAdCallback != null && (interstitialAd != null || publisherInterstitialAd != null)) {
                    mAlnedexAdCallback.onClick(adModel);
                }
            }

            @Override
            public void onAdOpened() {
                if (mOnAdClickListener != null) {
                    mOnAdClickListener.onAdClick();
                }
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogFactory.createLog().i("onAdLoaded()- mAdMobInterstitial=" + String.valueOf(interstitialAd));
                ArrayList<AdModel> adModelList = new ArrayList<>();
                // When interstitialAd is null, an empty list is still reported through onSuccess.
                if (interstitialAd != null) {
                    LogFactory.createLog().i("onAdLoaded()- loadAdMobInterstitial success! ");
                    adModel.adPlaceHolder = mPlaceholder;
                    adModel.adUnitid = mAdUnitid;
                    adModel.adSource = "Google";
                    adModel.adOriginSource = getOriginSource();
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.scenario = mScenario;
                    adModel.nativeStyle = nativeStyle;
                    // Type 3 marks an interstitial model for both AdMob and DoubleClick.
                    adModel.adType = 3;

                    // The model holds the interstitial object itself, set after all metadata
                    // fields are filled.
                    adModel.setNativeAd(GoogleAdNative.this, interstitialAd);
                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    adModelList.add(adModel);
                }

                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onSuccess(adModelList, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }
        });
        // Reported before the request is sent.
        if (mAlnedexAdCallback != null) {
            mAlnedexAdCallback.onLoaderReady(GoogleAdNative.this);
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    private void loadRewardedAd(Context context, final int nativeStyle) {
        // MobileAds hands back one rewarded instance for the context rather than a fresh object.
        // Setting the listener below replaces whatever listener an earlier GoogleAdNative
        // attached. The instance is also passed to AlnedexAdRewardedManager.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // The shared instance is registered with the rewarded manager before the listener is set.
        AlnedexAdRewardedManager.getInstance().setRewardedVideoAd(rewardedVideoAd);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                ArrayList<AdModel> adModels = new ArrayList<>();
                adModel.adPlaceHolder = mPlaceholder;
                adModel.adUnitid = mAdUnitid;
                adModel.adSource = "Google";
                adModel.adOriginSource = getOriginSource();
                adModel.serverTime = System.currentTimeMillis();
                adModel.scenario = mScenario;
                adModel.nativeStyle = nativeStyle;
                // Type 4 marks a rewarded model.
                adModel.adType = 4;
                // The model stores the shared rewarded instance, not a per-load object.
                adModel.setNativeAd(GoogleAdNative.this, rewardedVideoAd);
                adModels.add(adModel);
                if (mAlnedexAdCallback != null) {
                    LogFactory.createLog().i("loadAdMobRewardVideo success");
                    mAlnedexAdCallback.onSuccess(adModels, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The close is reported only to the rewarded listener. mAlnedexFullScreenAdListener
                // is not told, unlike with interstitials.
                if(mOnRewardedListener != null){
                    mOnRewardedListener.onAdDismissed();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if(mOnRewardedListener != null){
                    // The SDK reward is converted to AdRewardItem with the same type string and
                    // amount.
                    mOnRewardedListener.onUserEarnedReward(new AdRewardItem(rewardItem.getType(), rewardItem.getAmount()));
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the app counts as a click for both the callback and the click listener.
                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onClick(adModel);
                }
                if (mOnAdClickListener != null) {
                    mOnAdClickListener.onAdClick();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                LogFactory.createLog().i("失败 code = " + String.valueOf(i));
                if (mAlnedexAdCallback != null) {
                    // Without a callback the failure is dropped without a log line, unlike the
                    // other loaders.
                    mAlnedexAdCallback.onFailure("ErrorCode=" + i, mPlaceholder);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        // Reported before the load decision below, so the callback learns of this instance even
        // when success is reported at once.
        if (mAlnedexAdCallback != null) {
            mAlnedexAdCallback.onLoaderReady(GoogleAdNative.this);
        }
        // If the shared instance already holds a loaded ad from an earlier request, the listener
        // just set is called directly to report success without a new request. For example, a
        // second rewarded placeholder loading after the first has finished receives onSuccess
        // immediately.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.getRewardedVideoAdListener().onRewardedVideoAdLoaded();
        } else {
            // Otherwise a request is sent with this instance's unit id and the result arrives
            // through the listener above.
            rewardedVideoAd.loadAd(mAdUnitid, new AdRequest.Builder().build());
        }
    }


    private void loadDoubleClickNative() {
        // DoubleClick native ads go through the same AdLoader path and plain AdRequest as AdMob
        // native ads.
        loadNativeAd();
    }

    private void loadDoubleClickBanner(Context context) {
        // Built on the passed context and given a single size; unlike loadBannerAd, loadAd here is
        // not wrapped in a try block.
        publisherBannerView = new PublisherAdView(context);
        publisherBannerView.setAdSizes(new AdSize[]{buildAdSize(context, mAdProvider)});
        publisherBannerView.setAdUnitId(mAdUnitid);
        // The shared banner listener treats this view the same way as the AdMob banner.
        publisherBannerView.setAdListener(createBannerListener(publisherBannerView));

        if (mAlnedexAdCallback != null) {
            mAlnedexAdCallback.onLoaderReady(GoogleAdNative.this);
        }
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        publisherBannerView.loadAd(adRequest);

    }

    private void loadDoubleClickInterstitial(Context context, final int nativeStyle) {
        // Mirrors loadInterstitialAd but uses a publisher request, and its click reporting
        // differs: opening reports nothing, while leaving the app notifies both the callback and
        // the click listener.
        publisherInterstitialAd = new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdUnitId(mAdUnitid);
        publisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //whenever the user exits from an ad, this event will be triggered.
                LogFactory.createLog().i("onAdClosed");
                if (mAlnedexFullScreenAdListener != null) {
                    mAlnedexFullScreenAdListener.onAdClosed();
                }
                // The onAdDismissed hook runs after the full-screen listener, as with the AdMob
                // interstitial.
                onAdDismissed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogFactory.createLog().i("失败 code = " + String.valueOf(i));
                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onFailure("ErrorCode=" + i, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (mAlnedexAdCallback != null && (interstitialAd != null || publisherInterstitialAd != null)) {
                    mAlnedexAdCallback.onClick(adModel);
                }
                if (mOnAdClickListener != null) {
                    mOnAdClickListener.onAdClick();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogFactory.createLog().i("onAdLoaded()- mPublisherInterstitial=" + String.valueOf(publisherInterstitialAd));
                ArrayList<AdModel> adModelList = new ArrayList<>();
                if (publisherInterstitialAd != null) {
                    LogFactory.createLog().i("onAdLoaded()- loadAdMobInterstitial success! ");
                    adModel.adPlaceHolder = mPlaceholder;
                    adModel.adUnitid = mAdUnitid;
                    adModel.adSource = "Google";
                    adModel.adOriginSource = getOriginSource();
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.scenario = mScenario;
                    adModel.nativeStyle = nativeStyle;
                    adModel.adType = 3;

                    // The model holds the publisher interstitial, which showFullScreenAd later
                    // shows.
                    adModel.setNativeAd(GoogleAdNative.this, publisherInterstitialAd);
                    LogFactory.createLog().i("mAdModel.toString(): " + adModel.toString());
                    adModelList.add(adModel);
                }

                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onSuccess(adModelList, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }
        });
        if (mAlnedexAdCallback != null) {
            mAlnedexAdCallback.onLoaderReady(GoogleAdNative.this);
        }
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        publisherInterstitialAd.loadAd(adRequest);
    }

    /**
     * 判断AdProvider提供的adUnitId和广告类型是否被支持
     */
    public static boolean isProviderSupported(String providerType, int adUnitType) {
        // Checks run in order and the first match wins: provider "25" or unit type 5 is rejected,
        // "22" and "26" accept only type 4, type 1 accepts every provider except "13", and types 2
        // and 3 accept only the listed ids. Example: ("13", 2) passes the first three tests, is
        // not type 1 and returns true from the type 2 list, while ("13", 1) returns false. A null
        // providerType returns true for type 1 but throws NullPointerException in the string
        // switch for types 2 and 3.
        if ("25".equalsIgnoreCase(providerType)
                || 5 == adUnitType) {
            return false;
        } else if ("22".equalsIgnoreCase(providerType)) {
            return 4 == adUnitType;
        } else if ("26".equalsIgnoreCase(providerType)) {
            return 4 == adUnitType;
        } else if (1 == adUnitType) {

            return !"13".equals(providerType);

        } else if (2 == adUnitType) {

            switch (providerType) {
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

        } else if (3 == adUnitType) {

            switch (providerType) {
                case "12":
                case "17":
                case "24":
                case "27":
                    return true;
                default:
                    return false;
            }
        } else {
            // Unit types other than 1, 2, 3 and 4 are rejected, and type 4 is accepted only for
            // "22" and "26".
            return false;
        }
    }

    public static void initAds(Context context, String AdmobAppId) {
        // The flag is set before initialize runs, so only the first call reaches
        // MobileAds.initialize, whatever app id later calls pass.
        if (isInit) {
            return;
        }
        isInit = true;
        LogFactory.createLog().d("initAd()- Init AdMob");
        MobileAds.initialize(context, AdmobAppId);
    }

    public static void fillAdModel(AdModel adModel, UnifiedNativeAd googleUnifiedNativeAd) {
        // Headline and body are passed through unicodeToString and trimmed before storage.
        adModel.adTitle = (UnicodeUtils.unicodeToString(googleUnifiedNativeAd.getHeadline()).trim());
        adModel.adDesc = UnicodeUtils.unicodeToString(googleUnifiedNativeAd.getBody()).trim();
        // The first image's URI becomes the background URL, and an ad without images stores an
        // empty string rather than null.
        if (googleUnifiedNativeAd.getImages().size() > 0) {
            adModel.bgUrl = googleUnifiedNativeAd.getImages().get(0).getUri().toString();
        } else {
            adModel.bgUrl = "";
        }
        // Both the icon and its URI are checked, so a missing icon also yields an empty string.
        if (googleUnifiedNativeAd.getIcon() != null && googleUnifiedNativeAd.getIcon().getUri() != null) {
            adModel.iconUrl = googleUnifiedNativeAd.getIcon().getUri().toString();
        } else {
            adModel.iconUrl = "";
        }
        // The call to action is copied without conversion or trimming.
        adModel.callToAction = googleUnifiedNativeAd.getCallToAction();
    }

    /**
     * Hook called after either interstitial closes; the rewarded close path does not call it.
     */
    public void onAdDismissed() {
    }

    @Override
    public boolean addToContainer(ViewGroup adContainer) {
        return false;
    }

    @Override
    public View getItemContainerView() {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    @Override
    public View getMediaView() {
        return null;
    }

    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void showFullScreenAd(AlnedexFullScreenAdListener alnedexFullScreenAdListener, Activity activity) {
        // Stored before any show so interstitial close events reach it; each call replaces the
        // previous listener.
        mAlnedexFullScreenAdListener = alnedexFullScreenAdListener;
        boolean adLoaded = false;
        // Only the first non-null full-screen ad is tried, in the order AdMob interstitial,
        // DoubleClick interstitial, rewarded. Each is shown only when isLoaded reports true.
        // onAdShowFailed fires only when nothing was shown.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                adLoaded = true;
                interstitialAd.show();
            }
        } else if (publisherInterstitialAd != null) {
            if (publisherInterstitialAd.isLoaded()) {
                adLoaded = true;
                publisherInterstitialAd.show();
            }
        } else if(rewardedVideoAd != null){
            if (rewardedVideoAd.isLoaded()) {
                adLoaded = true;
                rewardedVideoAd.show();
            }
        }

        // Reported only through the listener passed to this call; with a null listener nothing
        // signals the failure.
        if (!adLoaded) {
            if (alnedexFullScreenAdListener != null) {
                alnedexFullScreenAdListener.onAdShowFailed();
            }
        }
    }

    @Override
    public void setOnRewardedListener(OnRewardedListener listener) {
        mOnRewardedListener = listener;
    }

    public interface OnAdCloseListener {

    }


    /**
     * Falls back to the standard banner size when parseRatio returns null or fewer than two
     * numbers. Otherwise the first two entries become width and height in dp, so [320, 50] gives
     * new AdSize(320, 50), and any extra entries are ignored.
     */
    private AdSize buildAdSize(Context context, AdProvider adProvider) {
        AdSize adSize = AdSize.BANNER;
        int[] widthHeight = AdSetting.getInstance().parseRatio(adProvider);//计算比例widthHeight[0]为宽度，widthHeight[1]为高度
        if (widthHeight != null) {
            if (widthHeight.length >= 2) {
                int adSizeWidth = widthHeight[0];
                int adSizeHeight = widthHeight[1];
                adSize = new AdSize(adSizeWidth, adSizeHeight);
            }
        }
        return adSize;
    }

    /**
     * Shared by both banner kinds; adView is captured so onAdLoaded can put that exact view into
     * the model.
     */
    private AdListener createBannerListener(final View adView) {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogFactory.createLog().i("GoogleAdBanner onAdFailedToLoad errorCode : " + errorCode);
                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onFailure("ErrorCode = " + errorCode, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // A click is reported only while a banner field is set; when this check fails, the
                // else branch logs instead.
                if (mAlnedexAdCallback != null && (bannerView != null || publisherBannerView != null)) {
                    mAlnedexAdCallback.onClick(adModel);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
                if (mOnAdClickListener != null) {
                    mOnAdClickListener.onAdClick();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogFactory.createLog().i("GoogleAdBanner onAdLoaded");
                ArrayList<AdModel> adModelList = new ArrayList<>();
                // Always non-null for the views passed in by the two banner loaders.
                if (adView != null) {
                    // Type 2 marks a banner model, and the provider ratio string travels with it.
                    adModel.adType = 2;
                    adModel.adWidthRatioHeigh = mAdWidthRatioHeigh;
                    adModel.serverTime = System.currentTimeMillis();
                    adModel.adUnitid = mAdUnitid;
                    adModel.adSource = "Google";
                    adModel.adOriginSource = getOriginSource();
                    adModel.adPlaceHolder = mPlaceholder;

                    // The same view is passed as both view arguments of setBannerAd.
                    adModel.setBannerAd(GoogleAdNative.this, adView, adView);
                    adModelList.add(adModel);
                }
                if (mAlnedexAdCallback != null) {
                    mAlnedexAdCallback.onSuccess(adModelList, mPlaceholder);
                } else {
                    LogFactory.createLog().i("alnedexAdCallback is null, can't callback");
                }
            }
        };
    }

    private String getOriginSource() {
        // A non-empty platform wins, so "DoubleClick" yields "DoubleClick", while a null or empty
        // platform falls back to the provider's getSourceName.
        return TextUtils.isEmpty(mAdProvider.platform) ? mAdProvider.getSourceName() : mAdProvider.platform;
    }
}
