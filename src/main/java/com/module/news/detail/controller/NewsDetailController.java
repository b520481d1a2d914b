/*
 * Opens the app's news screens from a FlowNewsinfo item and sends some other navigation through
 * ARouter routes. Every news-detail entry point goes through buildNewsDetailIntent, which picks a
 * detail Activity from link_type, packs the item and any source item as extras, and returns null
 * when the item cannot be routed. Callers then add their own extras, such as extra_src, and start
 * the intent. Two kinds of shared state are set here: buildNewsDetailIntent writes the item into
 * the NewsDataBridging singleton, and openComments writes static weak references on
 * NewsDetailCommentActivity.Extra. Both are set before the screen is started.
 */
package com.module.news.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.youtube.player.YoutubeUtil;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigVideo;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.models.NewsDetailComment;
import com.module.base.router.controller.NewsContract;
import com.module.news.R;
import com.module.news.detail.model.NewsDataBridging;
import com.module.news.detail.presenter.CommentPresenter;
import com.module.news.detail.ui.NewsDetailCommentActivity;
import com.module.news.detail.ui.NewsDetailH5Activity;
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.detail.ui.NewsDetailSmartActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerIFrameYoutubeActivity;
import com.module.news.detail.ui.NewsDetailVideoPlayerNativeYoutubeActivity;
import com.module.news.detail.ui.PhotosViewActivity;
import com.module.news.setting.CommonWebActivity;
import com.module.news.util.PushDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 总的新闻详情分发器
 */

public class NewsDetailController {

    /**
     * 跳到新闻详情
     *
     * @param context          上下文
     * @param flowNewsinfo     FlowNewsinfo 新闻数据
     * @param position         点击的位置
     * @param className        点击的页面
     * @param isVideoPlayInTab list 页视频是否播放过
     */
    public static void startNewsDetail(Context context, FlowNewsinfo flowNewsinfo, int position, String className, boolean isVideoPlayInTab) {
        // Delegates with no list play progress and pageFrom 0, so a link_type 64 or 32768 video
        // opened here gets play_process 0.
        int playProcess = 0;
        launchNewsDetail(context, flowNewsinfo, position, className, playProcess, isVideoPlayInTab, 0);
    }

    /**
     * Same as startNewsDetail, except that the caller's pageFrom reaches the extra_page_from extra
     * instead of 0.
     */
    public static void startNewsDetailFromPosition(Context context, FlowNewsinfo flowNewsinfo, int position, String className, boolean isVideoPlayInTab, int pageFrom) {
        int playProcess = 0;
        launchNewsDetail(context, flowNewsinfo, position, className, playProcess, isVideoPlayInTab, pageFrom);
    }

    /**
     * 跳到新闻详情
     *
     * @param context          上下文
     * @param flowNewsinfo     FlowNewsinfo 新闻数据
     * @param position         点击的位置
     * @param className        点击的页面
     * @param isVideoPlayInTab list 页视频是否播放过
     */
    public static void startNewsDetailWithAnalysis(Context context, FlowNewsinfo flowNewsinfo, int position, String className, boolean isVideoPlayInTab) {
        // The report below runs after the launch call even when launchNewsDetail returns early.
        // For class names matched inside launchNewsDetail, the same reportNewsEvent call can also
        // run there.
        startNewsDetailAtIndex(context, flowNewsinfo, position, className, 0, isVideoPlayInTab);
        //设置统计数值
        AnalysisProxy.reportNewsEvent(flowNewsinfo, "2", null, null);
    }


    /**
     * 打开新闻详情
     *
     * @param context          上下文
     * @param flowNewsinfo     FlowNewsinfo 新闻数据
     * @param position         点击的位置
     * @param className        点击的页面
     * @param playProcess      列表页视频播放进度
     * @param isVideoPlayInTab list 页视频是否播放过
     */
    public static void startNewsDetailAtIndex(final Context context, FlowNewsinfo flowNewsinfo, int position, final String className, int playProcess, boolean isVideoPlayInTab) {
        // Passes pageFrom 0 and keeps the caller's playProcess. Only link_type 64 and 32768 make
        // use of that progress.
        launchNewsDetail(context, flowNewsinfo, position, className, playProcess, isVideoPlayInTab, 0);
    }

