/*
 * A Glide bitmap transformation that copies the loaded picture into a mutable ARGB_8888 bitmap and
 * draws the code on it in white bold text, centred both ways, at one sixth of the picture's
 * height. The disk cache key, equals and hashCode are all built from ID plus code, so Glide reuses
 * a cached result only for the same code.
 */
package com.module.base.user.third;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Writes an invite code across the middle of the Facebook share picture.
 */
public class FBShareTransformation extends BitmapTransformation {

    private static final String ID = "com.module.base.user.third.FBShareTransformation";

    private final Context context;
    private final String code;

    public FBShareTransformation(Context context, String code) {
        this.context = context.getApplicationContext();
        // A null code becomes "", so equals, hashCode and the cache key never meet null; an empty
        // code draws no text.
        this.code = code == null ? "" : code;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Drawing goes onto a copy, so the bitmap Glide hands in stays as it was.
        Bitmap result = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text scales with the picture: a 600 px high picture gets 100 px text.
        paint.setTextSize(result.getHeight() / 6f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean lowers the baseline
        // until the glyphs' middle sits on the picture's middle; with height 600, ascent -93 and
        // descent 24 the baseline is 300 + 34.5 = 334.5.
        float baseline = result.getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(code, result.getWidth() / 2f, baseline, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key must change with the code, or a cached picture showing another code would be
        // reused.
        messageDigest.update((ID + code).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FBShareTransformation && code.equals(((FBShareTransformation) o).code);
    }

    @Override
    public int hashCode() {
        return (ID + code).hashCode();
    }
}
