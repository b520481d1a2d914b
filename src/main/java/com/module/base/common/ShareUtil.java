/*
 * Turns a news item, a circle post or a plain link into a share action chosen by an int share
 * type, and returns whether the share was started. Each entry point checks the activity and the
 * network, settles a title, and tags the URL with query parameters through buildShareUrl or
 * buildPostShareUrl. shareNews and sharePost then look up a short URL in ShortUrlCache for most
 * types. On a cache miss they show a LoadingDialog, return true at once and run the same dispatch
 * in the short-URL callback. On a hit they dispatch synchronously with the short URL. The
 * query-string helpers at the end edit parameters with regular expressions.
 */
package com.module.base.common;

import android.app.Activity;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.arouter.DispatcherUtils;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.LoginController;
import com.module.base.share.ShareInfo;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.util.ShortUrlCache;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Share type codes used below: 0 is send to chat, 1 is forward to circle, 2 to 5 go to external
 * apps through ThirdLoginManager, 6 copies the link, and 7 opens ShareToMoreActivity. -1 appears
 * only in the two name tables.
 */
public final class ShareUtil {
    /**
     * Returns false when the activity is null or finishing, when info is null, when the network is
     * down, or when type 0 or 1 needs a login on the synchronous path. Otherwise it returns true,
     * including when the real work waits for the short-URL callback.
     */
    public static boolean shareNews(final Activity activity, final int shareType, final FlowNewsinfo info, String shareLink, boolean compose,
                             String reportPostId) {
        // Each of these checks returns false before any URL or dialog work; only the offline case
        // shows a toast.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (info == null) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showShort(activity, activity.getResources().getString(R.string.app_net_failed));
            return false;
        }

        // An empty link falls back to the default share address, which buildShareUrl returns
        // untouched, so that address never gets tracking parameters.
        String shareUrl = TextUtils.isEmpty(shareLink) ? "http://www.sharehost.example/" : shareLink;
        shareUrl = buildShareUrl(shareUrl, shareType, info);
        String title = info.title;
        // The title falls back first to a scenario-specific hint for the two scenario codes below,
        // matched case-insensitively, and then to the app name, so shareTitle is never empty when
        // it reaches a target.
        if (TextUtils.isEmpty(title)) {
            if ("0x010125".equalsIgnoreCase(info.scenario)) { // 图集
                title = activity.getString(R.string.info_beauties_title_share_hint);
            } else if ("0x010126".equalsIgnoreCase(info.scenario)) { // Gif
                title = activity.getString(R.string.info_gif_title_share_hint);
            }
        }
        if (StringUtils.isEmpty(title)) {
            title = activity.getString(R.string.app_name);
        }
        // These are final copies because the anonymous short-URL callback captures them.
        final String shareTitle = title;

        final String shareDesc = info.desc;
        // imgs refers to the info's own list. If that list is non-null but empty, the thumbnail
        // below is added to the same list, so info.list_images itself gains the entry.
        ArrayList<Imgs> imgs = info.list_images;
        // With no images but a video thumbnail, the thumbnail becomes the only icon candidate; a
        // null list is replaced by a new one-slot list that belongs to this call only.
        if ((imgs == null || imgs.size() == 0) && info.list_video != null && info.list_video.thumbnail != null) {
            if (imgs == null) {
                imgs = new ArrayList<>(1);
            }
            imgs.add(info.list_video.thumbnail);
        }
        String shareIcon;
        // The first image is used only when the image and its URL are both present; otherwise the
        // default icon address is used. With compose set, ImageUtils.composeImgUrl is asked for a
        // 486 by 255 variant of that URL.
        if (imgs != null && imgs.size() >= 1 && imgs.get(0) != null && !TextUtils.isEmpty(imgs.get(0).img_url)) {
            shareIcon = imgs.get(0).img_url;
            if (compose) {
                // 拼接参数
                shareIcon = ImageUtils.composeImgUrl(shareIcon, 486, 255);
            }
        } else {
            shareIcon = "http://cloud.sharehost.example/circle-data/20190119/33/4a8b0ff3941212269c58d33150c559ef.png/";
        }
        final String shareOuterIcon = shareIcon;

