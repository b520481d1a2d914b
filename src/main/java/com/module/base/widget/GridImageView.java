/*
 * A view that loads up to maxCount avatar images with Glide from a URL list and draws them
 * together inside one circle. setAvatarUrlList resets the state and starts one load per URL; each
 * finished load stores its bitmap under its URL and invalidates. onDraw builds a rectangle per URL
 * once per list, paints a white circle into an offscreen bitmap, then draws each avatar (or a
 * shared nine-patch placeholder while it loads) with SRC_IN. Only pixels inside the circle
 * therefore reach the screen. The bitmap and rectangle maps are shared between the load callbacks
 * and onDraw.
 */
package com.module.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnedex.core.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GridImageView extends View {

    /**
     * Gap in pixels between neighbouring avatars; it starts at 1 dp.
     */
    public int spacing;

    private Paint maskPaint = null;
    private PorterDuffXfermode xfermode = null;
    private Bitmap compositeBitmap;
    private Canvas bitmapCanvas;

    /**
     * Static and weak: one placeholder bitmap is shared by every instance until it is collected,
     * sized to whichever view drew first; drawBitmap scales it into each rectangle.
     */
    private static WeakReference<Bitmap> backgroundCache;

    public GridImageView(Context context) {
        this(context, null);
    }

    public GridImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = DensityUtils.dp2px(context, 1f);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(0xffffffff);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        bitmapCanvas = new Canvas();
    }

    /**
     * Both maps are keyed by URL, so equal URLs in the list share one bitmap and one rectangle.
     */
    public HashMap<String, Bitmap> loadedBitmaps = new HashMap<>();
    public HashMap<String, Rect> avatarRects = new HashMap<>();
    public ArrayList<String> avatarUrls;
    /**
     * Upper bound on drawn avatars; the layout code in onDraw handles counts from 1 to 4 only.
     */
    public int maxCount = 4;

    public void setAvatarUrlList(java.util.List<String> urls) {
        // State is cleared first, so a load still running for an earlier list finds its URL
        // missing and drops its bitmap, unless the new list has the same URL.
        avatarUrls = null;
        loadedBitmaps.clear();
        avatarRects.clear();

        int size = urls != null ? urls.size() : 0;
        if (size == 0) {
            invalidate();
            return;
        }

        int avatarCount = Math.min(urls.size(), maxCount);
        if (avatarCount > 0) {
            avatarUrls = new ArrayList<>();
            // Each image is decoded as a 30 dp center-cropped square, whatever the view's size.
            int width = DensityUtils.dp2px(getContext(), 30);
            int height = DensityUtils.dp2px(getContext(), 30);
            for (int i = 0; i < avatarCount; i++) {
                String url = urls.get(i);
                avatarUrls.add(url);
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.override(width, height);
                Glide.with(getContext()).asBitmap().load(url).apply(options).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                        onBitmapLoaded((Bitmap) resource, transition);
                    }

                    public void onBitmapLoaded(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // the list may have been cleared while the image was loading
                            if (avatarUrls != null && avatarUrls.contains(url)) {
                                loadedBitmaps.put(url, resource);
                                invalidate();
                            }
                        }
                    }
                });
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There is nothing to composite without URLs or before the view has a width.
        int avatarCount = Math.min(avatarUrls != null ? avatarUrls.size() : 0, maxCount);
        if (avatarCount == 0 || getWidth() == 0) {
            super.onDraw(canvas);
            return;
        }

        // The offscreen bitmap is recreated only when the view's size changes.
        if (compositeBitmap == null || compositeBitmap.getWidth() != getWidth() || compositeBitmap.getHeight() != getHeight()) {
            compositeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        }

        Bitmap defaultBitmap;
        if (backgroundCache != null && backgroundCache.get() != null) {
            defaultBitmap = backgroundCache.get();
        } else {
            defaultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            backgroundCache = new WeakReference<>(defaultBitmap);
            bitmapCanvas.setBitmap(defaultBitmap);
            bitmapCanvas.drawColor(0);
            Drawable nullDrawable = ContextCompat.getDrawable(getContext(), com.alnedex.libcore.R.drawable.common_img_default0);
            NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) nullDrawable;
            if (ninePatchDrawable != null) {
                ninePatchDrawable.setBounds(0, 0, getWidth(), getHeight());
                ninePatchDrawable.draw(bitmapCanvas);
            }
        }

        bitmapCanvas.setBitmap(compositeBitmap);
        bitmapCanvas.drawColor(0);
        // White circle spanning the view's width; with SRC_IN below, avatar pixels survive only
        // where this circle is opaque.
        bitmapCanvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f, maskPaint);

        // Example for a 90 by 90 view with spacing 3: one avatar fills 0 to 90. Two avatars are
        // each 87 wide, at x -44 and x 46, and the circle clips each to about half. Three keep
        // that left avatar and stack two 43-wide squares at x 46, y 0 and y 46. Four form a 2 by 2
        // grid of 43-wide squares at 0 and 46.
        int squareSize = Math.min(getWidth(), getHeight());
        // Rectangles are built on the first draw after setAvatarUrlList clears them, and are not
        // rebuilt if the view is resized later.
        if (avatarRects.size() == 0) {
            if (avatarCount == 1) {
                int x = (getWidth() - squareSize) / 2;
                int y = (getHeight() - squareSize) / 2;
                avatarRects.put(avatarUrls.get(0), new Rect(x, y, x + squareSize, y + squareSize));
            } else if (avatarCount == 2) {
                int width = (squareSize - spacing) / 1;
                int x = (getWidth() - spacing) / 2 - width;
                int y = (getHeight() - width) / 2;
                avatarRects.put(avatarUrls.get(0), new Rect(x, y, x + width, y + width));
                x = x + width + spacing;
                avatarRects.put(avatarUrls.get(1), new Rect(x, y, x + width, y + width));
            } else if (avatarCount == 3) {
                int width = (squareSize - spacing) / 1;
                int x = (getWidth() - spacing) / 2 - width;
                int y = (getHeight() - width) / 2;
                avatarRects.put(avatarUrls.get(0), new Rect(x, y, x + width, y + width));
                x += width + spacing;
                width = (squareSize - spacing) / 2;
                y = (getHeight() - width - width - spacing) / 2;
                avatarRects.put(avatarUrls.get(1), new Rect(x, y, x + width, y + width));
                y += width + spacing;
                avatarRects.put(avatarUrls.get(2), new Rect(x, y, x + width, y + width));
            } else if (avatarCount == 4) {
                int width = (squareSize - spacing) / 2;
                int x = (getWidth() - width - width - spacing) / 2;
                int y = (getHeight() - width - width - spacing) / 2;
                avatarRects.put(avatarUrls.get(0), new Rect(x, y, x + width, y + width));
                x += width + spacing;
                avatarRects.put(avatarUrls.get(1), new Rect(x, y, x + width, y + width));
                x = (getWidth() - width - width - spacing) / 2;
                y += width + spacing;
                avatarRects.put(avatarUrls.get(2), new Rect(x, y, x + width, y + width));
                x += width + spacing;
                avatarRects.put(avatarUrls.get(3), new Rect(x, y, x + width, y + width));
            }
        }

        maskPaint.setXfermode(xfermode);
        for (int i = 0; i < avatarCount; i++) {
            String key = avatarUrls.get(i);
            Rect rect = avatarRects.get(key);
            Bitmap loadedBitmap = loadedBitmaps.get(key);
            // An avatar without a loaded bitmap falls back to the placeholder, so every slot is
            // filled from the first frame.
            Bitmap toDraw = loadedBitmap != null ? loadedBitmap : defaultBitmap;
            if (rect != null) {
                bitmapCanvas.drawBitmap(toDraw, null, rect, maskPaint);
            }
        }
        // The xfermode is removed before the final draw, so the composite lands on the canvas with
        // normal blending.
        maskPaint.setXfermode(null);
        canvas.drawBitmap(compositeBitmap, 0, 0, maskPaint);

        super.onDraw(canvas);
    }

}
