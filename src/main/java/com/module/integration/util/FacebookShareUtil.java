/*
 * Shares to Facebook through the SDK's ShareDialog, either as a generated photo or as a link. A
 * lazily created shared instance holds one OnSharedListener, set through the chainable setListener
 * before share. Each share call initializes the SDK, reuses the inherited callbackManager and
 * registers a fresh dialog callback. The URL's shareType and code query parameters choose the
 * mode: shareType 2 with a code renders a bundled asset image through Glide and
 * FBShareTransformation and shares the bitmap. Any other URL shares a title, description, link and
 * optional icon. Results go to the listener, with a rate prompt on success and a failure dialog on
 * error.
 */
package com.module.integration.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.alnedex.core.utils.StringUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.RateManager;
import com.module.base.router.controller.IntegrationContract;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.user.third.FBShareTransformation;
import com.module.base.user.third.FacebookUtil;

public class FacebookShareUtil extends FacebookUtil implements IntegrationContract.IIntegrationShareUtil {
    /**
     * Created on the first getInstance call; the listener set on it applies to every later share.
     */
    private static FacebookShareUtil instance;
    private OnSharedListener listener;

    public static FacebookShareUtil getInstance() {
        if (instance == null) {
            instance = new FacebookShareUtil();
        }
        return instance;
    }

    public FacebookShareUtil setListener(OnSharedListener listener) {
        this.listener = listener;
        return this;
    }

    public void share(final Activity activity, final String title, final String content, final String url, final String shareIcon) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // Created once and then reused by later shares, while the dialog itself is new on each
        // call.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The rate prompt is requested before the listener runs.
                RateManager.requestRateDialog(activity);
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onError(error);
                }
                // Posted to the activity's UI thread, so the dialog is shown there whichever
                // thread delivers the error.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.showResultDialog(activity, activity.getString(com.module.base.R.string.share_failed), DialogFactory.Result.FAIL);
                    }
                });
            }
        });

        String code = "";
        String shareType;
        if (!TextUtils.isEmpty(url)) {
            // For a URL such as .../inviteCode?shareType=2&code=AB12, shareType is "2" and code is
            // "AB12", the same query shape Util.shareInvite builds.
            shareType = Uri.parse(url).getQueryParameter("shareType");
            code = Uri.parse(url).getQueryParameter("code");
            // Photo mode also needs the SDK to report that photo content can be shown; otherwise
            // the link branch below takes over.
            if ("2".equals(shareType) && !TextUtils.isEmpty(code) && com.facebook.share.widget.ShareDialog.canShow(SharePhotoContent.class)) {
                final String finalCode = code;
                // Glide needs into() to be called on the main thread, so the load is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        RequestOptions options = new RequestOptions();
                        // The transformation receives the code, so the shared picture depends on
                        // it; this load skips the disk cache.
                        options.transform(new FBShareTransformation(BaseMainApplication.getInstance(), finalCode));
                        options.
                                diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with((Activity) activity).asBitmap().load("file:///android_asset/fb_share.png").apply(options).into(new SimpleTarget<Bitmap>(0x80000000, 0x80000000) {
                            @Override
                            public void onResourceReady(
                                    @NonNull Bitmap bitmap,
                                    @Nullable Transition<? super Bitmap> transition) {
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(bitmap)
                                        .build();
                                SharePhotoContent content = new SharePhotoContent.Builder()
                                        .addPhoto(photo)
                                        .build();
                                // The dialog opens only once the bitmap is ready; if loading
                                // fails, nothing is shown.
                                shareDialog.show(content);
                            }
                        });
                    }
                });
            } else if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(content)
                        .setContentUrl(Uri.parse(url))
                        .setImageUrl(StringUtils.isEmpty(shareIcon) ? null : Uri.parse(shareIcon))
                        .build();
                shareDialog.show(linkContent);
            }
        } else {
            // With an empty URL only link mode is possible.
            if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(content)
                        .setContentUrl(url == null ? null : Uri.parse(url))
                        .setImageUrl(StringUtils.isEmpty(shareIcon) ? null : Uri.parse(shareIcon))
                        .build();
                shareDialog.show(linkContent);
            }
        }
    }

    public interface OnSharedListener {
        void onSuccess(Sharer.Result result);

        void onCancel();

        void onError(FacebookException error);
    }
}