        // Types 2 to 7 share a link and so want a short URL. Types 0 and 1 skip shortening; their
        // branches below never read shareUrl and pass the news object in a ShareInfo instead.
        if ((shareType >= 2 && shareType <= 5) || shareType == 6 || shareType == 7) {
            // A cache hit skips the dialog and falls through to the synchronous dispatch with the
            // short URL.
            String shortUrl = ShortUrlCache.getCachedShortUrl(shareUrl);
            if (TextUtils.isEmpty(shortUrl)) {
                // The dialog is built on the application's current activity, which need not be the
                // activity argument used for sharing.
                final LoadingDialog loadingDialog = new LoadingDialog(BaseMainApplication.getInstance().getCurrentActivity());
                loadingDialog.show();

                // 使用短链接
                ShortUrlCache.requestShortUrl(shareUrl, new ShortUrlCache.IGetShortUrl() {
                    @Override
                    public void onShortUrlReady(String longUrl, String shortUrl) {
                        // An empty short URL falls back to the long tagged URL, so a failed
                        // shortening still shares something.
                        String shareUrl = !TextUtils.isEmpty(shortUrl) ? shortUrl : longUrl;

                        // The dialog is dismissed first, before any branch runs.
                        loadingDialog.dismiss();

                        if (shareType >= 2 && shareType <= 5) {
                            String type = shareTypeKey(shareType);
                            // The manager is obtained and released under the same key, this
                            // class's simple name, around each share call.
                            ThirdLoginManager manager = ThirdLoginManager.getInstance(activity, ShareUtil.class.getSimpleName());
                            manager.share(activity, type, shareTitle, shareDesc, shareUrl, shareOuterIcon, null, null);
                            manager.unRegister(ShareUtil.class.getSimpleName());
                        } else if (shareType == 6) {
                            copyToClipboard(activity, shareUrl);
                        } else if (shareType == 7) {
                            // 选择更多
                            Intent intent = new Intent(activity, ShareToMoreActivity.class);
                            // ShareToMoreActivity receives the title, description and URL on three
                            // lines. A null description prints as the word null, because
                            // String.format renders a null argument that way.
                            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", shareTitle, shareDesc, shareUrl));
                            activity.startActivity(intent);
                        } else if (shareType == 1) {
                            // 转发至朋友圈
                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.shareType = 2000;
                            shareInfo.news = info;

                            // 登录
                            if (!CircleUserUtil.isLoggedIn()) {
                                // Request code 4 is used for circle forwarding and 5 for chat.
                                // shareInfo is handed to LoginController, and no selector is
                                // opened on this path.
                                LoginController.startLogin(BaseMainApplication.getInstance(), 4, shareInfo);
                            } else {

                                // Navigation uses the application's current activity rather than
                                // the activity argument. The analytics event fires only after
                                // navigation, never on the login path.
                                ARouter.getInstance().build("/circle/selector")
                                        .withParcelable("shareInfo", shareInfo)
                                        .navigation(BaseMainApplication.getInstance().getCurrentActivity());

                                AnalysisProxy.onEvent(
                                        BaseMainApplication.getInstance(), "news_share_group");
                            }

                        } else if (shareType == 0) {
                            // 发送给朋友

                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.shareType = 2010;
                            shareInfo.news = info;

                            // 登录
                            if (!CircleUserUtil.isLoggedIn()) {
                                LoginController.startLogin(BaseMainApplication.getInstance(), 5, shareInfo);
                            } else {

                                ARouter.getInstance().build("/im/selector")
                                        .withParcelable("shareInfo", shareInfo)
                                        .navigation(BaseMainApplication.getInstance().getCurrentActivity());

                                AnalysisProxy.onEvent(
                                        BaseMainApplication.getInstance(), "news_share_chat");

                            }

                        }

                        // 上报活动分享
                        if (shareType >= 2) {
                            // Reporting happens only for types 2 and up, so chat and circle shares
                            // are never dispatched as share reports.
                            DispatcherUtils.dispatch("share", info.content_id);
                        }
                    }
                });
                // True here only means a short-URL request is pending. The share itself, and
                // anything that goes wrong with it, happens later in the callback.
                return true;
            }
            // 短链接
            shareUrl = shortUrl;
        }

