/*
 * Wraps Glide to load images into ImageViews or as bitmaps, gated by a stored setting: load
 * always, on Wi-Fi only, or never. canLoadImg reads that setting through SPUtils, and every loader
 * checks it unless a force or never-load flag overrides it. The many loadImage overloads funnel
 * into two full versions, one for resource ids and one for URLs. Each checks that the context is
 * alive, resolves placeholder sentinels, falls back to the placeholder when loading is not
 * allowed, builds RequestOptions and reports results as GlideImg through IGlideLoadListener. The
 * static rounded-corner transformations and their radius only exist after init has run; before
 * that, rounding requests are skipped. Static helpers also measure, trim and clear Glide's disk
 * and memory caches.
 */
package com.alnedex.core.imagedownload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.SDCardUtils;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.libcore.R;

import java.io.File;
import java.security.MessageDigest;

/**
 * 封装图片加载类
 */
public class GlideImageLoader {
    /**
     * Public constant -1; it has the same value as Placeholder.NORMAL, so passing it as a
     * loadImage placeholder selects the normal default image.
     */
    public static final int LOAD_LOC_IMG_ID = -1;
    /**
     * The three values stored under KEY_LOAD_IMG and interpreted by canLoadImg; 0 is also the
     * default that getLoadImgSetting returns when nothing is stored, so images load automatically
     * until a setting is saved.
     */
    public static final int SETTING_IMG_LOAD_AUTO = 0;
    public static final int SETTING_IMG_LOAD_WIFI = 1;
    public static final int SETTING_IMG_LOAD_NO = 2;
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, the cache size above which autoClearImgCache wipes
     * Glide's disk cache; the product still fits in an int.
     */
    private static final int MAX_AUTO_CACHE = 200 * 1024 * 1024;
    /**
     * SharedPreferences key, written by setLoadImgSetting and read by getLoadImgSetting.
     */
    private static final String KEY_LOAD_IMG = "key_load_img";
    /**
     * 图片圆角半径
     */
    private static float DEFAULT_RADIUS;
    /**
     * One-element arrays; every placeholder getter returns index 0 and ignores its type argument,
     * so each array yields exactly one resource id.
     */
    private static int[] defaultImgIds = {R.drawable.common_img_default0};
    private static int[] defaultBigImgIds = {R.drawable.common_img_big_default0};
    private static int[] defaultImgColor = {R.color.background_color0};
    private static int[] defaultRoundBg = {R.drawable.place_color_0};
    /**
     * Null until init runs; the loaders test for null and skip rounding rather than fail. The two
     * instances differ only in their center-crop flag and are shared by all requests.
     */
    private static DefaultRoundBitmapTransformation D_R_B_T;
    private static DefaultRoundBitmapTransformation D_R_B_T_NO_CENTER_CROP;
    /**
     * Lazily created singleton used by the instance methods; the static methods do not need it.
     */
    private static GlideImageLoader instance;

    /**
     * Private so instances come only from getInstance.
     */
    private GlideImageLoader() {

    }

    /**
     * Creates the loader on first call and returns the same object afterwards, until relase clears
     * it.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null)
            instance = new GlideImageLoader();

        return instance;
    }

    /**
     * Only drops the cached loader, so the next getInstance builds a new one; the static
     * transformations, radius and settings stay as they are.
     */
    public static void relase() {
        instance = null;
    }

    /**
     * 提前加载图片
     *
     * @param context
     * @param url
     * @param priority
     */
    public static void preload(Context context, String url, Priority priority) {
        // A missing context or an empty URL makes this a no-op instead of starting a request.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        RequestOptions options = new RequestOptions().priority(priority).diskCacheStrategy(DiskCacheStrategy.ALL);
        // Uses the application context, so the preload is not cancelled when an Activity ends.
        // DiskCacheStrategy.ALL keeps the fetched data on disk for later display loads of the same
        // URL, and preload fetches without any view target.
        Glide.with(context.getApplicationContext()).load(url).apply(options).preload();
    }

    /**
     * 加载图片，地址, 根据不同的设置进行加载
     *
     * @param context
     * @param imageView
     * @param url
     * @param placeholder
     * @param loadListener
     */
    public void loadImageNoRound(Context context, ImageView imageView, String url, int placeholder, final IGlideLoadListener loadListener) {
        // Defaults: no error image, center crop, respects the load setting, animated, and no
        // rounding (roundBg false).
        loadImage(context, imageView, url, placeholder, 0, true, false, true, false, null, loadListener);
    }