    /**
     * 跳到新闻详情
     *
     * @param context          上下文
     * @param flowNewsinfo     FlowNewsinfo 新闻数据
     * @param position         点击的位置
     * @param className        点击的页面
     * @param playProcess      列表页视频播放进度
     * @param isVideoPlayInTab list 页视频是否播放过
     * @param pageFrom         跳转来源
     */
    public static void launchNewsDetail(Context context, FlowNewsinfo flowNewsinfo, int position, final String className, int playProcess, boolean isVideoPlayInTab, int pageFrom) {
        // Callers must pass an Activity: any non-null context is cast to Activity here. A
        // finishing Activity drops the tap without starting anything.
        if (context == null || ((Activity) context).isFinishing()) return;
        // The flowNewsinfo null check must come first, because every later step reads fields of
        // the item. A tap that CommonUtils.isQuickClick(-1) flags is also dropped.
        if (null == flowNewsinfo || CommonUtils.isQuickClick(-1)) return;

        // Analytics only fire for list sources matched by class name: any name containing
        // ChannelFragment_ or SearchResultFragment, or exactly SubscriptionMediaPageFragment. For
        // example, ChannelFragment_3 matches through contains().
        if (className != null && (className.contains("ChannelFragment_") || className.contains("SearchResultFragment") || "SubscriptionMediaPageFragment".equals(className))) {
            // Items marked isPush are not reported here. Note that buildNewsDetailIntent can clear
            // isPush later, but only after this check has run.
            if (!flowNewsinfo.isPush) {
                // scenario must be non-null on this path, because equalsIgnoreCase is called on
                // it. This one scenario gets an extra named event on top of the news event.
                if (flowNewsinfo.scenario.equalsIgnoreCase("0x01012f")) {
                    AnalysisProxy.onEvent(context, "comic_channel_click");
                }
                //设置统计数值
                AnalysisProxy.reportNewsEvent(flowNewsinfo, "2", null, null);
            }
        }


        // Read from the item before any intent is built. This is the same link_type that
        // buildNewsDetailIntent routes on.
        int linkType = flowNewsinfo.link_type;
        int contentType = flowNewsinfo.content_type;

        Intent startNewsDetailIntent;

        // Only link_type 64 and 32768 forward the list play progress. Every other type goes
        // through createNewsDetailIntent with 0.
        if (linkType == 64 || linkType == 32768) {
            startNewsDetailIntent = buildNewsDetailIntent(context, flowNewsinfo, null, playProcess);
        } else {
            startNewsDetailIntent = createNewsDetailIntent(context, flowNewsinfo);
        }

        // Null means the item had no route, for example link_type 32 or an empty content_id. In
        // that case nothing is started and no extras are added.
        if (startNewsDetailIntent == null) return;

        // getExtras hands back a copy, so the bundle edited below has to be written back with
        // putExtras. That call merges it over the extras the builder already set.
        Bundle bundle = startNewsDetailIntent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Source marker for this entry point. startNewsDetailSimple uses 3 and
        // startNewsDetailFromDeepLink uses 2.
        bundle.putInt("extra_src", 4);
        // extra_position is only written together with extra_class. With a null or empty
        // className, the receiver gets neither.
        if (!TextUtils.isEmpty(className)) {
            bundle.putString("extra_class", className);
            bundle.putInt("extra_position", position);
        }
        bundle.putBoolean("extra_is_video", isVideoPlayInTab);
        bundle.putInt("extra_page_from", pageFrom);

        startNewsDetailIntent.putExtras(bundle);
        // Starts from the caller's Activity, so no task flag is added here. Only the link_type 8
        // VIEW intent brings FLAG_ACTIVITY_NEW_TASK from the builder.
        context.startActivity(startNewsDetailIntent);

    }


    /**
     * Has no Activity cast and adds FLAG_ACTIVITY_NEW_TASK, so it can start the screen from a
     * non-Activity context.
     */
    public static void startNewsDetailSimple(Context context, FlowNewsinfo flowNewsinfo) {
        Intent startNewsDetailIntent = createNewsDetailIntent(context, flowNewsinfo);
        if (startNewsDetailIntent == null) return;

        // The action is only replaced on intents that have an explicit component. The implicit
        // link_type 8 intent has none, so it keeps ACTION_VIEW, which it needs to find a handler.
        if (startNewsDetailIntent.getComponent() != null) {
            startNewsDetailIntent.setAction(flowNewsinfo.content_id);
        }
        startNewsDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = startNewsDetailIntent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("extra_src", 3);
        startNewsDetailIntent.putExtras(bundle);
        context.startActivity(startNewsDetailIntent);
    }


