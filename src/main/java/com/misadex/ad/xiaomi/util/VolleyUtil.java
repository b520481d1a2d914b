/*
 * Loads an image URL into an ImageView through the shared GlideImageLoader, with a placeholder
 * chosen from that same URL.
 */
package com.misadex.ad.xiaomi.util;

import android.content.Context;
import android.widget.ImageView;

import com.alnedex.core.imagedownload.GlideImageLoader;

public class VolleyUtil {

    public static void loadImage(Context mContext, ImageView imageView, String pic) {
        int mNormalDefault = GlideImageLoader.getNormalPlaceholder(pic);
        GlideImageLoader.getInstance().loadImage(mContext, imageView, pic, mNormalDefault, 0, true, false, true, null);
    }

}