    /**
     * 加载图片，地址, 根据不同的设置进行加载
     *
     * @param context
     * @param imageView
     * @param url
     * @param placeholder
     * @param loadListener
     */
    public void loadImage(Context context, ImageView imageView, String url, int placeholder, final IGlideLoadListener loadListener) {
        // Same as loadImageNoRound but with roundBg true, so the default rounded corners apply
        // once init has run.
        loadImage(context, imageView, url, placeholder, 0, true, false, true, true, null, loadListener);
    }

    /**
     * 加载图片，地址，无论什么设置都加载
     *
     * @param context
     * @param imageView
     * @param url
     * @param placeholder
     * @param loadListener
     */
    public void loadImageNoLimit(Context context, ImageView imageView, String url, int placeholder, final IGlideLoadListener loadListener) {
        // force true makes the load ignore the "Wi-Fi only" and "never" settings; rounding stays
        // on.
        loadImage(context, imageView, url, placeholder, 0, true, true, true, true, null, loadListener);
    }

    //int placeholder  -1 使用"正常的placeholder"
    //int placeholder  -2 使用"正常的big的placeholder"
    public void loadImage(Context context, ImageView imageView, String url, int placeholder, int error, boolean isCenterCrop, boolean force
            , boolean animate, final IGlideLoadListener loadListener) {
        // Keeps rounding on and adds no extra transformation, delegating to the URL overload.
        loadImage(context, imageView, url, placeholder, error, isCenterCrop, force, animate, true, null, loadListener);
    }

    public void loadImage(Context context, ImageView imageView, String url, int placeholder, int error, boolean isCenterCrop, boolean force
            , boolean animate, boolean roundBg, final IGlideLoadListener loadListener) {
        loadImage(context, imageView, url, placeholder, error, isCenterCrop, force, animate, roundBg, null, loadListener);
    }

    /**
     * Resource-id counterpart of the URL overload, with no extra transformation.
     */
    public void loadImage(Context context, ImageView imageView, int resId, int placeholder, int error, boolean isCenterCrop, boolean force
            , boolean animate, boolean roundBg, final IGlideLoadListener loadListener) {
        loadImage(context, imageView, resId, placeholder, error, isCenterCrop, force, animate, roundBg, null, loadListener);
    }