    /**
     * 打开新闻详情
     *
     * @param context       上下文
     * @param flowNewsinfo  FlowNewsinfo 新闻数据
     * @param deepLinkInfo  deepLink 数据
     */
    public static void startNewsDetailFromDeepLink(Context context, FlowNewsinfo flowNewsinfo, DeepLinkInfo deepLinkInfo) {

        // Deep links carry no source item and no play progress. extra_external_link_info is
        // written only when deepLinkInfo is non-null.
        Intent startNewsDetailIntent = createNewsDetailIntentPair(context, flowNewsinfo, null);

        if (startNewsDetailIntent == null) return;

        Bundle bundle = startNewsDetailIntent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("extra_src", 2);
        if(deepLinkInfo != null){
            bundle.putParcelable("extra_external_link_info", deepLinkInfo);
        }
        startNewsDetailIntent.putExtras(bundle);
        if (startNewsDetailIntent != null) {
            context.startActivity(startNewsDetailIntent);
        }
    }

    /**
     * Adds no source marker or flags. The intent is started exactly as buildNewsDetailIntent
     * returns it.
     */
    public static void startNewsDetailDefault(final Context mContext, FlowNewsinfo flowNewsinfo) {
        Intent startNewsDetailIntent = createNewsDetailIntentPair(mContext, flowNewsinfo, null);
        if (startNewsDetailIntent != null) mContext.startActivity(startNewsDetailIntent);
    }

    /**
     * Adds no flags of its own. It is startNewsDetailPair with no source item.
     */
    public static void startNewsDetailNewTask(final Context mContext, FlowNewsinfo flowNewsinfo) {
        startNewsDetailPair(mContext, flowNewsinfo, null);
    }

    /**
     * A non-null flowNewsinfoFrom ends up under extra_info_from in the built intent.
     */
    public static void startNewsDetailPair(final Context mContext, FlowNewsinfo flowNewsinfo, FlowNewsinfo flowNewsinfoFrom) {
        Intent startNewsDetailIntent = createNewsDetailIntentPair(mContext, flowNewsinfo, flowNewsinfoFrom);
        if (startNewsDetailIntent != null) mContext.startActivity(startNewsDetailIntent);
    }


    /**
     * The data reaches the comment screen through static WeakReference fields, not intent extras,
     * so nothing is parceled. The caller must keep strong references to these objects until that
     * screen has used them. The fields are written only when an intent was created, and always
     * before startActivity.
     */
    public static void openComments(Context context, FlowNewsinfo mFlowNewsinfo, ArrayList<NewsDetailComment> newestComments, ArrayList<NewsDetailComment> hotComments, CommentPresenter mCommentPresenter, boolean isReport) {
        Intent commentsIntent = createCommentIntent(context);
        if (commentsIntent != null) {
            NewsDetailCommentActivity.Extra.flowNewsinfo = new WeakReference<>(mFlowNewsinfo);
            NewsDetailCommentActivity.Extra.newestComments = new WeakReference<>(newestComments);
            NewsDetailCommentActivity.Extra.hotComments = new WeakReference<>(hotComments);
            NewsDetailCommentActivity.Extra.commentPresenter = new WeakReference<>(mCommentPresenter);
            NewsDetailCommentActivity.Extra.isReport = isReport;
            context.startActivity(commentsIntent);
        }
    }


    /**
     * 跳转到新闻详情
     *
     * @param context      上下文
     * @param flowNewsinfo FlowNewsinfo 新闻数据
     * @return Intent 新闻数据Intent
     */
    public static Intent createNewsDetailIntent(Context context, FlowNewsinfo flowNewsinfo) {
        // Wrapper with no source item and play progress 0.
        return buildNewsDetailIntent(context, flowNewsinfo, null, 0);
    }