        // Synchronous dispatch is reached on a cache hit or for types that skip shortening.
        // shareUrl is the short URL for types 2 to 7 and the long tagged URL otherwise.
        if (shareType >= 2 && shareType <= 5) {
            ThirdLoginManager manager = ThirdLoginManager.getInstance(activity, ShareUtil.class.getSimpleName());
            String type = shareTypeKey(shareType);
            manager.share(activity, type, shareTitle, shareDesc, shareUrl, shareOuterIcon, null, null);
            manager.unRegister(ShareUtil.class.getSimpleName());
        } else if (shareType == 6) {
            copyToClipboard(activity, shareUrl);
        } else if (shareType == 7) {
            Intent intent = new Intent(activity, ShareToMoreActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", shareTitle, shareDesc, shareUrl));
            activity.startActivity(intent);
        } else if (shareType == 1) {
            // 转发至朋友圈
            ShareInfo shareInfo = new ShareInfo();
            // ShareInfo type 2000 goes with the circle route for news and 2010 with the chat
            // route; posts use 2001, 2002, 2011 and 2012.
            shareInfo.shareType = 2000;
            shareInfo.news = info;

            // 登录
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.startLogin(BaseMainApplication.getInstance(), 4, shareInfo);
                // False tells the caller that login was started instead of a share.
                return false;
            }

            ARouter.getInstance().build("/circle/selector")
                    .withParcelable("shareInfo", shareInfo)
                    .navigation(BaseMainApplication.getInstance().getCurrentActivity());

            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                    "news_share_group");

        } else if (shareType == 0) {
            // 发送给朋友

            ShareInfo shareInfo = new ShareInfo();
            shareInfo.shareType = 2010;
            shareInfo.news = info;

            // 登录
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.startLogin(BaseMainApplication.getInstance(), 5, shareInfo);
                return false;
            }

            ARouter.getInstance().build("/im/selector")
                    .withParcelable("shareInfo", shareInfo)
                    .navigation(BaseMainApplication.getInstance().getCurrentActivity());

            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                    "news_share_chat");

        }

        // 上报活动分享
        if (shareType >= 2) {
            DispatcherUtils.dispatch("share", info.content_id);
        }
        return true;
    }

    /**
     * Follows the same flow as shareNews, with three differences. The URL is tagged with circleId
     * and postId, and the title and icon come from the arguments. Types 0 and 1 share the circle
     * and post models when they are present, and otherwise send the URL as text.
     */
    public static boolean sharePost(final Activity activity, final int shareType, String shareTitle, final String shareDesc, String shareLink,
                                    String circleId, String postId, String shareIcon, final CirCircleModel cirCircle, final CirPostModel cirPost) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showShort(activity, activity.getResources().getString(R.string.app_net_failed));
            return false;
        }

        // Only the title gets a fallback; an empty shareIcon is passed through as given.
        if (StringUtils.isEmpty(shareTitle)) {
            shareTitle = activity.getString(R.string.app_name);
        }
        // 组合URL
        String shareUrl = TextUtils.isEmpty(shareLink) ? "http://www.sharehost.example/" : shareLink;
        shareUrl = buildPostShareUrl(shareUrl, shareType, circleId, postId);

        // These are final copies for the callback. shareUrl1 stays mutable so that a cached short
        // URL can replace it.
        final String shareTitle1 = shareTitle, shareIcon1 = shareIcon;
        String shareUrl1 = shareUrl;

        // Types 0 and 1 also get shortened when a model is missing, because they then share URL
        // text instead. Example: type 1 with cirCircle set and cirPost null goes through
        // shortening, and its callback takes the 2002 text branch.
        if ((shareType >= 2 && shareType <= 5) || shareType == 6 || shareType == 7 || ((shareType == 1 || shareType == 0) && (cirCircle == null || cirPost == null))) {
            String shortUrl = ShortUrlCache.getCachedShortUrl(shareUrl1);
            if (TextUtils.isEmpty(shortUrl)) {
                final LoadingDialog loadingDialog = new LoadingDialog(BaseMainApplication.getInstance().getCurrentActivity());
                loadingDialog.show();

                // 使用短链接
                ShortUrlCache.requestShortUrl(shareUrl1, new ShortUrlCache.IGetShortUrl() {
                    @Override
                    public void onShortUrlReady(String longUrl, String shortUrl) {
                        // As in shareNews, an empty short URL falls back to the long one.
                        String shareUrl = !TextUtils.isEmpty(shortUrl) ? shortUrl : longUrl;

                        loadingDialog.dismiss();

                        if (shareType >= 2 && shareType <= 5) {
                            String type = shareTypeKey(shareType);
                            ThirdLoginManager manager = ThirdLoginManager.getInstance(activity, ShareUtil.class.getSimpleName());
                            manager.share(activity, type, shareTitle1, shareDesc, shareUrl, shareIcon1, null, null);
                            manager.unRegister(ShareUtil.class.getSimpleName());
                        } else if (shareType == 6) {
                            copyToClipboard(activity, shareUrl);
                        } else if (shareType == 7) {
                            // 选择更多
                            Intent intent = new Intent(activity, ShareToMoreActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", shareTitle1, shareDesc, shareUrl));
                            activity.startActivity(intent);
                        } else if (shareType == 1) {

                            // Forwarding to the circle needs both models; with either one missing,
                            // the link text is forwarded instead.
                            if (cirCircle != null && cirPost != null) {
                                // 转发至朋友圈

                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.shareType = 2001;
                                shareInfo.circle = cirCircle;
                                shareInfo.post = cirPost;

                                // 登录
                                if (!CircleUserUtil.isLoggedIn()) {
                                    LoginController.startLogin(BaseMainApplication.getInstance(), 4, shareInfo);
                                } else {
                                    ARouter.getInstance().build("/circle/selector")
                                            .withParcelable("shareInfo", shareInfo)
                                            .navigation(BaseMainApplication.getInstance().getCurrentActivity());

                                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                                            "post_share_group");
                                }

                            } else if (!TextUtils.isEmpty(shareUrl)) {
                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.shareType = 2002;
                                // For the 2002 and 2012 text shares, the URL travels in
                                // description, short when one is available.
                                shareInfo.description = shareUrl;

                                // 登录
                                if (!CircleUserUtil.isLoggedIn()) {
                                    LoginController.startLogin(BaseMainApplication.getInstance(), 4, shareInfo);
                                } else {
                                    ARouter.getInstance().build("/circle/selector")
                                            .withParcelable("shareInfo", shareInfo)
                                            .navigation(BaseMainApplication.getInstance().getCurrentActivity());
                                }

                            }

                        } else if (shareType == 0) {

                            // Chat needs only the circle. A null post makes this a circle share,
                            // which is reported as group_share_chat.
                            if (cirCircle != null) {
                                // 发送给朋友

                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.shareType = 2011;
                                shareInfo.circle = cirCircle;
                                shareInfo.post = cirPost;

                                // 登录
                                if (!CircleUserUtil.isLoggedIn()) {
                                    LoginController.startLogin(BaseMainApplication.getInstance(), 5, shareInfo);
                                } else {

                                    ARouter.getInstance().build("/im/selector")
                                            .withParcelable("shareInfo", shareInfo)
                                            .navigation(BaseMainApplication.getInstance().getCurrentActivity());

                                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), cirPost != null
                                            ? "post_share_chat" : "group_share_chat");

                                }
                            } else if (!TextUtils.isEmpty(shareUrl)) {
                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.shareType = 2012;
                                shareInfo.description = shareUrl;

                                // 登录
                                if (!CircleUserUtil.isLoggedIn()) {
                                    LoginController.startLogin(BaseMainApplication.getInstance(), 5, shareInfo);
                                } else {
                                    ARouter.getInstance().build("/im/selector")
                                            .withParcelable("shareInfo", shareInfo)
                                            .navigation(BaseMainApplication.getInstance().getCurrentActivity());
                                }
                            }

                        }
                    }
                });
                // As in shareNews, true here only means the short-URL request has started.
                return true;
            }
            // 短链接
            shareUrl1 = shortUrl;
        }

        // On a cache hit with a model missing, types 0 and 1 land here with shareUrl1 already
        // shortened, so their text branches below can run synchronously.
        if (shareType >= 2 && shareType <= 5) {
            String type = shareTypeKey(shareType);
            ThirdLoginManager manager = ThirdLoginManager.getInstance(activity, ShareUtil.class.getSimpleName());
            manager.share(activity, type, shareTitle1, shareDesc, shareUrl1, shareIcon1, null, null);
            manager.unRegister(ShareUtil.class.getSimpleName());
        } else if (shareType == 6) {
            copyToClipboard(activity, shareUrl1);
        } else if (shareType == 7) {
            // 选择更多
            Intent intent = new Intent(activity, ShareToMoreActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", shareTitle1, shareDesc, shareUrl1));
            activity.startActivity(intent);
        } else if (shareType == 1) {
            // Both models present means type 1 skipped shortening entirely; this branch does not
            // use the URL.
            if (cirCircle != null && cirPost != null) {
                // 转发至朋友圈

                ShareInfo shareInfo = new ShareInfo();
                shareInfo.shareType = 2001;
                shareInfo.circle = cirCircle;
                shareInfo.post = cirPost;

                // 登录
                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.startLogin(BaseMainApplication.getInstance(), 4, shareInfo);
                    // False signals that login was started instead of the forward.
                    return false;
                }
                ARouter.getInstance().build("/circle/selector")
                        .withParcelable("shareInfo", shareInfo)
                        .navigation(BaseMainApplication.getInstance().getCurrentActivity());

                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),
                        "post_share_group");

            } else if (!TextUtils.isEmpty(shareUrl1)) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.shareType = 2002;
                shareInfo.description = shareUrl1;

                // 登录
                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.startLogin(BaseMainApplication.getInstance(), 4, shareInfo);
                    return false;
                }
                ARouter.getInstance().build("/circle/selector")
                        .withParcelable("shareInfo", shareInfo)
                        .navigation(BaseMainApplication.getInstance().getCurrentActivity());

            }

        } else if (shareType == 0) {

            // Type 0 with a circle and no post still sends the circle model, not the URL. That
            // case went through shortening, but the URL is unused here.
            if (cirCircle != null) {
                // 发送给朋友

                ShareInfo shareInfo = new ShareInfo();
                shareInfo.shareType = 2011;
                shareInfo.circle = cirCircle;
                shareInfo.post = cirPost;

                // 登录
                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.startLogin(BaseMainApplication.getInstance(), 5, shareInfo);
                    return false;
                }

                ARouter.getInstance().build("/im/selector")
                        .withParcelable("shareInfo", shareInfo)
                        .navigation(BaseMainApplication.getInstance().getCurrentActivity());

                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), cirPost != null
                        ? "post_share_chat" : "group_share_chat");

            } else if (!TextUtils.isEmpty(shareUrl1)) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.shareType = 2012;
                shareInfo.description = shareUrl1;

                // 登录
                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.startLogin(BaseMainApplication.getInstance(), 5, shareInfo);
                    return false;
                }
                ARouter.getInstance().build("/im/selector")
                        .withParcelable("shareInfo", shareInfo)
                        .navigation(BaseMainApplication.getInstance().getCurrentActivity());

            }

        }
        // Unlike shareNews, no share report is dispatched for any type.
        return true;
    }

    /**
     * Shares an arbitrary link without shortening; the tagged URL goes straight to the target.
     * Only types 2 to 7 act, and any other type, including 0 and 1, returns true with nothing
     * done.
     */
    public static boolean shareLink(final Activity activity, final int shareType, String shareTitle, final String shareDesc, String shareLink,
                                    String shareIcon) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showShort(activity, activity.getResources().getString(R.string.app_net_failed));
            return false;
        }

        if (StringUtils.isEmpty(shareTitle)) {
            shareTitle = activity.getString(R.string.app_name);
        }
        // 组合URL
        String shareUrl = TextUtils.isEmpty(shareLink) ? "http://www.sharehost.example/" : shareLink;
        // With null info the link type is null, so any link_type parameter already in the link is
        // stripped.
        shareUrl = buildShareUrl(shareUrl, shareType, null);

        if (shareType >= 2 && shareType <= 5) {
            ThirdLoginManager manager = ThirdLoginManager.getInstance(activity, ShareUtil.class.getSimpleName());
            String type = shareTypeKey(shareType);
            manager.share(activity, type, shareTitle, shareDesc, shareUrl, shareIcon, null, null);
            manager.unRegister(ShareUtil.class.getSimpleName());
        } else if (shareType == 6) {
            copyToClipboard(activity, shareUrl);
        } else if (shareType == 7) {
            Intent intent = new Intent(activity, ShareToMoreActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", shareTitle, shareDesc, shareUrl));
            activity.startActivity(intent);
        }
        return true;
    }

    /**
     * Uses the text-only android.text.ClipboardManager API. The system clipboard service is a
     * subclass of it, so the cast below holds.
     */
    public static void copyToClipboard(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 复制到剪贴板
        ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // Empty text leaves the clipboard as it was, yet the success toast below is still shown.
        if (StringUtils.isNotEmpty(text)) {
            myClipboard.setText(text);
        }
        // The toast uses the application context, so it is not tied to this activity.
        ToastUtils.showLong(activity.getApplicationContext(), activity.getString(R.string.copy_success));
    }

    /**
     * Adds share_to, ltk, link_type and app, in that order. Each goes through addQueryParam, so a
     * null or empty value removes that key and an existing key gets its value replaced. Example:
     * a/p?ltk=old with type 2, ltk X, no link type and app Y becomes
     * a/p?ltk=X&share_to=facebook&app=Y.
     */
    private static String buildShareUrl(String url, int shareType, FlowNewsinfo info) {
        // The default address is returned unchanged and never receives parameters.
        if ("http://www.sharehost.example/".equals(url)) {
            return url;
        }

        // An unmapped type yields null here, which removes share_to rather than adding it.
        String vb_num = shareTypeName(shareType);

        String ltk = CommonParams.getInstance().getLtk();

        String linkType = null;
        if (info != null) {
            linkType = info.linkType;
        }

        url = addQueryParam(url, "share_to", vb_num);
        url = addQueryParam(url, "ltk", ltk);
        url = addQueryParam(url, "link_type", linkType);
        url = addQueryParam(url, "app", CommonParams.getInstance().getApp());

        return url;
    }

    /**
     * share_to and ltk behave as in buildShareUrl, but no app or link_type is added. The ids use
     * addQueryParamOptional with removal off, so a null or empty id leaves any value already in
     * the link.
     */
    private static String buildPostShareUrl(String url, int shareType, String circleId, String postId) {
        if ("http://www.sharehost.example/".equals(url)) {
            return url;
        }

        String vb_num = shareTypeName(shareType);

        String ltk = CommonParams.getInstance().getLtk();

        url = addQueryParam(url, "share_to", vb_num);
        url = addQueryParam(url, "ltk", ltk);
        url = addQueryParamOptional(url, "circleId", circleId, false);
        url = addQueryParamOptional(url, "postId", postId, false);

        return url;
    }

    /**
     * Same as addQueryParamOptional with removal on, so an empty value deletes the key.
     */
    public static String addQueryParam(String url, String key, String val) {
        return addQueryParamOptional(url, key, val, true);
    }

    /**
     * An empty url or key returns url unchanged. An empty val either removes the key or leaves url
     * as it is, depending on removeIfValEmpty. Otherwise an existing key is rewritten and a new
     * one is appended.
     */
    public static String addQueryParamOptional(String url, String key, String val, boolean removeIfValEmpty) {
        if (url == null || url.length() == 0) {
            return url;
        }

        // 检查参数
        if (key == null || key.length() == 0) {
            return url;
        }
        if (val == null || val.length() == 0) {
            if (removeIfValEmpty) {
                // 删除参数
                return removeQueryParam(url, key);
            }
            return url;
        }

        // 是否存在需要替换
        Pattern p = Pattern.compile("(" + key + "=[^&]*)");
        // If key= appears anywhere in the string, the key counts as present, and replaceQueryParam
        // rewrites its value instead of appending a second copy.
        if (p.matcher(url).find()) {
            // 替换参数值
            return replaceQueryParam(url, key, val);
        }

        // Any ? decides the separator. Example: a/p becomes a/p?k=v, and a/p?x=1 becomes
        // a/p?x=1&k=v.
        boolean hasParam = url.contains("?");
        if (!hasParam) {
            url += "?";
        } else {
            url += "&";
        }
        url += key + "=" + val;

        return url;
    }

    /**
     * A null value makes replaceQueryParam take its removal path.
     */
    public static String removeQueryParam(String url, String key) {
        return replaceQueryParam(url, key, null);
    }

    /**
     * An empty url or key is returned as is. With a value, every key= run up to the next & is
     * rewritten; with no value, the key is stripped.
     */
    public static String replaceQueryParam(String url, String key, String val) {
        if (url == null || url.length() == 0) {
            return url;
        }
        if (key == null || key.length() == 0) {
            return url;
        }
        if (val == null || val.length() == 0) {
            // The three passes handle three positions. They cover a key after &, a key first with
            // more following (keeping ?), and a key that is the only parameter (dropping ?).
            // Example: removing b from p?a=1&b=2 gives p?a=1, removing a from it gives p?b=2, and
            // removing a from p?a=1 gives p.
            return url.replaceAll("&(" + key + "=[^&]*)", "")
                    .replaceAll("\\?(" + key + "=[^&]*)&", "?")
                    .replaceAll("\\?(" + key + "=[^&]*)$", "");
        }
        // Every occurrence is rewritten, so a key present twice ends up holding the same value
        // twice.
        return url.replaceAll("(" + key + "=[^&]*)", key + "=" + val);
    }

    /**
     * Gives the key passed to ThirdLoginManager.share. An unknown type gives share_unknown, never
     * null.
     */
    public static String shareTypeKey(int shareType) {
        String type;
        switch (shareType) {
            case 2: {
                type = "share_facebook";
                break;
            }
            case 3: {
                type = "share_whatsapp";
                break;
            }
            case 4: {
                type = "share_messenger";
                break;
            }
            case 5: {
                type = "share_twitter";
                break;
            }
            case 1: {
                type = "share_circle";
                break;
            }
            case 0: {
                type = "share_chat";
                break;
            }
            case -1: {
                type = "share_recommendation";
                break;
            }
            case 6: {
                type = "share_copylink";
                break;
            }
            case 7: {
                type = "share_more";
                break;
            }
            default: {
                type = "share_unknown";
                break;
            }
        }
        return type;
    }

    /**
     * Gives the share_to value. An unknown type gives null, which both URL builders turn into
     * removing share_to. -1 maps to activity here but to share_recommendation in shareTypeKey.
     */
    public static String shareTypeName(int shareType) {
        String vb_num;
        switch (shareType) {
            case 2: {
                vb_num = "facebook";
                break;
            }
            case 3: {
                vb_num = "whatsapp";
                break;
            }
            case 4: {
                vb_num = "messenger";
                break;
            }
            case 5: {
                vb_num = "twitter";
                break;
            }
            case 1: {
                vb_num = "circle";
                break;
            }
            case 0: {
                vb_num = "chat";
                break;
            }
            case -1: {
                vb_num = "activity";
                break;
            }
            case 6: {
                vb_num = "copylink";
                break;
            }
            case 7: {
                vb_num = "more";
                break;
            }
            default: {
                vb_num = null;
                break;
            }
        }
        return vb_num;
    }

}