    public void loadImage(Context context, ImageView imageView, int resId, int placeholder, int error, boolean isCenterCrop, boolean force
            , boolean animate, boolean roundBg, Transformation transformation, final IGlideLoadListener loadListener) {
        // Glide.with on a destroyed Activity throws, so finishing or destroyed Activities return
        // early and nothing is shown or reported.
        if (context == null || imageView == null) return;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        // Sentinel resolution: -1 becomes the normal default image and -2 the big one; 0 means no
        // placeholder; any other value is used as a resource id unchanged.
        if (Placeholder.NORMAL == placeholder) {
            placeholder = getNormalPlaceholder();
        } else if (Placeholder.BIG == placeholder) {
            placeholder = getBigPlaceholder();
        }
        //根据设置加载图片
        if (!force && !canLoadImg(context)) {
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        RequestOptions options = new RequestOptions();
        // Chooses the scaling the request applies, center crop or fit center.
        if (isCenterCrop) {
            options.centerCrop();
        } else
            options.fitCenter();
        // Zero means "none" for both placeholder and error.
        if (placeholder != 0) {
            options.placeholder(placeholder);
        }
        if (error != 0) {
            options.error(error);
        }

        // Without dontAnimate Glide plays its default transition when the image arrives.
        if (!animate) options.dontAnimate();
        //判断是否圆角
        if (roundBg) {
            if (D_R_B_T != null) {
                Transformation transformationTmp = isCenterCrop ? D_R_B_T : D_R_B_T_NO_CENTER_CROP;
                options.transform(transformationTmp);
            }
        }
        // A caller-supplied transformation is applied after the rounding one.
        if (!(transformation == null)) {
            options.transform(transformation);
        }
        // Caches both the source data and the transformed result on disk.
        options.diskCacheStrategy(DiskCacheStrategy.ALL);

        // An int argument makes Glide load an Android resource id rather than a URL.
        Glide.with(context).load(resId).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                if (loadListener != null) {
                    loadListener.onLoadFinish(null);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                GlideImg glideImg = null;
                if (drawable instanceof BitmapDrawable) {
                    glideImg = new GlideImg();
                    glideImg.bitmap = ((BitmapDrawable) drawable).getBitmap();
                    glideImg.width = drawable.getIntrinsicWidth();
                    glideImg.height = drawable.getIntrinsicHeight();
                }
                if (loadListener != null) {
                    loadListener.onLoadFinish(glideImg);
                }
                return false;
            }
        }).into(imageView);

    }

    public void loadImage(Context context, ImageView imageView, String imageLink, int placeholder, int error, boolean isCenterCrop, boolean force
            , boolean animate, boolean roundBg, Transformation<Bitmap> transformation, final IGlideLoadListener loadListener) {
        // -1 for both width and height means no size override.
        loadImage(context, imageView, imageLink, placeholder, error, isCenterCrop, force, animate, roundBg, transformation, loadListener, -1, -1);
    }

    public void loadImage(Context context, ImageView imageView, String imageLink, int placeholder, int error, boolean isCenterCrop, boolean force
            , boolean animate, boolean roundBg, Transformation<Bitmap> transformation, final IGlideLoadListener loadListener, int width, int height) {
        // Same guard as the resource-id version: a null view or a dead Activity ends the call
        // silently.
        if (context == null || imageView == null) return;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        // Same sentinel mapping as the resource-id version: -1 normal, -2 big, 0 none.
        if (Placeholder.NORMAL == placeholder) {
            placeholder = getNormalPlaceholder();
        } else if (Placeholder.BIG == placeholder) {
            placeholder = getBigPlaceholder();
        }
        //根据设置加载图片
        if (!force && !canLoadImg(context)) {
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        // Option building matches the resource-id version; the only addition is the size override
        // below.
        RequestOptions options = new RequestOptions();
        if (isCenterCrop) {
            options.centerCrop();
        } else options.fitCenter();
        if (placeholder != 0) {
            options.placeholder(placeholder);
        }
        if (error != 0) {
            options.error(error);
        }

        if (!animate) {
            options.dontAnimate();
        }

        // The override applies only when both sizes are given; for example width 300 with height
        // -1 skips it entirely and Glide sizes from the view.
        if (width != -1 && height != -1) {
            options.override(width, height);
        }
        // Rounding is silently skipped until init has created D_R_B_T.
        if (roundBg) {
            if (D_R_B_T != null) {
                Transformation transformationTmp = isCenterCrop ? D_R_B_T : D_R_B_T_NO_CENTER_CROP;
                options.transform(transformationTmp);
            }
        }
        if (!(transformation == null)) {
            options.transform(transformation);
        }
        options.diskCacheStrategy(DiskCacheStrategy.ALL);

        // Loads the link string; Glide resolves it as a URL, path or URI.
        Glide.with(context)
                .load(imageLink)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        if (loadListener != null) {
                            loadListener.onLoadFinish(null);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        // As in the resource-id version, non-bitmap drawables reach the listener
                        // as null; the size is the drawable's intrinsic size.
                        GlideImg glideImg = null;
                        if (drawable instanceof BitmapDrawable) {
                            glideImg = new GlideImg();
                            glideImg.bitmap = ((BitmapDrawable) drawable).getBitmap();
                            glideImg.width = drawable.getIntrinsicWidth();
                            glideImg.height = drawable.getIntrinsicHeight();
                        }
                        if (loadListener != null) {
                            loadListener.onLoadFinish(glideImg);
                        }
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * 可以加载原图
     *
     * @param context
     * @param imageView
     * @param imageLink
     * @param placeholder
     * @param error
     * @param isNeverLoad
     * @param requestListener
     */
    public static void loadOriginImage(Context context, ImageView imageView, String imageLink, int placeholder, int error,
                                       boolean isNeverLoad,
                                       final RequestListener<Drawable> requestListener) {
        // Passes needCache as true.
        loadOriginImage(context, imageView, imageLink, placeholder, error, isNeverLoad, requestListener, true);
    }

    /**
     * 可以加载原图
     *
     * @param context
     * @param imageView
     * @param imageLink
     * @param placeholder
     * @param error
     * @param isNeverLoad     true: 不看文字模式(浏览图片要 true)
     * @param requestListener
     */
    public static void loadOriginImage(Context context, final ImageView imageView, String imageLink, int placeholder, int error,
                                       boolean isNeverLoad, final RequestListener<Drawable> requestListener, boolean needCache) {
        // A null view or context returns without touching the listener.
        if (context == null || imageView == null) {
            return;
        }
        if (context instanceof Activity) {
            // Glide.with would throw for a finished or destroyed Activity, so the call stops here.
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) return;
        }

        // isNeverLoad true bypasses the setting. Otherwise the view switches to FIT_XY and the
        // placeholder is set, then the error image; when both are positive the error image is the
        // one left showing. The listener gets a synthetic GlideException with a null target and
        // isFirstResource true.
        if (!canLoadImg(context) && !isNeverLoad) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (placeholder > 0) {
                imageView.setImageResource(placeholder);
            }
            if (error > 0) {
                imageView.setImageResource(error);
            }
            if (requestListener != null) {
                requestListener.onLoadFailed(new GlideException("Is text only mode"), imageLink, null, true);
            }
            return;
        }

        // No RequestOptions are applied, so Glide's defaults govern caching and scaling.
        Glide.with(context)
                .load(imageLink)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object imageLink, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the view is switched to FIT_XY before the caller is told;
                        // returning false lets Glide continue its normal failure handling.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (requestListener != null) {
                            requestListener.onLoadFailed(e, imageLink, target, isFirstResource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object data, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (requestListener != null) {
                           // The caller's return value is passed through; true stops Glide from
                           // setting the drawable into the view.
                           return requestListener.onResourceReady(resource, data, target, dataSource, isFirstResource);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 加载原图 特殊处理
     *
     * @param context
     * @param imageView
     * @param imageLink
     * @param placeholder
     * @param error
     * @param force
     * @param loadListener
     */
    public static void loadOriginImageSpecial(Context context, final ImageView imageView, String imageLink, final int placeholder, int error,
                                              boolean force,
                                              final RequestListener<Drawable> loadListener) {
        // Unlike the other loaders, only isFinishing is checked here, not isDestroyed.
        if (context == null || imageView == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) return;
        }
        // Same text-only fallback as loadOriginImage, but the bypass flag is named force.
        if (!canLoadImg(context) && !force) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (placeholder > 0) {
                imageView.setImageResource(placeholder);
            }
            if (error > 0) {
                imageView.setImageResource(error);
            }
            if (loadListener != null) {
                loadListener.onLoadFailed(new GlideException("Is text only mode"), imageLink, null, true);
            }
            return;
        }

        // A SimpleTarget means Glide does not put the result into the view itself, so these
        // callbacks set the drawable and scale type by hand.
        Glide.with(context)
                .load(imageLink)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // A loaded image is shown with MATRIX scaling, while the placeholder and
                        // failure states use FIT_XY.
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        imageView.setImageDrawable(resource);
                        if (loadListener != null) {
                            loadListener.onResourceReady(resource, null, null, null, false);
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
                        super.onLoadStarted(placeholderDrawable);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(placeholder);
                        if (loadListener != null) {
                            loadListener.onLoadFailed(null, null, null, false);
                        }
                    }
                });
    }

    /**
     * 加载原图 特殊处理
     * <p>
     *
     * @param context
     * @param imageView
     * @param imageLink
     * @param placeholder
     * @param error
     * @param force
     * @param loadListener
     */
    public static void loadOriginImageSpecial2(Context context, final ImageView imageView, String imageLink, final int placeholder, int error,
                                               boolean force,
                                               final RequestListener<Drawable> loadListener) {
        // Default success scale type is FIT_XY.
        loadOriginImageSpecial2(context, imageView, imageLink, placeholder, error, force, ImageView.ScaleType.FIT_XY, loadListener);
    }

    public static void loadOriginImageSpecial2(Context context, final ImageView imageView, String imageLink, final int placeholder, int error,
                                               boolean force, ImageView.ScaleType success_scaleType,
                                               final RequestListener<Drawable> loadListener) {
        // No rounding; -1, -1 means no size override.
        loadOriginImageSpecial2(context, imageView, imageLink, placeholder, error, force, success_scaleType, loadListener, false, -1, -1);
    }

    /**
     * 加载原图 特殊处理
     *
     * @param context
     * @param imageView
     * @param imageLink
     * @param placeholder
     * @param error
     * @param force
     * @param success_scaleType
     * @param loadListener
     * @param roundBg
     */
    public static void loadOriginImageSpecial2(Context context, final ImageView imageView, String imageLink, final int placeholder, int error,
                                               boolean force, ImageView.ScaleType success_scaleType,
                                               final RequestListener<Drawable> loadListener, boolean roundBg, int width, int height) {
        if (context == null || imageView == null) {
            return;
        }
        // A null link becomes "" so the equals calls in the callbacks always have a receiver.
        final String finalImageLink = imageLink == null ? "" : imageLink;
        // The tag is set before the Activity and setting checks, so even a call that returns early
        // supersedes earlier pending loads for this view.
        imageView.setTag(R.id.glide_view_tag, finalImageLink);
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) return;
        }
        // Same text-only fallback as the other special loaders; the listener's GlideException
        // carries the original, possibly null, link.
        if (!canLoadImg(context) && !force) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (placeholder > 0) {
                imageView.setImageResource(placeholder);
            }
            if (error > 0) {
                imageView.setImageResource(error);
            }
            if (loadListener != null) {
                loadListener.onLoadFailed(new GlideException("Is text only mode"), imageLink, null, true);
            }
            return;
        }
        // Rounding always uses the center-crop variant here, and only when init has run and
        // roundBg is true.
        RequestOptions requestOptions = new RequestOptions();
        if (D_R_B_T != null && roundBg) {
            requestOptions.transform(D_R_B_T);
        }
        // As in loadImage, the override needs both dimensions to differ from -1.
        if (width != -1 && height != -1) {
            requestOptions.override(width, height);
        }
        Glide.with(context).load(finalImageLink).apply(requestOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Drops stale results. If the view was asked for "a" and then "b", the
                        // callback for "a" finds tag "b" and returns without touching the view or
                        // the listener.
                        if (!finalImageLink.equals(imageView.getTag(R.id.glide_view_tag))) {
                            return;
                        }
                        // The caller-chosen scale type is applied only to a successful image.
                        imageView.setScaleType(success_scaleType);
                        imageView.setImageDrawable(resource);
                        if (loadListener != null) {
                            loadListener.onResourceReady(resource, null, null, null, false);
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
                        super.onLoadStarted(placeholderDrawable);
                        // Same staleness check, so an older request's start cannot overwrite a
                        // newer image.
                        if (!finalImageLink.equals(imageView.getTag(R.id.glide_view_tag))) {
                            return;
                        }
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Failures of superseded requests are ignored, and their listener is not
                        // called.
                        if (!finalImageLink.equals(imageView.getTag(R.id.glide_view_tag))) {
                            return;
                        }
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(placeholder);
                        if (loadListener != null) {
                            loadListener.onLoadFailed(null, null, null, false);
                        }
                    }
                });
    }

    /**
     * 加载广告图片
     *
     * @param context
     * @param imageLink
     * @param loadListener
     */
    public void loadAdImage(Context context, String imageLink, final IGlideLoadListener loadListener) {
        // Loads as a Bitmap without a view. A null context or a finishing Activity is only logged.
        if (context == null) {
            LogFactory.createLog().i("context is null !!!");
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                LogFactory.createLog().i("context isFinishing !!!");
                return;
            }
        }
        // When the setting forbids loading, nothing happens and the listener is never called; the
        // setting cannot be bypassed here.
        if (canLoadImg(context)) {
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            // asBitmap makes the resource a Bitmap, so the GlideImg size is the bitmap's pixel
            // size. Failure callbacks are not overridden, so loadListener hears only about
            // successes.
            Glide.with(context).asBitmap().load(imageLink).apply(options).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    GlideImg glideImg = null;
                    if (bitmap != null) {
                        glideImg = new GlideImg();
                        glideImg.width = bitmap.getWidth();
                        glideImg.height = bitmap.getHeight();
                        glideImg.bitmap = bitmap;
                    }
                    if (loadListener != null) {
                        loadListener.onLoadFinish(glideImg);
                    }
                }
            });

        }
    }

    /**
     * 加载详情图片
     *
     * @param context
     * @param imageLink
     * @param glideLoadListener
     */
    public void loadDetailImage(Context context, String imageLink, final IGlideLoadListener glideLoadListener,
                                RequestListener<Drawable> requestListener
    ) {
        // Same guards as loadAdImage; requestListener receives Glide's success and failure events,
        // while glideLoadListener is called only when a resource is ready.
        if (context == null) {
            LogFactory.createLog().i("context is null !!!");
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                LogFactory.createLog().i("context isFinishing !!!");
                return;
            }
        }
        if (canLoadImg(context)) {
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(imageLink).apply(options).listener(requestListener).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    GlideImg glideImg = null;
                    // Only BitmapDrawable results give a GlideImg; any other drawable is reported
                    // as null.
                    if (resource instanceof BitmapDrawable) {
                        glideImg = new GlideImg();
                        glideImg.bitmap = ((BitmapDrawable) resource).getBitmap();
                        glideImg.width = resource.getIntrinsicWidth();
                        glideImg.height = resource.getIntrinsicHeight();
                    }
                    if (glideLoadListener != null) {
                        glideLoadListener.onLoadFinish(glideImg);
                    }
                }
            });

        }
    }

    /**
     * All placeholder getters, whatever the argument, return element 0 of their array.
     */
    public static int getNormalPlaceholder() {
        return defaultImgIds[0];
    }

    public static int getNormalPlaceholder(String type) {
        return defaultImgIds[0];
    }

    public static int getNormalPlaceholder(int type) {
        return defaultImgIds[0];
    }

    public static int getBigPlaceholder() {
        return defaultBigImgIds[0];
    }

    public static int getBigPlaceholder(String type) {
        return defaultBigImgIds[0];
    }

    public static int getBigPlaceholder(int type) {
        return defaultBigImgIds[0];
    }

    public static int getPlaceholderColor() {
        return defaultImgColor[0];
    }

    public static int getPlaceholderColor(int type) {
        return defaultImgColor[0];
    }

    public static int getPlaceholderColorBg() {
        return defaultRoundBg[0];
    }

    public static int getPlaceholderColorBg(int type) {
        return defaultRoundBg[0];
    }

    /**
     * Maps the stored setting to a decision: AUTO loads, WIFI loads only while NetworkUtil reports
     * Wi-Fi, NO never loads. Any other stored value, such as 5, leaves canLoad true.
     */
    public static boolean canLoadImg(Context context) {
        int setting = getLoadImgSetting(context);
        boolean canLoad = true;
        switch (setting) {
            case SETTING_IMG_LOAD_AUTO:
                canLoad = true;
                break;
            case SETTING_IMG_LOAD_WIFI:
                canLoad = NetworkUtil.isWifiConnected(context);
                break;
            case SETTING_IMG_LOAD_NO:
                canLoad = false;
                break;
        }
        return canLoad;
    }

    /**
     * 获取缓存图片大小
     */
    public static long getImgCacheSize(Context context) {
        // Adds Glide's internal photo cache directory to the "image_manager_disk_cache" folder
        // under the external cache dir. An exception returns whatever was summed before it.
        long size = 0;
        try {
            File file = Glide.getPhotoCacheDir(context);
            size = FileUtil.getFileSize(file);
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                file = new File(externalCacheDir, "image_manager_disk_cache");
                size += FileUtil.getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 自动清理缓存图片
     */
    public static void autoClearImgCache(Context context) {
        // Clears when the cache exceeds 209,715,200 bytes, or when usable space is known (above 0)
        // but under 52,428,800 bytes (50 MB). For example, a 250 MB cache clears, and so does 30
        // MB free; 0 free space does not trigger a clear by itself.
        long imgCacheSize = getImgCacheSize(context);
        long sdcardUsableSize = SDCardUtils.getSdcardUsableSpace();
        if (imgCacheSize > MAX_AUTO_CACHE || (sdcardUsableSize > 0 && sdcardUsableSize < 50 * 1024 * 1024)) { //剩余空间少于 50M
            try {
                // Glide's clearDiskCache must run on a background thread and throws
                // IllegalArgumentException on the main thread; that exception is logged rather
                // than thrown.
                Glide.get(context).clearDiskCache();
            } catch (IllegalArgumentException e) {
                LogFactory.createLog().e("IllegalArgumentException e: " + e.toString());
            }
        }
    }

    public static void asyncAutoClearImgCache(final Context context) {
        // Runs the check on a new thread so the disk-cache clear happens off the main thread.
        new Thread() {
            @Override
            public void run() {
                autoClearImgCache(context);
            }
        }.start();

    }

    /**
     * 删除缓存图片
     *
     * @param context
     */
    public static void deleteImgCache(Context context) {
        // Nothing is caught here, so callers must be on a background thread, as clearDiskCache
        // requires.
        Glide.get(context).clearDiskCache();
    }

    public static void clearMemory(Context context) {
        // Glide's clearMemory is meant to be called on the main thread.
        Glide.get(context).clearMemory();
    }

    public static void setLoadImgSetting(Context context, int setting) {
        // Stored at once; the next canLoadImg call sees the new value.
        SPUtils.put(context, KEY_LOAD_IMG, setting);
    }

    public static int getLoadImgSetting(Context context) {
        // The cast assumes an Integer is stored under the key; 0 (AUTO) is the fallback.
        return (int) SPUtils.get(context, KEY_LOAD_IMG, 0);
    }

    /**
     * Must run before rounding can work. It reads the radius dimension in pixels and builds both
     * transformations, the second without center crop. Calling it again replaces both and the
     * radius.
     */
    public static void init(Context context) {
        DEFAULT_RADIUS = context.getResources().getDimension(R.dimen.image_radius);
        D_R_B_T = new DefaultRoundBitmapTransformation();
        D_R_B_T_NO_CENTER_CROP = new DefaultRoundBitmapTransformation();
        D_R_B_T_NO_CENTER_CROP.setCenterCrop(false);
    }

    /**
     * Values for the placeholder arguments of loadImage: -1 and -2 choose the default images, and
     * 0 means none.
     */
    public interface Placeholder {
        int NORMAL = -1;
        int BIG = -2;
        int NONE = 0;
    }

    /**
     * Receives a GlideImg on success with a bitmap result; null means failure or a non-bitmap
     * drawable.
     */
    public interface IGlideLoadListener {
        void onLoadFinish(GlideImg glideImg);
    }

    /**
     * Draws the image with corners of DEFAULT_RADIUS, optionally after a center crop to the
     * requested size.
     */
    public static class DefaultRoundBitmapTransformation extends BitmapTransformation {
        private boolean isCenterCrop = true;

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
            Bitmap sourceTemp = null;
            if (isCenterCrop) {
                sourceTemp = TransformationUtils.centerCrop(pool, source, outWidth, outHeight);
            } else sourceTemp = source;
            int width = sourceTemp.getWidth();
            int height = sourceTemp.getHeight();

            // Reuses a pooled bitmap of the same size when one is available; otherwise it
            // allocates a new one.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The CLAMP shader maps the source one-to-one from the origin, and the rectangle
            // matches the source size, so only the corners are cut.
            paint.setShader(new BitmapShader(sourceTemp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, sourceTemp.getWidth(), sourceTemp.getHeight());
            canvas.drawRoundRect(rectF, DEFAULT_RADIUS, DEFAULT_RADIUS, paint);
            return result;
        }

        /**
         * The cache key includes the center-crop flag and radius, so the two variants and
         * different radii never share cached results.
         */
        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(("GlideImageLoader.DefaultRoundBitmapTransformation:" + isCenterCrop + ":" + DEFAULT_RADIUS).getBytes(CHARSET));
        }

        /**
         * Changes the output and the cache key, so set it before the instance is used in requests,
         * as init does.
         */
        public void setCenterCrop(boolean centerCrop) {
            isCenterCrop = centerCrop;
        }
    }

    /**
     * A non-static inner class, so each GlideImg holds a reference to a GlideImageLoader and can
     * only be created where one exists, as in the instance methods above. The bitmap is Glide's
     * own; width and height come from the drawable or bitmap.
     */
    public class GlideImg {
        public Bitmap bitmap;
        public int width;
        public int height;
    }
}