    /**
     * 跳转到新闻详情
     *
     * @param context          上下文
     * @param flowNewsinfo     FlowNewsinfo 新闻数据
     * @param publisherNewsFom FlowNewsinfo 跳转来源新闻数据
     * @return Intent 新闻数据Intent
     */
    public static Intent createNewsDetailIntentPair(Context context, FlowNewsinfo flowNewsinfo, FlowNewsinfo publisherNewsFom) {
        // Wrapper that keeps the source item but forces play progress 0.
        return buildNewsDetailIntent(context, flowNewsinfo, publisherNewsFom, 0);
    }


    /**
     * Maps link_type to a target: 2, 4, 256, 1 and 8192 go to the native screen when content_id is
     * non-empty; 16 goes to the web page; 64 to a YouTube player; 4096 to the smart screen; 32768
     * to a video player or list; 16384 to H5; 65536 to native; 8 to an external VIEW; 32 goes
     * nowhere. For example, link_type 64 with content_id abc gives a YouTube player intent
     * carrying extra_info and play_process.
     */
    public static Intent buildNewsDetailIntent(Context context, FlowNewsinfo flowNewsinfo, FlowNewsinfo publisherNewsFom, int playProcess) {
        // Returns before the bridge is written, so a null item never replaces the bridged one.
        if (context == null || flowNewsinfo == null) {
            LogFactory.createLog().i("mContext or mFlowNewsinfo is null !!!");
            return null;
        }

        Intent mIntentJump = null;
        Bundle bundle = null;
        // link_type and url are captured before fillDefaults runs. Routing and the url checks in
        // the 16, 16384 and fallback branches therefore use the values as they arrived. The
        // link_type 8 branch reads flowNewsinfo.url again afterwards.
        int link_type = flowNewsinfo.link_type;
        String url = flowNewsinfo.url;

        // The branches below call content_id.length() without a null check, so content_id must be
        // non-null from here on. fillDefaults runs only when it is null.
        if (flowNewsinfo.content_id == null) {
            FlowNewsinfo.Parser.fillDefaults(flowNewsinfo);
        }
        String content_id = flowNewsinfo.content_id;

        //根据linkType来启动activity
        if (link_type == 2 || link_type == 4 || link_type == 256) {
            if (content_id.length() > 0) {
                mIntentJump = new Intent(context, NewsDetailNativeActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("extra_info", flowNewsinfo);
            } else {
                LogFactory.createLog().i("content_id is error !!!");
            }

        } else if (link_type == 16) {
            // Title and url go straight onto the intent, while the item goes into the bundle that
            // is merged at the end.
            if (!TextUtils.isEmpty(url)) {
                mIntentJump = new Intent(context, CommonWebActivity.class);
                mIntentJump.putExtra("url", url);
                mIntentJump.putExtra("title", flowNewsinfo.title);
                bundle = new Bundle();
                bundle.putParcelable("extra_flownewsinfo", flowNewsinfo);
                // Push items are saved once and then isPush is cleared on the caller's own object.
                // A second launch of the same object therefore does not save it again.
                if (flowNewsinfo.isPush) {
                    PushDataHelper.getInstance().savePushNews(flowNewsinfo, flowNewsinfo.list_images);
                    flowNewsinfo.isPush = false;
                }
            } else {
                LogFactory.createLog().i("url is error !!!");
            }
        } else if (link_type == 32) {
            // No intent is built for this type. The method still returns null after writing the
            // bridge.
            LogFactory.createLog().i("link_type is error, do not know how to jump !!!");
        } else if (link_type == 64) {
            if (content_id.length() > 0) {
                // 判断使用的是IFrame 还是native youtube
                boolean supportNativeYoutube = false;

                // Only the first entry of playerTypes decides the player. For example, playerTypes
                // [1] enables the native check, while [2] or an empty list always gives the IFrame
                // player.
                ConfigVideo configVideo = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getVideo();
                if (null != configVideo && configVideo.playerTypes.size() > 0) {
                    if (configVideo.playerTypes.get(0) == 1) {
                        supportNativeYoutube = true;
                    }
                }

                if (supportNativeYoutube) {
                    Class<?> clazz;

                    // With native support on, a true result from YoutubeUtil.b selects the native
                    // player; otherwise the IFrame player is used.
                    if (YoutubeUtil.b(BaseMainApplication.getInstance())) {
                        clazz = NewsDetailVideoPlayerNativeYoutubeActivity.class;
                    } else {
                        clazz = NewsDetailVideoPlayerIFrameYoutubeActivity.class;
                    }
                    mIntentJump = new Intent(context, clazz);
                } else {
                    mIntentJump = new Intent(context, NewsDetailVideoPlayerIFrameYoutubeActivity.class);
                }

                bundle = new Bundle();
                bundle.putParcelable("extra_info", flowNewsinfo);
                // playProcess is non-zero only when launchNewsDetail passes the list progress for
                // this type.
                bundle.putInt("play_process", playProcess);
                LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 4");
            } else {
                LogFactory.createLog().i("content_id is null !!!");
                LogFactory.createLog().i("PUSH : VIDEO_PLAY_IN_LIST 5");
            }
            LogFactory.createLog().i("NewsDetailVideoPlayerIFrameYoutubeActivity");

        } else if (link_type == 4096) {
            if (content_id.length() > 0) {
                // Needs both a non-empty content_id and a non-empty getPreferredUrl(). If either
                // is missing, the method returns null.
                if (!TextUtils.isEmpty(flowNewsinfo.getPreferredUrl())) {
                    mIntentJump = new Intent(context, NewsDetailSmartActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("extra_info", flowNewsinfo);
                } else {
                    LogFactory.createLog().i("content_id is null !!!");
                }
            } else {
                LogFactory.createLog().i("content_id is null !!!");
            }
        } else if (link_type == 32768) {
            if (content_id.length() > 0) {
                // For this display value, the list intent is built on the application's current
                // Activity, not on the passed context, from a one-item list. The bundle stays
                // null, so no extra_info or play_process is added, although extra_info_from can
                // still be added later.
                if (flowNewsinfo.display == 2097152) {
                    ArrayList<FlowNewsinfo> newNewslist = new ArrayList<FlowNewsinfo>(1);
                    newNewslist.add(flowNewsinfo);

                    mIntentJump = NewsContract.getInstance().createNewsListIntent(BaseMainApplication.getInstance().getCurrentActivity(), newNewslist, "not set", 0);

                } else {
                    // Any other display value opens the video player with the list play progress.
                    // An empty content_id gives null without any log line.
                    mIntentJump = new Intent(context, NewsDetailVideoPlayerActivity.class);
                    bundle = new Bundle();
                    bundle.putParcelable("extra_info", flowNewsinfo);
                    bundle.putInt("play_process", playProcess);
                }
            }
        } else if (link_type == 16384) {
            // For link_type 16384 the H5 intent is returned for the caller to start. Extras are
            // put straight on the intent, so the bundle stays null for this branch.
            if (url != null && !url.equalsIgnoreCase("")) {
                mIntentJump = new Intent(context, NewsDetailH5Activity.class);
                // Sets the class loader used when these extras are unparceled from this intent, so
                // FlowNewsinfo can be read back.
                mIntentJump.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
                mIntentJump.putExtra("extra_info", (Parcelable) flowNewsinfo);
                mIntentJump.putExtra("url", url);
            } else {
                LogFactory.createLog().i("url is null !!!");
            }
        } else if (link_type == 65536) {
            // The only native route that does not check content_id.
            mIntentJump = new Intent(context, NewsDetailNativeActivity.class);
            bundle = new Bundle();
            bundle.putParcelable("extra_info", flowNewsinfo);
        } else if (link_type == 8) {
            if (TextUtils.isEmpty(flowNewsinfo.url)) {
                LogFactory.createLog().i("mFlowNewsinfo.url is error !!!");
            } else {
                try {
                    // Builds an implicit VIEW intent for the url. It carries
                    // FLAG_ACTIVITY_NEW_TASK because the handler can be another app.
                    mIntentJump = new Intent();
                    mIntentJump.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(flowNewsinfo.url);
                    mIntentJump.setData(content_url);
                    mIntentJump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Push saving happens only after the intent has been set up inside the try,
                    // the same way as in the link_type 16 branch.
                    if (flowNewsinfo.isPush) {
                        PushDataHelper.getInstance().savePushNews(flowNewsinfo, flowNewsinfo.list_images);
                        flowNewsinfo.isPush = false;
                    }
                } catch (Exception e) {
                    LogFactory.createLog().e("Exception e: " + e.toString());
                }
            }
        } else if (link_type == 1 || link_type == 8192) {
            // Same target and checks as the 2, 4, 256 group.
            if (content_id.length() > 0) {
                mIntentJump = new Intent(context, NewsDetailNativeActivity.class);
                bundle = new Bundle();
                bundle.putParcelable("extra_info", flowNewsinfo);
            } else {
                LogFactory.createLog().i("content_id is error !!!");
            }
        } else if (content_id.length() > 0) {
            // Any other link_type falls back to content_id first, then to url. An item with
            // neither yields null.
            mIntentJump = new Intent(context, NewsDetailNativeActivity.class);
            bundle = new Bundle();
            bundle.putParcelable("extra_info", flowNewsinfo);

        } else if (url == null || url.equalsIgnoreCase("")) {
            LogFactory.createLog().i("content_id is null !!!");

        } else {
            // Unlike the 16384 branch, this fallback H5 intent carries only extra_info and no url
            // extra.
            mIntentJump = new Intent(context, NewsDetailH5Activity.class);
            mIntentJump.setExtrasClassLoader(FlowNewsinfo.class.getClassLoader());
            mIntentJump.putExtra("extra_info", (Parcelable) flowNewsinfo);
        }


        // A bundle is created here when the chosen branch had none, such as H5 or the list intent.
        // That way extra_info_from still reaches those targets.
        if (publisherNewsFom != null && mIntentJump != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }

            bundle.putParcelable("extra_info_from", publisherNewsFom);
        }

        // Merges the bundle into the intent and keeps extras already put on it directly, such as
        // url and title.
        if (mIntentJump != null && bundle != null) {
            mIntentJump.putExtras(bundle);
        }

        // 新闻数据传递的中间桥梁
        NewsDataBridging.getInstance().flowNewsinfo = flowNewsinfo;


        // May return null. The bridge write above happens either way, so it holds the last
        // non-null item passed here even when no screen opens.
        return mIntentJump;
    }

    private static Intent createCommentIntent(Context context) {
        // A null result makes openComments skip both the static fields and the launch.
        if (context == null) return null;
        Intent intent = new Intent(context, NewsDetailCommentActivity.class);
        intent.setExtrasClassLoader(context.getClassLoader());
        return intent;
    }

    /**
     * Open type 1 sends the whole item. openPhotosViewerByScenario uses open type 2 and sends only
     * a scenario string.
     */
    public static void openPhotosViewer(Context context, final FlowNewsinfo mSceneInfo, int initPosition, boolean fitImageSize, boolean requestData) {
        if (context == null || mSceneInfo == null) return;
        final Intent intent = new Intent(context, PhotosViewActivity.class);

        intent.putExtra("extra_info_open_type", 1);
        intent.putExtra("extra_fit_image_size", fitImageSize);
        intent.putExtra("extra_info", (Parcelable) mSceneInfo);
        intent.putExtra("extra_images_position", initPosition);
        intent.putExtra("extra_is_request_data", requestData);
        intent.setExtrasClassLoader(context.getClassLoader());

        // The transition override that follows casts context to Activity, so this method also
        // expects an Activity.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);

    }

    public static void openPhotosViewerByScenario(Context context, int initPosition, boolean fitImageSize, String scenario) {
        if (context == null) return;
        final Intent intent = new Intent(context, PhotosViewActivity.class);

        // No item is sent here. The viewer gets only the scenario, the start position and the
        // flags.
        intent.putExtra("extra_info_open_type", 2);
        intent.putExtra("extra_fit_image_size", fitImageSize);
        intent.putExtra("extra_images_position", initPosition);
        intent.putExtra("extra_scenario", scenario);
        intent.setExtrasClassLoader(context.getClassLoader());

        // Same Activity requirement as in openPhotosViewer, because the transition line after this
        // casts the context.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim);

    }

    public static void openPhotoLarge(Context context, final FlowNewsinfo mSceneInfo, Imgs imgs) {
        if (context == null || mSceneInfo == null) return;

        // Routed by path through ARouter. The transition animations are passed to the navigation
        // call instead of being overridden afterwards.
        ARouter.getInstance().build("/news/photo_large")
                .withParcelable("extra_info", mSceneInfo)
                .withParcelable("extra_url", imgs)
                .withTransition(R.anim.photos_activity_open_enter_anim, R.anim.photos_activity_open_exit_anim)
                .navigation(context);
    }

    /**
     * 如果url非空，则会跳转到内部浏览器中打开url
     *
     * @param context 上下文
     * @param url     用于后台配置的链接
     * @param title   标题
     */
    public static void openWebPage(Context context, @NonNull String url, @Nullable String title) {
        // Shows the top bar and sends no extra_from.
        openWebPageWithTopBar(context, url, title, false);
    }

    public static void openWebPageWithTopBar(Context context, @NonNull String url, @Nullable String title, boolean hideTopBar) {
        // A null context or an empty url drops the call silently. title may be null and is passed
        // along as-is.
        if (context == null || TextUtils.isEmpty(url)) return;

        ARouter.getInstance().build("/news/web_common")
                .withString("url", url)
                .withString("title", title)
                .withBoolean("hideTopBar", hideTopBar)
                .navigation(context);
    }

    /**
     * 打开网页
     *
     * @param context 上下文
     * @param url     网页链接
     * @param title   页面标题
     * @param from    跳转来源
     */
    public static void openWebPageFrom(Context context, @NonNull String url, @Nullable String title, boolean hideTopBar, int from) {
        // Same route as openWebPageWithTopBar, plus the extra_from value.
        if (context == null || TextUtils.isEmpty(url)) return;
        ARouter.getInstance().build("/news/web_common")
                .withString("url", url)
                .withString("title", title)
                .withBoolean("hideTopBar", hideTopBar)
                .withInt("extra_from", from)
                .navigation(context);
    }

    /**
     * 跳转到 主页，并加入scenario
     *
     * @param context  上下文
     * @param scenario 频道
     */
    public static void openHomeScenario(Context context, String scenario) {
        // Home tab 1, with the target scenario string passed unchanged.
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 1)
                .withString("target_scenario", scenario)
                .navigation(context);
    }

    /**
     * 跳转到离线页面
     *
     * @param context 上下文
     */
    public static void openHomeOffline(Context context) {
        // Home tab 5, plus a fixed target_offline marker string.
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 5)
                .withString("target_offline", "target_offline")
                .navigation(context);
    }

    /**
     * 跳转到 主页，使用默认频道
     *
     * @param context 上下文
     */
    public static void openHomeDefault(Context context) {
        // Uses a fixed default scenario on home tab 1.
        openHomeScenario(context, "0x01010b");
    }

    /**
     * 跳转到 三方登录界面
     *
     * @param context 上下文
     */
    public static void openThirdLogin(Context context){
        // Route with no extras.
        ARouter.getInstance().build("/news/third_login").navigation(context);
    }

    /**
     * 跳转到 活动任务中心
     *
     * @param context 上下文
     */
    public static void openHomeTask(Context context) {

        //直接跳转到主页
        ARouter.getInstance().build("/app/home")
                .withInt("target_radio_id", 4)
                .navigation(context);

        //告诉主页切换到任务Fragment
        Bundle bundle = new Bundle();
        // The event is sent right after the navigation call returns. The key spelling key_postion
        // must match whatever observer reads this bundle.
        bundle.putString("key_postion", "fragment_task");//源头
        EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, bundle);//目标
    }

    /**
     * radioId strings do not equal the home tab ids. For example, 3 opens home tab 5 (offline) and
     * 5 opens home tab 4 (task), while 1 and 2 both open tab 1 with different scenarios. Empty or
     * unknown ids do nothing.
     */
    public static void navigateByRadioId(Context context, String radioId){
        if(TextUtils.isEmpty(radioId)) return;
        switch (radioId){
            case "1" :
                openHomeScenario(context, "0x010100");
                break;
            case "2" :
                openHomeDefault(context);
                break;
            case "3" : //"离线"
                openHomeOffline(context);
                break;
            case "4" : //三方登录
                openThirdLogin(context);
                break;
            case "5" : //活动任务中心
                openHomeTask(context);
                break;
            default :
                break;
        }
    }

}
